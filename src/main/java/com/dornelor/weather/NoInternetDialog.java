/*
 * A dialog fragment showing the no-internet message with one OK button that just closes it.
 */
package com.dornelor.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user that there is no network connection.
 */
public class NoInternetDialog extends DialogFragment {

    public static NoInternetDialog newInstance() {
        return new NoInternetDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built in onCreateDialog, so the fragment manager can rebuild it after a configuration
        // change.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
