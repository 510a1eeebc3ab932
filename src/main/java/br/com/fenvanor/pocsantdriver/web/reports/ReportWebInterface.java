/*
 * Declares the report endpoints as Retrofit calls: each is a POST that sends its arguments as
 * query parameters rather than a body, and returns a Call that does nothing until it is enqueued
 * or executed.
 */
package br.com.fenvanor.pocsantdriver.web.reports;

import br.com.fenvanor.pocsantdriver.models.Report;
import br.com.fenvanor.pocsantdriver.web.objects.ResponseObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ReportWebInterface {
	
	@POST("reports/open")
    Call<Report> open(@Query("notificationId") int notificationId);
    
	/**
	 * The answer is a boxed Boolean, so passing null leaves it out of the query.
	 */
	@POST("reports/answer")
    Call<ResponseObject> answer(@Query("reportId") int reportId, @Query("answer") Boolean answer);
	
	@POST("reports/finish")
    Call<ResponseObject> finish(@Query("notificationId") int notificationId);

	@POST("reports/driver")
	Call<List<Report>> driver(@Query("driverId") String driverId);

	@POST("reports/vehicle-plate")
	Call<ResponseObject> vehiclePlate(@Query("reportId") int reportId, @Query("vehiclePlate") String vehiclePlate);
}
