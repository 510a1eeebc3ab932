/*
 * Shows one report, fetched by the id passed in the intent, and lets the driver move it through
 * its states. The spinner covers the content until ReportWebServiceHandler.find returns. The
 * report's finished, answered and accepted flags, plus whether a vehicle plate is set, then decide
 * which button groups appear. Accepting and finishing call the handler and update the buttons on
 * success, and accepting also sends a report-answered socket event. Rejecting and setting the
 * plate are handed to dialogs that receive the notification id. The navigation buttons open the
 * report or passenger address by URI.
 */
package br.com.fenvanor.pocsantdriver.activities;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.dialogs.AcceptedReportResponseDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.FinishedReportResponseDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.RejectReportDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.ReportVehiclePlateDialogFragment;
import br.com.fenvanor.pocsantdriver.models.Report;
import br.com.fenvanor.pocsantdriver.web.WebService;
import br.com.fenvanor.pocsantdriver.web.objects.ReportAnswerSocket;
import br.com.fenvanor.pocsantdriver.web.objects.ResponseObject;
import br.com.fenvanor.pocsantdriver.web.reports.ReportWebServiceHandler;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends BaseActivity {

    ProgressBar progressBar;
    LinearLayout layout;
    /**
     * Null until find succeeds; the status text and every click handler read it.
     */
    Report report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        progressBar = (ProgressBar) findViewById(R.id.report_progress);
        layout = (LinearLayout) findViewById(R.id.report_open_content);

        // Kept invisible so nothing shows before the report arrives; showProgress toggles it
        // afterwards.
        layout.setVisibility(View.INVISIBLE);

        // Defaults to 0 when the extra is absent.
        int reportId = getIntent().getIntExtra("reportNotificationId" , 0);

        getReport(reportId);
    }

    public void getReport(int reportId) {

        showProgress( true, progressBar, layout);

        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.find(reportId, new Callback<Report>() {
            @Override
            public void onResponse(Call<Report> call, Response<Report> response) {
                report = response.body();
                // An error status has no body.
                if (report == null) {
                    onFailure(call, null);
                    return;
                }
                setReportOnView(report);

                if (report.isFinished()) {
                    LinearLayout buttons = (LinearLayout) findViewById(R.id.report_buttonscontainer_linearlayout);
                    buttons.setVisibility(View.GONE);
                    LinearLayout acceptedButtons = (LinearLayout) findViewById(R.id.report_acceptedreport_buttonscontainer);
                    acceptedButtons.setVisibility(View.GONE);
                }
                else {
                    // Button states: not answered keeps the answer buttons; answered and rejected
                    // shows none; accepted without a plate shows the plate and address buttons;
                    // accepted with a plate shows the passenger address and finish buttons.
                    if (report.isAnswered()) {
                        LinearLayout buttons = (LinearLayout) findViewById(R.id.report_buttonscontainer_linearlayout);
                        buttons.setVisibility(View.GONE);
                    }
                    if (report.isAccepted() && report.getPaxVehiclePlate() == null) {
                        Button setVehiclePlateButton = (Button) findViewById(R.id.report_set_vehicle_plate_button);
                        setVehiclePlateButton.setVisibility(View.VISIBLE);

                        Button addressButton = (Button) findViewById(R.id.report_waze_button);
                        addressButton.setVisibility(View.VISIBLE);
                    }
                    if (report.isAccepted() && report.getPaxVehiclePlate() != null) {
                        Button paxAddressButton = (Button) findViewById(R.id.report_waze_paxAdrress_button);
                        paxAddressButton.setVisibility(View.VISIBLE);

                        Button finishButton = (Button) findViewById(R.id.report_finish_button);
                        finishButton.setVisibility(View.VISIBLE);
                    }
                }

               // Only reached on success; on failure the activity finishes instead, so the spinner
               // is never hidden on that path.
               showProgress( false, progressBar, layout);
            }

            @Override
            public void onFailure(Call<Report> call, Throwable t) {
                Toast.makeText(ReportActivity.this, R.string.server_request_failed, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Fills title, message and address from the argument, but the date and status helpers read the
     * report field, so the field must be set first, as getReport does.
     */
    public void setReportOnView(Report report) {
        TextView reportText = (TextView) findViewById(R.id.report_text_textview);
        TextView reportTitle = (TextView) findViewById(R.id.report_title_textview);
        TextView reportAddress = (TextView) findViewById(R.id.report_address_textview);

        reportText.setText(report.getMessage());
        reportTitle.setText(report.getTitle());
        reportAddress.setText("Local: " + report.getAddress());

        setReportDateText();
        setReportStatusText();
    }

    public void setReportDateText() {
        TextView reportDate = (TextView) findViewById(R.id.report_date_textview);

        try {
            // Parses only this exact shape, with three-digit milliseconds and a literal Z; any
            // other shape throws and lands in the catch.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            // The server's Z time is UTC; it is shown on the phone's clock.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(report.getCreatedAt());

            // Uses the device's default locale and time zone, so 14:30 UTC shows as 11:30 on a
            // phone at UTC-3.
            SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dtOut = outFormat.format(date);

            reportDate.setText("Aberto em: " + dtOut);

        }
        catch(Exception e) {
            // Any failure, including a null date, shows the raw server string instead.
            reportDate.setText(report.getCreatedAt());
        }

    }

    /**
     * Finished takes priority; otherwise unanswered shows waiting, answered and accepted shows
     * accepted, and answered and not accepted shows rejected, so exactly one text is set.
     */
    public void setReportStatusText() {
        TextView reportStatus = (TextView) findViewById(R.id.report_status_textview);

        if (report.isFinished()) {
            reportStatus.setText(R.string.report_finished_status);
        }
        else {
            if ( !report.isAnswered() ) {
                reportStatus.setText(R.string.report_waiting_status);
            } else if (report.isAnswered() && report.isAccepted()) {
                reportStatus.setText(R.string.report_accepted_status);
            } else if (report.isAnswered() && !report.isAccepted()) {
                reportStatus.setText(R.string.report_rejected_status);
            }
        }
    }

    /**
     * Builds the socket payload with the notification id and a true answer before the request, so
     * the callback can send the same JSON.
     */
    public void onClickAcceptReportButton(View view) {
        Gson reportGson = new Gson();
        ReportAnswerSocket reportAnswerSocket = new ReportAnswerSocket();
        reportAnswerSocket.setNotificationId(report.getNotificationId());
        reportAnswerSocket.setAnswer(true);
        final String json = reportGson.toJson(reportAnswerSocket);

        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.answer(report.getNotificationId(), true, new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                // An error status is handled like a network failure: only a toast, with the
                // buttons left as they were so the driver can try again.
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                // Announced only once the server has taken the answer.
                WebService webService = new WebService();
                webService.emitEvent("report-answered", json);

                LinearLayout buttons = (LinearLayout) findViewById(R.id.report_buttonscontainer_linearlayout);
                buttons.setVisibility(View.GONE);

                Bundle acceptBundle = new Bundle();
                acceptBundle.putString("waze_address", report.getAddress());

                DialogFragment acceptedDialogFragment = new AcceptedReportResponseDialogFragment();
                acceptedDialogFragment.setArguments(acceptBundle);
                acceptedDialogFragment.show(getFragmentManager(), "ACCEPTED_DIALOG");

                Button addressButton = (Button) findViewById(R.id.report_waze_button);
                // These are the same buttons getReport shows for an accepted report without a
                // plate.
                addressButton.setVisibility(View.VISIBLE);

                Button setVehiclePlateButton = (Button) findViewById(R.id.report_set_vehicle_plate_button);
                setVehiclePlateButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                Toast.makeText(ReportActivity.this, R.string.server_request_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onClickRejectReportButton(View view) {
        DialogFragment rejectDialogFragment = new RejectReportDialogFragment();

        Bundle bundle = new Bundle();
        // The dialog receives the notification id under the key notificationId.
        bundle.putInt("notificationId", report.getNotificationId());
        rejectDialogFragment.setArguments(bundle);

        rejectDialogFragment.show(getFragmentManager(), "REJECT_DIALOG");

    }

    public void onClickFinishReportButton(View view) {

        ReportWebServiceHandler reportWebServiceHandler = new ReportWebServiceHandler();
        reportWebServiceHandler.finish(report.getNotificationId(), new Callback<ResponseObject>() {
            @Override
            public void onResponse(Call<ResponseObject> call, Response<ResponseObject> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, null);
                    return;
                }
                DialogFragment finishedReportResponseDialogFragment = new FinishedReportResponseDialogFragment();
                finishedReportResponseDialogFragment.show(getFragmentManager(), "FINISHED_DIALOG");

                LinearLayout buttons = (LinearLayout) findViewById(R.id.report_acceptedreport_buttonscontainer);
                // Hides the accepted-report group, matching what getReport shows for a finished
                // report.
                buttons.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseObject> call, Throwable t) {
                Toast.makeText(ReportActivity.this, R.string.server_request_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onClickWazeReportButton(View view) {

        try {
            // The address is appended to the URI as it is. If no installed app handles this
            // scheme, startActivity throws ActivityNotFoundException and the app's store page
            // opens instead.
            String url = "waze://?q="+report.getAddress();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        }
    }

    public void onClickReportVehiclePlateButton(View view) {

        DialogFragment reportVehiclePlateDialog = new ReportVehiclePlateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("notificationId", report.getNotificationId());
        reportVehiclePlateDialog.setArguments(bundle);

        reportVehiclePlateDialog.show(getFragmentManager(), "REPORT_VEHICLE_PLATE");
    }

    public void onClickWazePaxAddressReportButton(View view) {

        try {
            // Works like the report address button but uses the passenger address; this button is
            // shown once a vehicle plate exists.
            String url = "waze://?q="+report.getPaxAddress();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Plain back navigation, unlike MainActivity, which ignores back.
        super.onBackPressed();
    }
}
