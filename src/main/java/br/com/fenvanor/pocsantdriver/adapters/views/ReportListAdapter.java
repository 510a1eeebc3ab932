/*
 * Binds each Report to a row of the reports list and opens ReportActivity when a row is tapped.
 * Recycled rows are reused, and the icon and status text come from the report's opened, answered,
 * accepted and finished flags. The row's view id carries the report's notification id. The click
 * listener reads that id back and passes it as the "reportNotificationId" extra, so a row must be
 * bound by getView before its click means anything.
 */
package br.com.fenvanor.pocsantdriver.adapters.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.activities.ReportActivity;
import br.com.fenvanor.pocsantdriver.models.Report;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<Report> {

    public ReportListAdapter(Context context, int resource, List<Report> objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is taken from the adapter's backing list at this position and is used below
        // without a null check.
        Report report = getItem(position);

        // A layout is inflated only when the list offers no recycled row; attachToRoot is false
        // because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_reports_item, parent, false);
        }

        // The id is set on every bind because a recycled row still carries the previous report's
        // id, and onClickItem reads the id from the clicked view.
        convertView.setId(report.getNotificationId());
        // A fresh listener is made per bind; it holds no report, only reading the id off the view
        // it is given.
        convertView.setOnClickListener(onClickItem());

        ImageView statusImageView = (ImageView) convertView.findViewById(R.id.list_report_status_imageView);
        TextView reportStatus = (TextView) convertView.findViewById(R.id.list_report_id_item);
        TextView reportTitle = (TextView) convertView.findViewById(R.id.list_report_title_item);
        reportTitle.setText(report.getTitle());

        // The branches test combinations of the answered and opened or accepted flags in order.
        // The first match sets both icon and text; the final branch sets only the icon and leaves
        // whatever text the row already had.
        if (!report.isOpened() && !report.isAnswered()) {
            statusImageView.setImageResource(R.drawable.mail_icon);
            reportStatus.setText(R.string.report_waiting_text);
        } else if (report.isOpened() && !report.isAnswered()) {
            statusImageView.setImageResource(R.drawable.mail_open_icon);
            reportStatus.setText(R.string.report_waiting_text);
        } else if (report.isAnswered() && report.isAccepted()) {
            statusImageView.setImageResource(R.drawable.check_3_icon);
            reportStatus.setText(R.string.report_inprogress_text);
        } else if (report.isAnswered() && !report.isAccepted()) {
            statusImageView.setImageResource(R.drawable.rejected_icon);
            reportStatus.setText(R.string.report_rejected_text);
        } else {
            statusImageView.setImageResource(R.drawable.mail_icon);
        }

        // Opened reports get a grey title; the others the default color, which the status text
        // keeps, as a recycled row may still be grey.
        if (report.isOpened()) {
            reportTitle.setTextColor(Color.parseColor("#cccccc"));
        } else {
            reportTitle.setTextColor(reportStatus.getTextColors());
        }

        // Finished overrides the status text chosen above but not the icon, e.g. an accepted,
        // finished report shows the check icon with the finished text.
        if (report.isFinished()) {
            reportStatus.setText(R.string.report_finished_text);
        }

        return convertView;
    }

    /**
     * Returns a listener that starts ReportActivity through the adapter's context, passing the
     * clicked view's id as "reportNotificationId".
     */
    public View.OnClickListener onClickItem() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent reportIntent = new Intent(getContext(), ReportActivity.class);
                reportIntent.putExtra("reportNotificationId", view.getId());
                getContext().startActivity(reportIntent);
            }
        };
    }

}
