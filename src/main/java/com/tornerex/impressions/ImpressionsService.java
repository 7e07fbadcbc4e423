/*
 * Queues impressions through intents that the IntentService handles one at a time on its worker
 * thread. The add actions store rows in SQLite and send them once the stored count exceeds the
 * configured flush count. The send action reads all rows, posts them to the REST API and clears
 * the table. The static helpers start the service only when impression settings exist and the
 * flush count or exit flag allows it.
 */
package com.tornerex.impressions;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tornerex.Config;
import com.tornerex.assets.AssetManager;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.AnalyticsUtil;
import com.tornerex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsService extends IntentService {
  /**
   * Created by whichever handler runs first, then reused for later intents on the same instance.
   */
  private DatabseAdapter database;
  /**
   * Bound to the main looper, so anything posted to it runs on the UI thread and not on the worker
   * thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  private Runnable flushRunnable = new ImpressionsService$FlushRunnable(this);
  /**
   * Static, so once set it stays set for the rest of the process, across new service instances.
   */
  private static boolean flushErrorLogged = false;

  public ImpressionsService()
  {
    super("ImpressionsService");
  }

  public static void addImpression(Context context, ImpressionObject impressionObject)
  {
    // With no impression settings, or a flush count of zero or below, the impression is dropped
    // and the service is not started.
    if ((AssetManager.getInstance().getImpressions() != null) && (AssetManager.getInstance().getImpressions().getFlushCount() > 0)) {
      Intent intent = new Intent(context, ImpressionsService.class);
      intent.setAction("com.tornerex.impressions.action.ADD_IMPRESSION");
      intent.putExtra("com.tornerex.impressions.extra.IMPRESSION", impressionObject);
      context.startService(intent);
    }
  }

  public static void addImpressions(Context context, ArrayList<ImpressionObject> impressionObjectList)
  {
    if ((AssetManager.getInstance().getImpressions() != null) && (AssetManager.getInstance().getImpressions().getFlushCount() > 0)) {
      Intent intent = new Intent(context, ImpressionsService.class);
      intent.setAction("com.tornerex.impressions.action.ADD_IMPRESSIONS");
      intent.putParcelableArrayListExtra("com.tornerex.impressions.extra.IMPRESSIONS", impressionObjectList);
      context.startService(intent);
    }
  }

  public static void flushOnExit(Context context) {
    // Starts a send only when the settings enable flushing on exit.
    if ((AssetManager.getInstance().getImpressions() != null) && (AssetManager.getInstance().getImpressions().isFlushOnExit())) {
      Intent intent = new Intent(context, ImpressionsService.class);
      intent.setAction("com.tornerex.impressions.action.SEND_DATA");
      context.startService(intent);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Actions other than these three are ignored.
    if (intent != null)
      switch (intent.getAction()) {
      case "com.tornerex.impressions.action.ADD_IMPRESSION":
        storeImpression((ImpressionObject)intent.getParcelableExtra("com.tornerex.impressions.extra.IMPRESSION"));
        break;
      case "com.tornerex.impressions.action.ADD_IMPRESSIONS":
        storeImpressions(intent.getParcelableArrayListExtra("com.tornerex.impressions.extra.IMPRESSIONS"));
        break;
      case "com.tornerex.impressions.action.SEND_DATA":
        sendImpressions();
      }
  }

  private void storeImpressions(List<ImpressionObject> impressionObjectList)
  {
    if (this.database == null) {
      this.database = new DatabseAdapter(this);
    }

    int impressionSize = this.database.insertAll(impressionObjectList);

    Logger.d("Current impression count - " + impressionSize);

    try
    {
      // Exceptions from this check or from the send are logged here and not rethrown, so even a
      // debug rethrow from sendImpressions stops here.
      if (impressionSize > AssetManager.getInstance().getImpressions().getFlushCount()) {
        sendImpressions();
        return;
      }
    }
    catch (Exception e) {
      AnalyticsUtil.logException(e);
    }
  }

  private void storeImpression(ImpressionObject impressionObject) {
    if (this.database == null) {
      this.database = new DatabseAdapter(this);
    }

    Logger.d(impressionObject.toString());

    int impressionSize = this.database.insert(impressionObject);

    // With a flush count of 50, for example, the 51st stored row triggers a send; a failed insert
    // returns -1 and never does.
    if (impressionSize > AssetManager.getInstance().getImpressions().getFlushCount())
      sendImpressions();
  }

  /**
   * Package-private so ImpressionsService$FlushRunnable can trigger a send.
   */
  final void sendImpressions()
  {
    if (this.database == null) {
      this.database = new DatabseAdapter(this);
    }

    List impressionObjects = null;
    try {
      Logger.d("Sending impression data");

      impressionObjects = new ArrayList();

      this.database.readAll(impressionObjects);

      Logger.d("Sending impression count - " + impressionObjects.size());
      if (impressionObjects.size() > 0)
        TornerexRestApi.instance.postImpressions(impressionObjects);
      // Rows are cleared only after the post went through. If it fails, they stay for the next send.
      this.database.clear();
    }
    catch (Exception e) {
      // In debug builds the exception goes to the caller. storeImpressions catches it, but other
      // callers let it out.
      if (Config.isDebug()) {
        throw e;
      }

      // Report only the first failure
      if (!flushErrorLogged) {
        AnalyticsUtil.logException(e);
      }
      flushErrorLogged = true;
    }
  }
}
