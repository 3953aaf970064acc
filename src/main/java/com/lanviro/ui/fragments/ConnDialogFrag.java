package com.lanviro.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lanviro.R;

/**
 * Tells the user that no network connection is on; its button closes it.
 */
public class ConnDialogFrag extends DialogFragment {

    public static ConnDialogFrag newInstance() {
        return new ConnDialogFrag();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_connection_error)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
