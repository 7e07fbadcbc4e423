/*
 * Bound service that holds PubNub channel subscriptions and rebroadcasts incoming messages inside
 * the app as MESSAGE_ACTION intents. Clients bind and call Binder.subscribe. The shared static
 * Pubnub client passes messages to pubnubCallback, which turns a JSON object into either a
 * PubNubMessage (when it has a controller key) or a single Slot, and turns a JSON array into one
 * broadcast per Slot, skipping slots restricted for the user. A pause broadcast schedules a
 * five-second check that drops all channels if the app has left the foreground, and a connectivity
 * change resubscribes. onDestroy cancels the check, unsubscribes and unregisters both receivers.
 */
package com.tornerex.services.pubnub;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubException;
import com.tornerex.THApplication;
import com.tornerex.impressions.ImpressionsService;
import com.tornerex.model.slot.Slot;
import com.tornerex.pubnub.PubNubMessage;
import com.tornerex.receivers.PauseReceiver;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.DeviceUtil;
import com.tornerex.utils.GsonUtil;
import com.tornerex.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

public class PubNubService extends Service {

     public static final String CLASS_NAME = PubNubService.class.getName();

     public static final String MESSAGE_ACTION = CLASS_NAME + ".pubnub_message";
     public static final String EXTRA_SLOT = CLASS_NAME + ".extra.slot";
     public static final String EXTRA_SLOTS = CLASS_NAME + ".extra.slots";
     public static final String EXTRA_AUCTION_ID = CLASS_NAME + ".extra.auction_id";
     public static final String EXTRA_PUBNUB_MESSAGE = CLASS_NAME + ".extra.pubnub_message";

     /**
      * Static, so the client and its subscriptions are shared by every instance of the service and
      * outlive a single onCreate/onDestroy cycle.
      */
     static Pubnub pubnub;
     static Type slotListType;
     static {
          // This setup runs once per process when the class loads, so every service instance uses
          // these client settings.
          pubnub = new Pubnub(null, "YOUR_PUBNUB_SUBSCRIBE_KEY", false);
          pubnub.setMaxRetries(1);
          pubnub.setRetryInterval(2000);
          pubnub.setSubscribeTimeout(10000);
          pubnub.setResumeOnReconnect(false);
          // The TypeToken carries the generic List<Slot> type that Gson needs to parse an array,
          // since a plain class literal loses the element type to erasure.
          slotListType = new TypeToken<List<Slot>>() {}.getType();
     }

     /**
      * Bound to the main looper, so checkRunnable runs on the UI thread.
      */
     private Handler handler = new Handler(Looper.getMainLooper());
     private IBinder binder;

     // drops all subscriptions once the app is no longer in the foreground
     private Runnable checkRunnable = new Runnable() {
          @Override
          public void run() {
               if (!DeviceUtil.isAppInForeground()) {
                    unsubscribeAll();
               }
          }
     };

     private Callback pubnubCallback = new Callback() {
          @Override
          public void successCallback(String channel, Object message) {
               try {
                    JSONArray slotsJsonArray = null;
                    JSONObject slotJsonObject = null;
                    if (message instanceof JSONArray) {
                         slotsJsonArray = (JSONArray) message;
                    } else {
                         slotJsonObject = (JSONObject) message;
                    }

                    if (slotJsonObject != null) {
                         Intent intent = new Intent(PubNubService.MESSAGE_ACTION);

                         // Objects with a controller key become a PubNubMessage, with its room id
                         // sent as the auction id; every other object is parsed as a Slot.
                         if (slotJsonObject.has("controller")) {
                              PubNubMessage pubNubMessage = new PubNubMessage(channel, slotJsonObject);
                              intent.putExtra(PubNubService.EXTRA_AUCTION_ID, pubNubMessage.getRoomId());
                              intent.putExtra(PubNubService.EXTRA_PUBNUB_MESSAGE, pubNubMessage);
                         } else {
                              Slot slot = GsonUtil.fromJson(slotJsonObject.toString(), Slot.class);
                              if (slot.isRestrictedForUser()) {
                                   // A restricted slot returns before the broadcast, so nothing is
                                   // sent for this message.
                                   return;
                              }
                              intent.putExtra(PubNubService.EXTRA_SLOT, slot);

                         }
                         // LocalBroadcastManager delivers the intent only within this app's
                         // process.
                         LocalBroadcastManager.getInstance(PubNubService.this.getApplicationContext()).sendBroadcast(intent);

                    } else if (slotsJsonArray != null) {
                         List<Slot> slots = GsonUtil.getGson().fromJson(slotsJsonArray.toString(), slotListType);

                         // Each unrestricted slot gets its own broadcast; e.g. an array of three
                         // slots with one restricted yields two intents.
                         for (Slot slot : slots) {
                              if (slot.isRestrictedForUser()) {
                                   continue;
                              }

                              Intent intent = new Intent(PubNubService.MESSAGE_ACTION);
                              intent.putExtra(PubNubService.EXTRA_SLOT, slot);

                              LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                         }

                    } else {
                         // Reached only when message is null: the cast above then leaves both
                         // variables null.
                         AnalyticsUtil.logException(new RuntimeException("Unknown PubNub msg"));
                    }
               } catch (JSONException e) {
                    AnalyticsUtil.logException(e);
               }
          }

          @Override
          public void connectCallback(String channel, Object message) {
               Logger.d("PUBNUB - connected Channel: " + channel
                       + " -- Message: " + message);
          }

          @Override
          public void disconnectCallback(String channel, Object message) {
               Logger.d("PUBNUB - disconnected Channel: " + channel
                       + " -- Message: " + message);
          }
     };

