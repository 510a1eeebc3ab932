/*
 * Runs end-to-end Robolectric tests that drive the app's activities against the stub backend,
 * which is restarted before every test. Each test seeds drivers and reports over HTTP through
 * StubBackend, builds an activity, and then polls with waitFor. Polling is needed because the
 * app's network calls run on background threads, and their results reach the views only after the
 * main looper runs. Assertions read both the views and the stub's stored state. The
 * refused-request cases restart the stub under an already open activity, so that its next call is
 * turned away.
 */
package br.com.fenvanor.pocsantdriver;

import static br.com.fenvanor.pocsantdriver.StubBackend.announceUntilShown;
import static br.com.fenvanor.pocsantdriver.StubBackend.createReport;
import static br.com.fenvanor.pocsantdriver.StubBackend.post;
import static br.com.fenvanor.pocsantdriver.StubBackend.report;
import static br.com.fenvanor.pocsantdriver.StubBackend.signIn;
import static br.com.fenvanor.pocsantdriver.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fenvanor.pocsantdriver.activities.LoginActivity;
import br.com.fenvanor.pocsantdriver.activities.MainActivity;
import br.com.fenvanor.pocsantdriver.activities.ReportActivity;
import br.com.fenvanor.pocsantdriver.dialogs.AcceptedReportResponseDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.FinishedReportResponseDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.RejectReportDialogFragment;
import br.com.fenvanor.pocsantdriver.dialogs.RejectedReportResponseDialogFragment;
import br.com.fenvanor.pocsantdriver.models.Auth;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A fresh stub gives each test an empty store. It also clears the driver that the previous
     * test left in the static Auth, so LoginActivity shows its form again.
     */
    @Before
    public void startBackend() throws Exception {
        StubBackend.restart();
    }

    /**
     * Launches through the package's launcher intent after asserting that the manifest makes
     * LoginActivity the launcher. setup() runs create, start and resume, so the Auth check in
     * onCreate has already chosen its path when this returns.
     */
    private LoginActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /**
     * Fills the form and clicks. The wait is for login_form to be visible again, which is the
     * state onPostExecute restores after both a success and a failure.
     */
    private void signInThroughForm(LoginActivity login, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_email)).setText("driver@sant.br");
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login answer", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signInOpensMainActivityAndKeepsTheDriver() throws Exception {
        // Stores the driver directly in the stub and keeps the id the stub assigned, so the test
        // can check that Auth later holds that same driver.
        String id = new JSONObject(post("stub/drivers", "email", "driver@sant.br", "password", "secret", "name", "Ana")).getString("_id");
        LoginActivity login = launch();
        signInThroughForm(login, "secret");

        // getNextStartedActivity removes the intent Robolectric recorded, so each call sees each
        // started activity only once.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, Auth.getUser().getId());
        assertTrue(login.isFinishing());

        // Launched again, it goes straight to the list.
        assertEquals(MainActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithAnError() throws Exception {
        // The stub keeps the password "secret", so "wrong" must be refused. The checks are that no
        // activity starts, Auth stays empty, and the error sits on the password field, not on the
        // email.
        post("stub/drivers", "email", "driver@sant.br", "password", "secret", "name", "Ana");
        LoginActivity login = launch();
        signInThroughForm(login, "wrong");

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Auth.getUser());
        assertEquals(app.getString(R.string.login_error), ((EditText) login.findViewById(R.id.login_password)).getError().toString());
    }

    /**
     * Waits until the adapter holds exactly count rows and the list container is shown.
     * populateItems then lays the rows out, so getChildAt returns real views; without it the list
     * has no children in the test. A count of 0 still requires the container to be visible.
     */
    private ListView reportList(MainActivity main, int count) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.list_view_main_activity);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && main.findViewById(R.id.reports_list_container).getVisibility() == View.VISIBLE);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void mainActivityListsReportsWithTheirStatusAndOpensThem() throws Exception {
        // Creates five reports and moves each into one state through the stub's endpoints:
        // waiting, opened, accepted, rejected, and accepted then finished. The rows keep creation
        // order, so row i is checked against icons[i] and texts[i].
        String driver = signIn();
        int waiting = createReport(driver);
        int opened = createReport(driver);
        int inProgress = createReport(driver);
        int rejected = createReport(driver);
        int finished = createReport(driver);
        post("reports/open", "notificationId", opened);
        post("reports/answer", "reportId", inProgress, "answer", true);
        post("reports/answer", "reportId", rejected, "answer", false);
        post("reports/answer", "reportId", finished, "answer", true);
        post("reports/finish", "notificationId", finished);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = reportList(main, 5);

        // The opened but unanswered report shares the waiting text but gets the open-mail icon.
        // Accepted and finished share the check icon and differ only in their text.
        int[] icons = {R.drawable.mail_icon, R.drawable.mail_open_icon, R.drawable.check_3_icon, R.drawable.rejected_icon, R.drawable.check_3_icon};
        int[] texts = {R.string.report_waiting_text, R.string.report_waiting_text, R.string.report_inprogress_text, R.string.report_rejected_text, R.string.report_finished_text};
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            assertEquals("Passageiro aguardando", ((TextView) row.findViewById(R.id.list_report_title_item)).getText().toString());
            assertEquals(app.getString(texts[i]), ((TextView) row.findViewById(R.id.list_report_id_item)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.list_report_status_imageView)).getDrawable()).getCreatedFromResId());
        }

        // Row 3 is the rejected report, so the click must carry that report's notificationId in
        // the "reportNotificationId" extra. Row 0's view id must equal the waiting report's
        // notificationId.
        list.getChildAt(3).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(rejected, started.getIntExtra("reportNotificationId", 0));
        assertEquals(waiting, list.getChildAt(0).getId());

        // The opened report's row, reused for the waiting one, loses its grey title.
        int unopenedColor = ((TextView) list.getChildAt(0).findViewById(R.id.list_report_title_item)).getCurrentTextColor();
        // Passing row 1's view as convertView exercises the adapter's recycling path. The colour
        // is compared with row 0's freshly drawn title, not with a fixed value.
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(unopenedColor, ((TextView) reused.findViewById(R.id.list_report_title_item)).getCurrentTextColor());
    }

    @Test
    public void listReloadsWhenTheServerAnnouncesAReport() throws Exception {
        String driver = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list starts empty. The announcing continues until the adapter count equals the
        // number of reports created, which can happen only when the app reloads in response to the
        // server's announcement.
        ListView list = reportList(main, 0);

        announceUntilShown("the announced reports in the list", driver, created -> list.getAdapter().getCount() == created);
    }

    /**
     * Opens the given report and waits for report_open_content to be shown, which marks the report
     * as loaded from the stub.
     */
    private ReportActivity openReport(int notificationId) throws Exception {
        Intent intent = new Intent(app, ReportActivity.class).putExtra("reportNotificationId", notificationId);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        waitFor("the report", () -> activity.findViewById(R.id.report_open_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Restarts the stub, which then no longer knows the open report, and clicks the button. */
    private void clickOnceTheServerForgotTheReport(ReportActivity activity, int button) throws Exception {
        // The restart also clears Auth, but the open activity keeps the report it already loaded,
        // so only the server-side outcome of the click changes.
        StubBackend.restart();
        activity.findViewById(button).performClick();
    }

    /**
     * Refused calls surface as a toast with server_request_failed, and this helper checks the
     * latest toast Robolectric recorded.
     */
    private void waitForTheServerErrorMessage() throws Exception {
        waitFor("the error message", () -> app.getString(R.string.server_request_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(ReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The order of this array sets the digit order in shownButtons: answer container,
     * accepted-report container, place navigation, plate, passenger navigation, finish. isShown is
     * false when any ancestor is hidden. For example, "110000" for a fresh report means both
     * containers are shown but none of the four single buttons is.
     */
    private static final int[] BUTTONS = {R.id.report_buttonscontainer_linearlayout, R.id.report_acceptedreport_buttonscontainer,
            R.id.report_waze_button, R.id.report_set_vehicle_plate_button, R.id.report_waze_paxAdrress_button, R.id.report_finish_button};

    /** Which of BUTTONS show, as a string of 1s and 0s. */
    private static String shownButtons(ReportActivity activity) {
        StringBuilder shown = new StringBuilder();
        for (int id : BUTTONS) {
            shown.append(activity.findViewById(id).isShown() ? '1' : '0');
        }
        return shown.toString();
    }

    /**
     * Finds a dialog fragment by the tag the activity shows it under, once the looper has applied
     * the transaction. type.cast fails the test if a different class was shown under that tag.
     */
    private <T> T dialog(ReportActivity activity, String tag, Class<T> type) throws Exception {
        waitFor("dialog " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return type.cast(activity.getFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void reportShowsItsTextsAndTheButtonsItsStateAllows() throws Exception {
        // Prepares four reports, one per state, with the expected button strings: fresh 110000,
        // accepted 011100, accepted with a plate 010011, finished 000000. The fresh report is also
        // used to check the texts, the date and the opened flag.
        String driver = signIn();
        int fresh = createReport(driver);
        int accepted = createReport(driver);
        int withPlate = createReport(driver);
        int finished = createReport(driver);
        for (int id : new int[] {accepted, withPlate, finished}) {
            post("reports/answer", "reportId", id, "answer", true);
        }
        post("reports/vehicle-plate", "reportId", withPlate, "vehiclePlate", "1234");
        post("reports/finish", "notificationId", finished);
        String createdAt = report(fresh).getString("createdAt");
        // The expected string and the activity both format the date in the JVM default zone, fixed
        // here. createdAt is an ISO-8601 instant, which Instant.parse reads.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));

        ReportActivity activity = openReport(fresh);
        assertEquals("Passageiro aguardando", text(activity, R.id.report_title_textview));
        assertEquals("Portão 2", text(activity, R.id.report_text_textview));
        assertEquals("Local: Rua A, 10", text(activity, R.id.report_address_textview));
        // The server's UTC time, on the phone's clock.
        String expectedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date.from(Instant.parse(createdAt)));
        assertEquals("Aberto em: " + expectedDate, text(activity, R.id.report_date_textview));
        assertEquals(app.getString(R.string.report_waiting_status), text(activity, R.id.report_status_textview));
        assertEquals("110000", shownButtons(activity));
        // Only loading the screen, with no click at all, is enough for the stub to record the
        // report as opened.
        assertTrue(report(fresh).getBoolean("opened"));

        activity = openReport(accepted);
        assertEquals(app.getString(R.string.report_accepted_status), text(activity, R.id.report_status_textview));
        assertEquals("011100", shownButtons(activity));
        assertEquals("010011", shownButtons(openReport(withPlate)));
        activity = openReport(finished);
        assertEquals(app.getString(R.string.report_finished_status), text(activity, R.id.report_status_textview));
        assertEquals("000000", shownButtons(activity));

        // A report the server doesn't know: a message, and back to the list.
        Intent unknown = new Intent(app, ReportActivity.class).putExtra("reportNotificationId", finished + 1);
        activity = Robolectric.buildActivity(ReportActivity.class, unknown).setup().get();
        waitForTheServerErrorMessage();
        // When the server answers with an error, the activity finishes itself, going back to the
        // list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptingAReportTellsTheServerAndShowsTheNavigationButtons() throws Exception {
        int id = createReport(signIn());
        ReportActivity activity = openReport(id);

        activity.findViewById(R.id.report_accept_button).performClick();
        // The dialog's argument carries the address createReport stored, ready for navigation.
        AcceptedReportResponseDialogFragment accepted = dialog(activity, "ACCEPTED_DIALOG", AcceptedReportResponseDialogFragment.class);
        assertEquals("Rua A, 10", accepted.getArguments().getString("waze_address"));
        assertTrue(report(id).getBoolean("accepted"));
        assertEquals("011100", shownButtons(activity));
        // The stub logs the socket events it emitted, and the data of each is itself a JSON
        // string, hence the escaped quotes. For id 7, the text matched is
        // {"event":"report-answered","data":"{\"notificationId\":7,\"answer\":true}"}.
        waitFor("the report-answered event", () -> StubBackend.state().getJSONArray("events").toString()
                .contains("{\"event\":\"report-answered\",\"data\":\"{\\\"notificationId\\\":" + id + ",\\\"answer\\\":true}\"}"));

        // Refused by the server: a message, the answer buttons stay and no answer is announced.
        activity = openReport(createReport(StubBackend.signIn()));
        clickOnceTheServerForgotTheReport(activity, R.id.report_accept_button);
        waitForTheServerErrorMessage();
        // "110000" is the fresh state, so the refused accept changed nothing on screen.
        assertEquals("110000", shownButtons(activity));
        // The restart cleared the event log, so this check covers only the refused click.
        assertFalse(StubBackend.state().getJSONArray("events").toString().contains("report-answered"));
    }

    @Test
    public void rejectingAfterConfirmingTellsTheServerAndSaysSo() throws Exception {
        int id = createReport(signIn());
        ReportActivity activity = openReport(id);

        // Rejecting needs a confirmation first. Pressing the positive button of the framework
        // AlertDialog is what sends the rejection to the server.
        activity.findViewById(R.id.report_reject_button).performClick();
        RejectReportDialogFragment confirm = dialog(activity, "REJECT_DIALOG", RejectReportDialogFragment.class);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        dialog(activity, "REJECTED_REPONSE_DAILOG", RejectedReportResponseDialogFragment.class);
        JSONObject report = report(id);
        assertTrue(report.getBoolean("answered"));
        assertFalse(report.getBoolean("accepted"));
        // Reading in BUTTONS order: the answer buttons are hidden, the accepted container is
        // shown, and none of the single buttons shows.
        assertEquals("010000", shownButtons(activity));

        activity = openReport(createReport(StubBackend.signIn()));
        // The stub is restarted before the confirmation, but the request only leaves after the
        // positive button is pressed, so the refused path is still taken.
        clickOnceTheServerForgotTheReport(activity, R.id.report_reject_button);
        confirm = dialog(activity, "REJECT_DIALOG", RejectReportDialogFragment.class);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTheServerErrorMessage();
        // After the refusal the screen is back in the fresh state, so the driver can answer again.
        assertEquals("110000", shownButtons(activity));
    }

    /**
     * Reads android.R.id.message from the most recent dialog Robolectric saw and waits until it
     * shows the given string. A null view is tolerated while the dialog's views are not built yet.
     */
    private void waitForDialogMessage(int message) throws Exception {
        waitFor("the message " + app.getString(message), () -> {
            TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return shown != null && app.getString(message).equals(shown.getText().toString());
        });
    }

    /**
     * Opens the plate dialog, a framework DialogFragment that wraps a support AlertDialog, types
     * into its field and presses the positive button. executePendingTransactions then applies any
     * fragment change the click started, before the next check runs.
     */
    private void enterPlate(ReportActivity activity, String plate) throws Exception {
        activity.findViewById(R.id.report_set_vehicle_plate_button).performClick();
        DialogFragment fragment = dialog(activity, "REPORT_VEHICLE_PLATE", DialogFragment.class);
        android.support.v7.app.AlertDialog input = (android.support.v7.app.AlertDialog) fragment.getDialog();
        ((EditText) input.findViewById(R.id.report_dialog_vehicle_plate_edit_text)).setText(plate);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void vehiclePlateOfFourDigitsIsReportedAndAnythingElseRefused() throws Exception {
        // The rule under test is exactly four digits. "12a4" is refused in the app: a message
        // appears, the stub's field stays null and the buttons are unchanged. "1234" is sent, and
        // the screen moves to 010011.
        String driver = signIn();
        int id = createReport(driver);
        int other = createReport(driver);
        for (int accepted : new int[] {id, other}) {
            post("reports/answer", "reportId", accepted, "answer", true);
        }
        ReportActivity activity = openReport(id);

        enterPlate(activity, "12a4");
        waitForDialogMessage(R.string.invalid_vehicle_plate);
        // isNull is true for both a missing key and a JSON null, so it proves the stub stored
        // nothing.
        assertTrue(report(id).isNull("paxVehiclePlate"));
        assertEquals("011100", shownButtons(activity));

        enterPlate(activity, "1234");
        waitFor("the plate reported", () -> "1234".equals(report(id).optString("paxVehiclePlate")) && shownButtons(activity).equals("010011"));

        // Refused by the server: the plate button stays, so that it can be sent again.
        ReportActivity refused = openReport(other);
        // The restart is done directly because the plate goes through a dialog, not a single
        // button click.
        StubBackend.restart();
        enterPlate(refused, "1234");
        // A refused plate is reported in a dialog message, unlike the toast the other refused
        // calls show.
        waitForDialogMessage(R.string.vehicle_plate_wasnt_reported);
        assertEquals("011100", shownButtons(refused));
    }

    @Test
    public void finishingTellsTheServerAndHidesTheButtons() throws Exception {
        // Both reports get an answer and a plate first, so the finish button shows (010011).
        // Success hides every button, while a refused finish leaves 010011 in place.
        String driver = signIn();
        int id = createReport(driver);
        int other = createReport(driver);
        for (int withPlate : new int[] {id, other}) {
            post("reports/answer", "reportId", withPlate, "answer", true);
            post("reports/vehicle-plate", "reportId", withPlate, "vehiclePlate", "1234");
        }
        ReportActivity activity = openReport(id);

        activity.findViewById(R.id.report_finish_button).performClick();
        dialog(activity, "FINISHED_DIALOG", FinishedReportResponseDialogFragment.class);
        assertTrue(report(id).getBoolean("finished"));
        assertEquals("000000", shownButtons(activity));

        activity = openReport(other);
        clickOnceTheServerForgotTheReport(activity, R.id.report_finish_button);
        waitForTheServerErrorMessage();
        assertEquals("010011", shownButtons(activity));
    }

    @Test
    public void wazeButtonsNavigateToTheReportsPlaceAndThePassengers() throws Exception {
        int id = createReport(signIn());
        post("reports/answer", "reportId", id, "answer", true);
        ReportActivity activity = openReport(id);

        activity.findViewById(R.id.report_waze_button).performClick();
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, place.getAction());
        assertEquals("waze://?q=Rua A, 10", place.getData().toString());

        activity.findViewById(R.id.report_waze_paxAdrress_button).performClick();
        assertEquals("waze://?q=Rua B, 20", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
