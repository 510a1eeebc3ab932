/*
 * Builds and posts a system notification that opens the report screen when tapped. Callers chain
 * the constructor, build(), setAction() and drop() in that order, because build() creates the
 * builder that setAction() changes and drop() posts. All three steps use the application context.
 * The notification id given to the constructor serves as the posted notification's id, the request
 * code of the pending intent and an extra passed to the report screen.
 */
package br.com.fenvanor.pocsantdriver.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.SantDriverApplication;
import br.com.fenvanor.pocsantdriver.activities.ReportActivity;

public class ReportMessageNotification {
    private String message;
    private String title;
    private int mNotificationId;
    private NotificationCompat.Builder builder;


    public ReportMessageNotification(String message, String title, int mNotificationId) {
        this.message = message;
        this.title = title;
        this.mNotificationId = mNotificationId;
    }

    /**
     * Creates the builder with the small icon, title and text, and returns this instance so the
     * calls can chain.
     */
    public ReportMessageNotification build() {
        this.builder = (NotificationCompat.Builder) new NotificationCompat.Builder(SantDriverApplication.getAppContext())
                .setSmallIcon(R.drawable.ic_stat_announcement)
                .setContentTitle(this.title)
                .setContentText(this.message);

        return this;
    }

    public ReportMessageNotification setAction() {
        Intent resultIntent = new Intent(SantDriverApplication.getAppContext(), ReportActivity.class);
        resultIntent.putExtra("reportNotificationId", mNotificationId);

        // Starting an activity from a context that is not an activity requires a new task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using the notification id as request code with FLAG_UPDATE_CURRENT gives one pending
        // intent per id, and reposting with the same id updates that intent's extras.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(SantDriverApplication.getAppContext(), mNotificationId, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        this.builder.setContentIntent(resultPendingIntent);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        this.builder.setDefaults(Notification.DEFAULT_SOUND);

        this.builder.setDefaults(Notification.DEFAULT_VIBRATE);
        this.builder.setSound(alarmSound);
        this.builder.setSmallIcon(R.drawable.icon_logo);

        return this;
    }

    /**
     * Posts under mNotificationId, so a later notification with the same id replaces this one
     * instead of appearing beside it.
     */
    public void drop() {
// Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) SantDriverApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
// Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, builder.build());
    }
}