     private PauseReceiver pauseReceiver = new PauseReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
               // A pause does not unsubscribe at once; it only schedules the foreground check.
               scheduleCheck();
          }
     };

     // on a connectivity change, acts only while channels are subscribed
     private BroadcastReceiver connectivityReceiver = new PauseReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
               // Reconnects only while at least one channel is subscribed, so nothing happens
               // after unsubscribeAll.
               if (pubnub.getSubscribedChannelsArray().length > 0) {
                    pubnub.disconnectAndResubscribe();
               }
          }
     };

     @Override
     public void onCreate() {
          super.onCreate();
          // A new binder per service instance, pointing at this instance; onDestroy clears it.
          binder = new Binder(this);
          Logger.d("Creating - current subscriptions: " + pubnub.getCurrentlySubscribedChannelNames());

          String androidId = android.provider.Settings.Secure.getString(this.getContentResolver(),
                  android.provider.Settings.Secure.ANDROID_ID);

          // When present, ANDROID_ID becomes the PubNub UUID; otherwise the client keeps the UUID
          // it already has.
          if (!TextUtils.isEmpty(androidId)) {
               pubnub.setUUID(androidId);
          }

          PauseReceiver.register(this, pauseReceiver);
          registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
     }

     @Override
     public IBinder onBind(Intent intent) {
          return binder;
     }

     @Override
     public void onDestroy() {
          Logger.d("Destroying - current subscriptions: " + pubnub.getCurrentlySubscribedChannelNames());
          // The pending check is removed first, so a delayed check cannot run after the service is
          // gone.
          handler.removeCallbacks(checkRunnable);
          unsubscribeAll();
          PauseReceiver.unregister(this, pauseReceiver);
          unregisterReceiver(connectivityReceiver);
          super.onDestroy();
          binder = null;
     }

     final void subscribe(String channel) throws PubnubException {
          Logger.d("subscribe = " + channel);
          // A channel already present in pubnub.getCurrentlySubscribedChannelNames() is skipped, so repeated subscribe calls do not
          // attach the callback twice.
          if (!pubnub.getCurrentlySubscribedChannelNames().contains(channel)) {
               pubnub.subscribe(channel, pubnubCallback);
          }
     }

     final void unsubscribeAll() {
          Logger.d("unsubscribe all = " + pubnub.getCurrentlySubscribedChannelNames());
          pubnub.unsubscribeAll();
          // Every unsubscribe-all also flushes impressions through ImpressionsService with the
          // application context.
          ImpressionsService.flushOnExit(THApplication.getAppContext());
     }

     final void scheduleCheck() {
          // Each call posts another check 5000 ms later without removing earlier posts, so several
          // pauses queue several checks.
          handler.postDelayed(checkRunnable, 5000);
     }

     /**
      * Handed to bound clients; it exposes only subscribe and forwards it to the service instance
      * given at construction.
      */
     public static class Binder extends android.os.Binder {
          private PubNubService service;

          public Binder(PubNubService service) {
               this.service = service;
          }

          public void subscribe(String channel) throws PubnubException {
               service.subscribe(channel);
          }
     }

     public interface PubNubReceiver {
          void onReceive(Context context, Intent intent);
     }
}
