// Stand-in for the Braze (Appboy) SDK's notification factory interface, which no registry serves.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import com.appboy.configuration.AppboyConfigurationProvider;

public interface IAppboyNotificationFactory {
  /**
   * @param notificationExtras the whole push bundle
   * @param appboyExtras the push's custom key-value pairs (its "extra" entry)
   */
  Notification createNotification(AppboyConfigurationProvider appboyConfigurationProvider,
      Context context, Bundle notificationExtras, Bundle appboyExtras);
}
