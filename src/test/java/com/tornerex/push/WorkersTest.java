/*
 * Runs the app's WorkManager workers against the Backend rule's server and judges them by polling
 * WorkInfo. Before each test WorkManager's static instances are cleared by reflection and it is
 * initialised again with a single-thread executor, so each test gets its own WorkManager. run()
 * enqueues a one-time request and waits for a finished state. The retry test instead waits until
 * the work is back in ENQUEUED after one attempt. Effects are read from shared preferences and
 * from the list of requests the server saw.
 */
package com.tornerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonParser;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.api.workmanager.AssetsWorker;
import com.tornerex.api.workmanager.UserDataWorker;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.home.Home;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The background workers, run by WorkManager (nothing in the app enqueues them). */
@RunWith(TornerexTestRunner.class)
public class WorkersTest {
  @Rule public Backend backend = new Backend();

  @Before
  public void startWorkManager() throws Exception {
    // A process starts without a WorkManager; tests share one class loader.
    for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
      // Both static fields are nulled because WorkManager.initialize throws when an instance is
      // already set, which would otherwise hold one from an earlier test.
      Field f = Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, null);
    }
    // The single-thread executor runs the workers off the test thread one at a time, which is why
    // every outcome is polled with Backend.waitFor.
    WorkManager.initialize(app(), new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
  }

  @Test
  public void userDataWorkerReauthenticatesAndStoresTheUser() throws Exception {
    // With a stored user, the worker re-authenticates through POST users/authenticate.json. It
    // then writes the returned user as JSON into the user preference file.
    Home.signInDemoUser();

    assertEquals(WorkInfo.State.SUCCEEDED, run(UserDataWorker.class));

    assertTrue(backend.server.getStore().getRequests().contains("POST users/authenticate.json"));
    String stored = app().getSharedPreferences("com.tornerex.user_preference", Context.MODE_PRIVATE)
        .getString("com.tornerex.user.data", null);
    assertEquals("demo@shop.example", JsonParser.parseString(stored).getAsJsonObject().get("email").getAsString());
  }

  @Test
  public void userDataWorkerFailsWithoutAUser() throws Exception {
    // With no stored user the work ends FAILED, not back in ENQUEUED for a retry.
    assertEquals(WorkInfo.State.FAILED, run(UserDataWorker.class));
  }

  @Test
  public void assetsWorkerStoresTheAssetsForASignedInUser() throws Exception {
    Home.signInDemoUser();

    assertEquals(WorkInfo.State.SUCCEEDED, run(AssetsWorker.class));

    // The assets are stored as JSON under "assets"; a lastSavedTime above zero shows the save
    // stamped them.
    String stored = PreferenceManager.getDefaultSharedPreferences(app()).getString("assets", null);
    assertTrue(stored, JsonParser.parseString(stored).getAsJsonObject().get("lastSavedTime").getAsLong() > 0);
    assertTrue(backend.server.getStore().getRequests().contains("GET assets.json"));
  }

  @Test
  public void assetsWorkerRetriesWhenTheServerFails() throws Exception {
    Home.signInDemoUser();
    // A single 500 on assets.json makes the worker ask for a retry. The work then goes back to
    // ENQUEUED with a run attempt count of 1 instead of finishing.
    backend.server.failNext("assets.json", 500, "Server error");

    UUID id = enqueue(AssetsWorker.class);
    Backend.waitFor(() -> info(id) != null && info(id).getRunAttemptCount() == 1
        && info(id).getState() == WorkInfo.State.ENQUEUED);
  }

  // ---------------------------------------------------------------------------------------------

  private static UUID enqueue(Class<? extends ListenableWorker> worker) {
    // OneTimeWorkRequest.from uses the default constraints and backoff, so retried work waits in
    // ENQUEUED for its backoff delay.
    OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
    WorkManager.getInstance(app()).enqueue(request);
    return request.getId();
  }

  private static WorkInfo.State run(Class<? extends ListenableWorker> worker) {
    UUID id = enqueue(worker);
    // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so the wait ends on any terminal
    // state and the caller compares which one it was.
    Backend.waitFor(() -> info(id) != null && info(id).getState().isFinished());
    return info(id).getState();
  }

  private static WorkInfo info(UUID id) {
    // getWorkInfoById is asynchronous; the future is polled until done, so the get() below does
    // not block.
    ListenableFuture<WorkInfo> future = WorkManager.getInstance(app()).getWorkInfoById(id);
    Backend.waitFor(future::isDone);
    try {
      return future.get();
    } catch (Exception e) {
      // Any failure to read the info fails the test as an AssertionError.
      throw new AssertionError(e);
    }
  }

  private static Context app() {
    return RuntimeEnvironment.getApplication();
  }
}
