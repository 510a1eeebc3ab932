/*
 * Asks the driver for a vehicle plate for the report whose notification id is read from the
 * arguments under "notificationId". The positive button reads the dialog's text field, accepts
 * only exactly four digits, and sends the plate through
 * ReportWebServiceHandler.reportVehiclePlate. A successful response shows a confirmation and
 * switches the host activity's buttons to the next step. Invalid input or a failed call shows a
 * message dialog instead and leaves the buttons as they were.
 */
package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.web.objects.ResponseObject;
import br.com.fenvanor.pocsantdriver.web.reports.ReportWebServiceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportVehiclePlateDialogFragment extends DialogFragment {

    EditText inputPlate;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The layout supplies the edit text that the positive button later finds in the shown
        // dialog by id.
        builder.setView(R.layout.dialog_report_vehicle_plate);

        builder.setTitle(R.string.dialog_active_permission_title);
        builder.setMessage(R.string.dialog_report_vehicle_plate_message);
        builder.setPositiveButton(R.string.dialog_report_vehicle_plate_positive_button, onPositiveButtonClickListener());

        return builder.create();
    }

    public DialogInterface.OnClickListener onPositiveButtonClickListener () {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read from the dialog at click time, so the value is whatever the driver typed
                // when pressing the button.
                EditText editTextPlate = (EditText)ReportVehiclePlateDialogFragment.this.getDialog().findViewById(R.id.report_dialog_vehicle_plate_edit_text);
                final String vehiclePlate = editTextPlate.getText().toString();

                // matches needs the whole text to fit the pattern, so only exactly four digits
                // pass: "1234" passes, while "12345", "AB1234" and an empty field fail.
                boolean valid = vehiclePlate.matches("\\d{4}$");

                if (!valid) {
                    // Invalid input closes this dialog and shows a separate error message, so the
                    // driver has to open the plate dialog again to retry.
                    dialog.cancel();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportVehiclePlateDialogFragment.this.getActivity());
                    builder.setMessage(R.string.invalid_vehicle_plate);
                    Dialog errorDialog = builder.create();

                    errorDialog.show();
                    return;
                }

                int reportId = getArguments().getInt("notificationId");
                // Captured before the asynchronous call, because getActivity returns null once the
                // fragment is detached, which can happen as the dialog closes after this click.
                final Activity activity = getActivity();

                ReportWebServiceHandler reportService = new ReportWebServiceHandler();
                // The plate is sent as the typed text, so leading zeros such as "0123" are kept.
                reportService.reportVehiclePlate(reportId, vehiclePlate, new Callback<ResponseObject>() {
                    @Override
                    public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        // Hides the plate and first address buttons and shows the passenger
                        // address and finish buttons.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.vehicle_plate_was_reported);
                        Dialog successDialog = builder.create();

                        successDialog.show();

                        // Each button is looked up on the captured activity, so these ids must be
                        // present in the host activity's layout.
                        Button setPlateButton = (Button) activity.findViewById(R.id.report_set_vehicle_plate_button);
                        setPlateButton.setVisibility(View.GONE);

                        Button addressButton = (Button) activity.findViewById(R.id.report_waze_button);
                        addressButton.setVisibility(View.GONE);

                        Button paxAddressButton = (Button) activity.findViewById(R.id.report_waze_paxAdrress_button);
                        paxAddressButton.setVisibility(View.VISIBLE);

                        Button finishButton = (Button) activity.findViewById(R.id.report_finish_button);
                        finishButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<ResponseObject> call, Throwable t) {
                        // Only a message is shown on failure or an error status, so the buttons
                        // stay as they were and the plate can be sent again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.vehicle_plate_wasnt_reported);
                        Dialog errorDialog = builder.create();

                        errorDialog.show();
                    }
                });
            }
        };
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
