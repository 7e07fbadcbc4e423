package com.tornerex.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.tornerex.Backend;
import com.tornerex.TornerexTestRunner;
import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.services.rest.objects.ErrorResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;

import java.util.List;

import retrofit.RetrofitError;

/** The older REST client (Retrofit 1) against the backend stand-in. */
@RunWith(TornerexTestRunner.class)
public class OlderRestClientTest {
  public final Backend backend = new Backend();
  @Rule public final RuleChain rules = RuleChain.outerRule(backend).around(new OlderGeneration());

  @Test
  public void theOlderClientsCallsReachTheirEndpoints() {
    OlderGeneration.signIn(backend, "demo@shop.example");

    Lot lot = TornerexRestApi.instance.getLot("101", "slots");
    TornerexRestApi.instance.postBid("101", "120.00", true, "US");

    assertEquals("101", lot.getId());
    assertEquals("Canvas Weekender Bag", lot.getTitle());
    List<String> requests = backend.server.getStore().getRequests();
    assertTrue(requests.toString(), requests.contains("GET lots/101.json?source=slots"));
    List<JsonObject> bids = backend.server.getStore().getRecords("bids");
    assertEquals(1, bids.size());
    assertEquals("u-1001", bids.get(0).get("user_id").getAsString());
    assertEquals(12000, bids.get(0).get("amount_local").getAsLong());
    assertEquals("US", bids.get(0).get("country").getAsString());
  }

  @Test
  public void anErrorAnswerComesBackWithItsStatus() {
    try {
      TornerexRestApi.instance.getLot("999999", "slots");
      fail("no error");
    } catch (RetrofitError e) {
      assertEquals(Integer.valueOf(404), new ErrorResponse(e).getHttpStatus());
    }
  }
}
