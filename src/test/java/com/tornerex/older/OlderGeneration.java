package com.tornerex.older;

import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.Config;
import com.tornerex.domain.model.user.User;
import com.tornerex.domain.repository.UserManager;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.GsonUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The older generation's process-wide state, emptied before a test as a new process has it: the
 * REST client (built once, on the base URL of its first use), the assets and the user singletons.
 */
public class OlderGeneration extends ExternalResource {

  @Override
  protected void before() throws Throwable {
    for (String field : new String[] {"healthService", "secureService", "client"}) {
      set(TornerexRestApi.instance, TornerexRestApi.class, field, null);
    }
    set(null, com.tornerex.assets.AssetManager.class, "instance", null);
    set(null, com.tornerex.models.User.class, "instance", null);
    TornerexRestApi.instance.initialize(RuntimeEnvironment.getApplication());
  }

  /**
   * Makes the run a release build, whose variants are the backend's (a debug build forces its own);
   * the rule makes it a debug build again after the test.
   */
  public static void releaseBuild() throws ReflectiveOperationException {
    Config.setBuildType(null);
    set(null, com.tornerex.assets.AssetManager.class, "instance", null);
  }

  @Override
  protected void after() {
    Config.setBuildType("DEBUG");
  }

  /** Signs the seed user in as the program keeps a user (the user JSON the backend answers). */
  public static void signIn(Backend backend, String email) {
    JsonObject json = backend.server.getStore().findUserByEmail(email);
    UserManager.storeUser(GsonUtil.getGson().fromJson(json, User.class), true);
  }

  private static void set(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }
}
