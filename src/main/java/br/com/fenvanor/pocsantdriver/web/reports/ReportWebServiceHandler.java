package br.com.fenvanor.pocsantdriver.web.reports;

import android.util.Log;
import android.widget.ListView;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.activities.MainActivity;
import br.com.fenvanor.pocsantdriver.adapters.views.ReportListAdapter;
import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.models.Report;
import br.com.fenvanor.pocsantdriver.web.WebService;
import br.com.fenvanor.pocsantdriver.web.objects.ResponseObject;

import com.github.nkzawa.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportWebServiceHandler extends WebService {
	ReportWebInterface reportWebInterface;

	public ReportWebServiceHandler() {
		reportWebInterface = retrofit.create(ReportWebInterface.class);
	}

	/**
	 * Busca os relatórios do motorista e preenche a lista da tela principal
	 * de forma assíncrona.
	 * @return Lista vazia; os relatórios são adicionados ao adapter quando a resposta chega.
	 */
	public List<Report> getReports(final MainActivity activity) {
		String driverId = Auth.getUser().getId();

		final List<Report> reports = new ArrayList<>();
		Call<List<Report>> call = reportWebInterface.driver(driverId);
		// Retrofit on Android delivers these callbacks on the main thread, so the views below can
		// be touched directly.
		call.enqueue(new Callback<List<Report>>() {
			@Override
			public void onResponse(Call<List<Report>> call, Response<List<Report>> response) {
				// An error status has no body: the list stays as it was.
				if (response.body() == null) {
					onFailure(call, null);
					return;
				}
				// A new adapter for each response replaces the list instead of appending to it, so
				// each reload shows only the latest reports.
				ArrayList<Report> reportsList = new ArrayList<>();
				ReportListAdapter reportsAdapter = new ReportListAdapter(activity, R.layout.list_reports_item, reportsList);
				ListView listViewReports = (ListView) activity.findViewById(R.id.list_view_main_activity);
				listViewReports.setAdapter(reportsAdapter);

				for (Report report : response.body()) {
					reportsAdapter.add(report);
				}

				// The progress indicator is hidden only when the reports arrive; onFailure only
				// logs.
				activity.showProgress(false, activity.report_list_progress, activity.reports_scroll_view);
			}

			@Override
			public void onFailure(Call<List<Report>> call, Throwable t) {
				Log.e("WEBSEVICE", "Erro ao recuperar chamados do cliente");
			}
		});

		return reports;
	}

	/**
	 * Chama a WS reports/open
	 *
	 * @param notificationId Id da Notification relacionado ao report
	 * @param callback Retorno da WS
	 */
	public void find(final int notificationId, Callback<Report> callback) {
		Call<Report> call = reportWebInterface.open(notificationId);
		call.enqueue(callback);
	}

    /**
     * WS reports/answer
     * @param reportId Id do report
     * @param answer resposta ao report
     * @param callback resposta da WS
     */
    public void answer(final int reportId, final boolean answer, Callback<ResponseObject> callback) {
        // The boolean is boxed here, so the answer parameter is never null and always goes into
        // the query.
        reportWebInterface.answer(reportId, answer).enqueue(callback);
    }

	public void reportEmitter(final MainActivity activity) {
		String user_id = Auth.getUser().getId();
		// Ao receber um evento no canal do usuário, recarrega a lista de relatórios
		String channel = "user." + user_id + ".report";
		// Each call adds one more listener; for example, user id 42 listens on user.42.report.
		mSocket.on(channel, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// This runs on the socket's event thread; getReports only enqueues the request, so
				// no view is touched here.
				getReports(activity);
			}
		});

		// The listener is registered before connecting so that events arriving right after connect
		// are handled.
		mSocket.connect();
	}

	/**
	 * WS reports/finish
	 * @param reportId Id do report
	 * @param callback resposta do WS
	 */
	public void finish(final int reportId, Callback<ResponseObject> callback) {
		// The id goes out as the notificationId query parameter of reports/finish.
		reportWebInterface.finish(reportId).enqueue(callback);
	}

	public void	reportVehiclePlate(int reportId, String vehiclePlateDriver, Callback<ResponseObject> callback) {
		reportWebInterface.vehiclePlate(reportId, vehiclePlateDriver).enqueue(callback);
	}
}
