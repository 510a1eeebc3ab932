/*
 * Builds a support-library alert explaining that the location permission is needed. Its OK button
 * has a null listener, so it only dismisses the dialog and requests nothing itself.
 */
package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import br.com.fenvanor.pocsantdriver.R;

/**
 * Says that the location permission is needed.
 */
public class RequestGPSPermissionDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_active_permission_title)
            .setMessage(R.string.dialog_gps_permission_message)
            .setPositiveButton(R.string.dialog_ok_button, null);

        return builder.create();
    }
}
