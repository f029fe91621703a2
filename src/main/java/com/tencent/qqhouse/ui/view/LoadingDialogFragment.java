package com.tencent.qqhouse.ui.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Provides support for showing a loading dialog in a FragmentManager.
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * Create an instance of LoadingDialogFragment with initial message.
     *
     * @param content the initial message
     */
    public static LoadingDialogFragment newInstance(String content) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        // Kept in the arguments bundle so the message comes back when the fragment is recreated.
        Bundle args = new Bundle();
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes creation through newInstance; without arguments, getArguments() returns null.
        String message = getArguments().getString("content");
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage(message);
        return loadingDialog;
    }

}
