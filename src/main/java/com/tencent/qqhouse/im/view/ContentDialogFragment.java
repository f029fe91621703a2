/*
 * Shows a centered, transparent-backed dialog asking whether to delete one content model. The
 * caller sets the model and the listener before showing it. The delete button passes that same
 * model to the listener and then closes the dialog, and cancel only closes it.
 */
package com.tencent.qqhouse.im.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.model.data.DefaultContentModel;

public class ContentDialogFragment extends DialogFragment {

    public static ContentDialogFragment newInstance() {
        return new ContentDialogFragment();
    }

    /**
     * Handed back unchanged to the listener on delete; it stays null if setModel is never called.
     */
    private DefaultContentModel model;

    private OnContentDeleteListener listener;

    public void setListener(OnContentDeleteListener listener) {
        this.listener = listener;
    }

    public void setModel(DefaultContentModel model) {
        this.model = model;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog window can be null, so styling is skipped in that case rather than failing.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.view_default_content_dialog, container, false);
        view.findViewById(R.id.view_default_content_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping delete does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onDelete(model);
                    // Dismissal happens only after the listener has handled the model.
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.view_default_content_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Receives the model the dialog was given when the user confirms deletion.
     */
    public interface OnContentDeleteListener {
        void onDelete(DefaultContentModel model);
    }
}
