package com.pelnolin.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.pelnolin.R;

/**
 * Shows the server's prompt with a password field and hands the typed password, or the cancel, to
 * the listener. It dismisses itself on either button, so a caller dismissing it too does no harm.
 */
public class JoinWithPasswordDialogFragment extends DialogFragment {

    private static final String ARG_KEY_PROMPT = "prompt";

    public interface PasswordDialogListener {
        void onPasswordEntered(String password);

        void onCancel();
    }

    public static JoinWithPasswordDialogFragment newInstance(String prompt) {
        JoinWithPasswordDialogFragment frag = new JoinWithPasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_PROMPT, prompt);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Not kept across recreation; the host sets it again on the restored fragment.
     */
    private PasswordDialogListener listener;

    public void setDialogListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText passwordEditText = new EditText(getActivity());
        passwordEditText.setId(R.id.edittext);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(ARG_KEY_PROMPT))
                .setView(passwordEditText)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed first: a wrong password's 403 may come back before a later
                        // removal, and the host would then show this old fragment again.
                        dismiss();
                        listener.onPasswordEntered(passwordEditText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                        dismiss();
                    }
                })
                .create();
    }
}
