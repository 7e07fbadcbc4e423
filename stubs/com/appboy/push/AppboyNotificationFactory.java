// Stand-in for the Braze (Appboy) SDK's default notification factory, which no registry serves:
// builds the notification from the push bundle's title, text and channel; tapping or dismissing it
// sends the "opened" or "deleted" broadcast to this app.
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;

public class AppboyNotificationFactory implements IAppboyNotificationFactory {
  private static final AppboyNotificationFactory sInstance = new AppboyNotificationFactory();

  public static AppboyNotificationFactory getInstance() {
    return sInstance;
  }

  @Override
  public Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider,
      Context context, Bundle notificationExtras, Bundle appboyExtras) {
    return populateNotificationBuilder(appboyConfigurationProvider, context, notificationExtras,
        appboyExtras).build();
  }

  public NotificationCompat.Builder populateNotificationBuilder(
      AppboyConfigurationProvider appboyConfigurationProvider, Context context,
      Bundle notificationExtras, Bundle appboyExtras) {
    Bundle push = notificationExtras != null ? notificationExtras : new Bundle();
    AppboyConfigurationProvider config = appboyConfigurationProvider != null
        ? appboyConfigurationProvider : new AppboyConfigurationProvider(context);
    // Only the channel, small icon, title, text, auto-cancel and the opened and deleted broadcasts
    // are set here. Braze's own factory also applies the push's style, accent colour, priority,
    // sound and other options.
    return new NotificationCompat.Builder(context,
            AppboyNotificationUtils.getOrCreateNotificationChannelId(context, push))
        .setSmallIcon(config.getSmallNotificationIconResourceId())
        .setContentTitle(push.getString(AppboyNotificationUtils.TITLE_KEY))
        .setContentText(push.getString(AppboyNotificationUtils.CONTENT_KEY))
        .setAutoCancel(true)
        .setContentIntent(AppboyNotificationUtils.broadcastPendingIntent(context,
            AppboyNotificationUtils.APPBOY_NOTIFICATION_OPENED_SUFFIX, push, appboyExtras))
        .setDeleteIntent(AppboyNotificationUtils.broadcastPendingIntent(context,
            AppboyNotificationUtils.APPBOY_NOTIFICATION_DELETED_SUFFIX, push, appboyExtras));
  }
}
