package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.fenvanor.pocsantdriver.R;

/**
 * Says that the report was accepted; its button navigates with Waze to the "waze_address"
 * argument.
 */
public class AcceptedReportResponseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once, when the dialog is built, and captured by the click listener. It is appended
        // to the query as it stands, with no URL encoding.
        final String address = getArguments().getString("waze_address");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.report_accepted_dialog_message)
            .setPositiveButton(R.string.report_waze_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + address)));
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                    }
                }
            });

        return builder.create();
    }
}
