// Stand-in for the Braze (Appboy) SDK's push helpers, which no registry serves. handlePushMessage
// does what the SDK does with an arriving push: builds the notification through the registered
// factory (custom or default), posts it and sends "<package>.intent.APPBOY_PUSH_RECEIVED".
package com.appboy.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;
import com.appboy.Appboy;
import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.support.AppboyLogger;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class AppboyNotificationUtils {
  public static final String APPBOY_NOTIFICATION_OPENED_SUFFIX = ".intent.APPBOY_NOTIFICATION_OPENED";
  public static final String APPBOY_NOTIFICATION_RECEIVED_SUFFIX = ".intent.APPBOY_PUSH_RECEIVED";
  public static final String APPBOY_NOTIFICATION_DELETED_SUFFIX = ".intent.APPBOY_PUSH_DELETED";

  // Keys of a Braze push bundle
  static final String TITLE_KEY = "t";
  static final String CONTENT_KEY = "a";
  static final String CHANNEL_KEY = "ab_nc";
  static final String DEEP_LINK_KEY = "uri";
  static final String EXTRAS_KEY = "extra";
  static final String NOTIFICATION_ID_KEY = "n";

  static final String NOTIFICATION_TAG = "appboy_notification";
  static final String DEFAULT_CHANNEL_ID = "com_appboy_default_notification_channel";
  private static final String TAG = "AppboyNotificationUtils";

  /**
   * Handles a push bundle as the SDK does on arrival: the notification is built by the factory set
   * with Appboy.setCustomAppboyNotificationFactory (else the default one), posted under the tag
   * "appboy_notification" and the id from getNotificationId, then the "push received" broadcast is
   * sent. Returns the notification id.
   */
  public static int handlePushMessage(Context context, Bundle notificationExtras) {
    Bundle appboyExtras = getAppboyExtras(notificationExtras);
    IAppboyNotificationFactory factory = Appboy.getCustomAppboyNotificationFactory();
    if (factory == null) {
      factory = AppboyNotificationFactory.getInstance();
    }
    Notification notification = factory.createNotification(
        new AppboyConfigurationProvider(context), context, notificationExtras, appboyExtras);
    int notificationId = getNotificationId(notificationExtras);
    if (notification != null) {
      NotificationManagerCompat.from(context).notify(NOTIFICATION_TAG, notificationId, notification);
      AppboyLogger.i(TAG, "Posted push notification " + notificationId);
    }
    context.sendBroadcast(appIntent(context, APPBOY_NOTIFICATION_RECEIVED_SUFFIX,
        notificationExtras, appboyExtras));
    return notificationId;
  }

  /** The push's "n" entry when it is a number, else a hash of its title and text. */
  public static int getNotificationId(Bundle notificationExtras) {
    if (notificationExtras == null) {
      return 0;
    }
    Object custom = notificationExtras.get(NOTIFICATION_ID_KEY);
    if (custom != null) {
      try {
        return Integer.parseInt(custom.toString().trim());
      } catch (NumberFormatException ignored) {
        // falls back to the hash below
      }
    }
    return (notificationExtras.getString(TITLE_KEY, "")
        + notificationExtras.getString(CONTENT_KEY, "")).hashCode();
  }

  /**
   * Opens the push's deep link ("uri") if it has one, else this app's launcher activity, in a new
   * task with the push extras.
   */
  public static void routeUserWithNotificationOpenedIntent(Context context, Intent intent) {
    Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
    String uri = extras.getString(DEEP_LINK_KEY);
    Intent target = uri != null && !uri.trim().isEmpty()
        ? new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (target == null) {
      return;
    }
    target.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(target);
  }

  /** The "extra" entry as a Bundle: FCM delivers it as a JSON object string. */
  static Bundle getAppboyExtras(Bundle notificationExtras) {
    Bundle extras = new Bundle();
    if (notificationExtras == null) {
      return extras;
    }
    Object raw = notificationExtras.get(EXTRAS_KEY);
    if (raw instanceof Bundle) {
      extras.putAll((Bundle) raw);
    } else if (raw != null) {
      try {
        JSONObject json = new JSONObject(raw.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
          String key = keys.next();
          extras.putString(key, json.optString(key));
        }
      } catch (JSONException e) {
        AppboyLogger.i(TAG, "Push extras are not a JSON object: " + raw);
      }
    }
    return extras;
  }

  /** The channel the push names ("ab_nc") if it exists, else the default channel, created once. */
  static String getOrCreateNotificationChannelId(Context context, Bundle notificationExtras) {
    String channelId = notificationExtras.getString(CHANNEL_KEY);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return channelId != null ? channelId : DEFAULT_CHANNEL_ID;
    }
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    if (channelId != null && manager.getNotificationChannel(channelId) != null) {
      return channelId;
    }
    if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
      manager.createNotificationChannel(new NotificationChannel(
          DEFAULT_CHANNEL_ID, "General", NotificationManager.IMPORTANCE_DEFAULT));
    }
    return DEFAULT_CHANNEL_ID;
  }

  /** A broadcast to this app carrying the push, with its "extra" entry as a Bundle. */
  static PendingIntent broadcastPendingIntent(Context context, String actionSuffix,
      Bundle notificationExtras, Bundle appboyExtras) {
    return PendingIntent.getBroadcast(context, getNotificationId(notificationExtras),
        appIntent(context, actionSuffix, notificationExtras, appboyExtras),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private static Intent appIntent(Context context, String actionSuffix, Bundle notificationExtras,
      Bundle appboyExtras) {
    Intent intent = new Intent(context.getPackageName() + actionSuffix).setPackage(context.getPackageName());
    if (notificationExtras != null) {
      intent.putExtras(notificationExtras);
    }
    if (appboyExtras != null) {
      intent.putExtra(EXTRAS_KEY, appboyExtras);
    }
    return intent;
  }
}
