/*
 * Builds a plain alert saying the report was finished. Its OK button is given a null listener, so
 * tapping it only dismisses the dialog and does nothing else.
 */
package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import br.com.fenvanor.pocsantdriver.R;

/**
 * Says that the report was finished.
 */
public class FinishedReportResponseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.report_finished_dialog_message)
            .setPositiveButton(R.string.dialog_ok_button, null);

        return builder.create();
    }
}
