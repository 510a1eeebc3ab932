/*
 * Shows a confirmation dialog for rejecting a report whose notification id is read from the
 * fragment's arguments under "notificationId". Confirming sends the rejection through
 * ReportWebServiceHandler. A successful response emits a socket event, hides the host activity's
 * answer buttons, closes this dialog and shows RejectedReportResponseDialogFragment. The activity
 * and fragment manager are captured before the dialog is built, so the asynchronous callback can
 * still reach them after the click handler has returned.
 */
package br.com.fenvanor.pocsantdriver.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.web.WebService;
import br.com.fenvanor.pocsantdriver.web.objects.ReportAnswerSocket;
import br.com.fenvanor.pocsantdriver.web.objects.ResponseObject;
import br.com.fenvanor.pocsantdriver.web.reports.ReportWebServiceHandler;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RejectReportDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured while the fragment is attached, because getActivity returns null once it is
        // detached, and the network reply can arrive after that.
        final Activity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.report_dialog_rejected_message)
            .setTitle(R.string.report_dialog_rejected_title)
            .setPositiveButton(R.string.report_dialog_rejected_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The rejection (answer false) is sent twice: first through the HTTP answer
                    // call, then, once the server has taken it, as JSON on the "report-answered"
                    // socket event.
                    Gson reportGson = new Gson();
                    ReportAnswerSocket reportAnswerSocket = new ReportAnswerSocket();
                    reportAnswerSocket.setNotificationId(getArguments().getInt("notificationId"));
                    reportAnswerSocket.setAnswer(false);

                    // Serialized before the request and captured by the callback, so the emitted
                    // payload matches the id and answer that were sent over HTTP.
                    final String json = reportGson.toJson(reportAnswerSocket);

                    // Captured now because the callback runs after this listener has returned.
                    final Dialog dialog = getDialog();

                    ReportWebServiceHandler reportService = new ReportWebServiceHandler();
                    reportService.answer(
                        getArguments().getInt("notificationId"),
                        false,
                        new Callback<ResponseObject>() {
                            @Override
                            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                                // Retrofit calls onResponse for any HTTP status.
                                if (!response.isSuccessful()) {
                                    // An error status is routed to onFailure with a null
                                    // throwable, which it never reads, so the user sees the same
                                    // toast as for a network failure.
                                    onFailure(call, null);
                                    return;
                                }
                                WebService service = new WebService();
                                // The event is emitted only on a successful response, so it always
                                // follows an answer the server accepted.
                                service.emitEvent("report-answered", json);

                                // Looked up on the captured activity, so this id must exist in the
                                // host activity's layout; hiding it stops offering the answer
                                // buttons on that screen.
                                activity.findViewById(R.id.report_buttonscontainer_linearlayout).setVisibility(View.GONE);

                                dialog.cancel();

                                DialogFragment dialogFragment = new RejectedReportResponseDialogFragment();
                                // Shown through the fragment manager captured at creation, since
                                // this fragment's own manager may be gone once its dialog is
                                // cancelled.
                                dialogFragment.show(fragmentManager, "REJECTED_REPONSE_DAILOG");
                            }

                            // On a failure only a message is shown, so the answer can be sent again.
                            @Override
                            public void onFailure(Call<ResponseObject> call, Throwable t) {
                                Toast.makeText(activity, R.string.server_request_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    );
                }
            })
            .setNegativeButton(R.string.report_dialog_rejected_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancelling only closes the dialog; nothing is sent.
                    getDialog().cancel();
                }
            });

        return builder.create();
    }

}
