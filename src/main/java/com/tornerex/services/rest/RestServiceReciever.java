/*
 * Receives RestService result broadcasts and copies the uuid, action, success flag and parcelable
 * values out of the intent. It passes them to handleResponse on a new RestServiceManager. Any
 * exception is reported to analytics instead of escaping onReceive.
 */
package com.tornerex.services.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.tornerex.utils.AnalyticsUtil;

public class RestServiceReciever extends BroadcastReceiver {

     /**
      * The action of RestService's result broadcasts.
      */
     public static final String ACTION = "com.tornerex.services.rest.RESULT";

     @Override
     public void onReceive(Context context, Intent intent) {
          try {
               String uuid = intent.getStringExtra("uuid");
               String action = intent.getStringExtra("action");
               // A missing success extra counts as success, because the default is true.
               boolean success = intent.getBooleanExtra("success", true);
               Parcelable values = intent.getParcelableExtra("values");
               RestServiceManager manager = new RestServiceManager(context);

               manager.handleResponse(uuid, action, success, values);
          } catch (Exception e) {
               AnalyticsUtil.logException(e);
          }
     }
}
