/*
 * Shows a one-button alert whose title, message and button label travel in the fragment's
 * arguments bundle. newInstance stores the strings, and onCreateDialog reads them back each time
 * the dialog is built. Because the framework restores arguments, the text survives activity
 * recreation.
 */
package com.pelnolin.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message with a title and one button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_KEY_TITLE = "title";
    private static final String ARG_KEY_MESSAGE = "message";
    private static final String ARG_KEY_BUTTON = "button";

    public static AlertDialogFragment newInstance(String title, String message, String button) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_TITLE, title);
        bundle.putString(ARG_KEY_MESSAGE, message);
        bundle.putString(ARG_KEY_BUTTON, button);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has a null listener; AlertDialog still dismisses on click, which
        // closes the fragment.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_KEY_TITLE))
                .setMessage(getArguments().getString(ARG_KEY_MESSAGE))
                .setPositiveButton(getArguments().getString(ARG_KEY_BUTTON), null)
                .create();
    }
}
