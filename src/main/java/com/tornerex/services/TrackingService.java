/*
 * Fires a tracking HTTP GET whose response content is never read. fetchUrl packs the URL into an
 * intent with the get action and starts the service, onHandleIntent checks the action and the URL,
 * and doHttpGet enqueues an asynchronous OkHttp call. Because the call is enqueued, onHandleIntent
 * returns before the request completes, and the outcome arrives on an OkHttp callback thread.
 * Results are only logged, and onResponse closes the response body on both success and error.
 */
package com.tornerex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tornerex.utils.Logger;

import java.io.IOException;

public class TrackingService extends IntentService {
     private static final String TAG = TrackingService.class.getSimpleName();
     /**
      * One client per service instance, reused by every request that instance handles.
      */
     private final OkHttpClient httpClient = new OkHttpClient();

     public TrackingService() {
          super("TrackingService");
     }

     public static void fetchUrl(Context context, String url) {
          final Intent intent = new Intent(context.getApplicationContext(), TrackingService.class);
          intent.setAction("com.tornerex.action.get");
          intent.putExtra("url", url);
          context.startService(intent);
     }

     @Override
     protected void onHandleIntent(Intent intent) {
          Logger.d("onHandleIntent");
          if (intent != null) {
               final String action = intent.getAction();
               if ("com.tornerex.action.get".equals(action)) {
                    final String urlText = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(urlText) && urlText.toLowerCase().startsWith("http://")) {
                         doHttpGet(urlText);
                    }
               }
          }
     }

     private void doHttpGet(String urlText) {
          Logger.d("doHttpGet urlText = " + urlText);
          final Request request = new Request.Builder().url(urlText).build();
          httpClient.newCall(request).enqueue(new Callback() {
               @Override
               public void onFailure(final Request request, final IOException e) {
                    // A failed request is only logged; it is not retried.
                    Logger.logError("doHttpGet(doHttpGetFailed to execute " + request, e);
               }

               @Override
               public void onResponse(final Response response) {
                    if (response.isSuccessful()) {
                         Logger.d("doHttpGet.onResponse response.isSuccessful = true");
                    } else {
                         Logger.e("doHttpGet.onResponse response.isSuccessful = false");
                    }
                    try {
                         // Closing the body releases the connection. This runs whether or not the
                         // response was successful.
                         response.body().close();
                    } catch (IOException e) {
                         Logger.logError("doHttpGet failed to close response body", e);
                    }
               }
          });
     }
}
