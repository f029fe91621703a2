/*
 * Shows a centered dialog with one text field for adding content. Confirm passes the current text
 * to the listener but does not close the dialog. Cancel closes it with dismissAllowingStateLoss.
 * The field is cleared each time the fragment resumes, so a reused dialog starts empty.
 */
package com.tencent.qqhouse.im.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.qqhouse.R;

public class InputDialogFragment extends DialogFragment {

    public static InputDialogFragment newInstance() {
        return new InputDialogFragment();
    }

    /**
     * Assigned in onCreateView; onResume relies on it already being set.
     */
    private EditText inputView;
    private OnInputListener listener;

    public void setListener(OnInputListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.view_default_content_add, container, false);
        inputView = (EditText) view.findViewById(R.id.view_default_content_add_input);
        view.findViewById(R.id.view_default_content_add_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after confirm, so the listener decides when to close it.
                // The text may be an empty string.
                if (listener != null) {
                    listener.onInput(inputView.getText().toString());
                }
            }
        });
        view.findViewById(R.id.view_default_content_add_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets cancel close the dialog even after the host's state has
                // been saved, without an exception.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including coming back from the background, so any partly typed
        // text is lost.
        inputView.setText("");
    }

    public interface OnInputListener {
        void onInput(String content);
    }
}
