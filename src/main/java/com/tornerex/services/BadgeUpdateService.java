/*
 * Refreshes the badge count on the IntentService worker thread. startUpdate queues an intent,
 * onHandleIntent calls updateBadgeCount, and only for a logged-in user is the count fetched from
 * the REST API and handed to UpdateBadgeCountReceiver.sendBadgeCount. A RetrofitError is logged
 * instead of thrown, so a failed request sends no badge count.
 */
package com.tornerex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.receivers.UpdateBadgeCountReceiver;
import com.tornerex.services.rest.objects.ErrorResponse;
import com.tornerex.utils.LoggedInUtils;
import com.tornerex.utils.Logger;

import retrofit.RetrofitError;

public class BadgeUpdateService extends IntentService {
     public BadgeUpdateService() {
          super("BadgeUpdateService");
     }

     public static void startUpdate(Context context) {
          context.startService(new Intent(context, BadgeUpdateService.class));
     }

     @Override
     protected void onHandleIntent(Intent intent) {
          updateBadgeCount();
     }

     private void updateBadgeCount() {
          try {
               if (LoggedInUtils.isLoggedIn()) {
                    JsonElement badgeCountElement = TornerexRestApi.instance.getBadgeCount();

                    // the count is read only when the response is a JsonArray, otherwise it stays 0
                    int badgeCount = 0;
                    if (badgeCountElement.isJsonArray()) {
                         // The count is the number of array elements; e.g. a response array of 3
                         // items sends 3.
                         badgeCount = ((JsonArray) badgeCountElement).size();
                    }
                    UpdateBadgeCountReceiver.sendBadgeCount(getApplicationContext(), badgeCount);
               } else {
                    Logger.d("Cancel update badge user logged out");
               }
          } catch (RetrofitError e) {
               // Only RetrofitError is caught here; the error is wrapped in ErrorResponse purely
               // to log it.
               Logger.d(new ErrorResponse(e).toString());
          }
     }
}
