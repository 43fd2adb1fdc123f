/*
 * A plain alert with a title, the disclaimer text and one button.
 */
package com.mitabex.rcfpv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.mitabex.rcfpv.R;

/** The first-run disclaimer. */
public class DeclareDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.declare_title)
                .setMessage(R.string.declare_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
