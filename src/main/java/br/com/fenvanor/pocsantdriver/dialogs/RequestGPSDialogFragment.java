/*
 * Builds an alert, using the support library's DialogFragment and AlertDialog, telling the driver
 * that GPS is off. Its only button starts the system location-source settings screen. The dialog
 * itself never checks whether GPS was turned on afterwards.
 */
package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import br.com.fenvanor.pocsantdriver.R;

/**
 * Says that GPS is off; its button opens the location settings.
 */
public class RequestGPSDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() supplies the builder's context, which is available here because the
        // fragment manager calls onCreateDialog on an attached fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_active_permission_title)
            .setMessage(R.string.dialog_gps_disabled_message)
            .setPositiveButton(R.string.dialog_gps_settings_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

        return builder.create();
    }
}
