/*
 * Opens the lot details screen from an Intent whose extras are written under fixed string keys by
 * the static factories and read back by initActivity. The id-based factories carry the lot id,
 * title, catalog id, view source and payflow flag, while createSlotIntent carries a slot with its
 * channel, groups, currency and analytics properties. On a first creation only, initActivity adds
 * the slot fragment when a slot extra is present, otherwise the id-based fragment. Each lifecycle
 * override runs an Embrace SDK hook before or after the super call, and the string-id overloads
 * funnel into the id-based factory.
 */
package com.tornerex.features.lots;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.MenuItem;

import com.tornerex.R;
import com.tornerex.base.pubnub.PubNubBoundActivity;
import com.tornerex.models.lots.Lot;
import com.tornerex.models.slots.LotSlot;
import com.tornerex.utils.AnalyticsUtil;

import io.embrace.android.embracesdk.swazzle.callback.android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LotActivity extends PubNubBoundActivity {
    /**
     * Each lifecycle override compares this value with $_getClassId(); a subclass returning a
     * different id skips every Embrace hook and runs only the normal lifecycle.
     */
    static long classId = 4256846252L;
    private LotSlot slot;
    private long lotId;
    private String channel;
    private List<String> groups;
    private String currency;
    private String viewSource;
    private HashMap<String, Object> analyticsProperties;

    /**
     * The catalog id stays null and the payflow flag false, so the lot opens by its id alone.
     */
    public static Intent createIntent(Context context, long lotId, String lotTitle, String viewSource) {
        return createIntentWithOptions(context, lotId, lotTitle, null, viewSource, false);
    }

    public static Intent createIntentFromSource(Context context, long lotId, String lotTitle, String catalogId, String viewSource) {
        return createIntentWithOptions(context, lotId, lotTitle, catalogId, viewSource, false);
    }

    /**
     * The keys written here must match those read in initActivity, or the reads fall back to
     * defaults (0L for lot_id, null for strings); an invalid id is only logged and the Intent is
     * still returned.
     */
    public static Intent createIntentWithOptions(Context context, long lotId, String lotTitle, String catalogId, String viewSource, boolean comingFromPayflow) {
        Intent intent = new Intent(context, LotActivity.class);
        intent.putExtra("lot_id", lotId);
        intent.putExtra("lot_title", lotTitle);
        intent.putExtra("catalog_id", catalogId);
        intent.putExtra("view_source", viewSource);
        intent.putExtra("coming_from_payflow", comingFromPayflow);

        if (!Lot.hasValidId(lotId)) {
            AnalyticsUtil.logException(new IllegalStateException("Lot id shouldn't be null"));
        }
        return intent;
    }

    /**
     * No catalog id or title is written; the slot extra alone makes initActivity pick the slot
     * fragment, and groups are copied into an ArrayList because putStringArrayListExtra accepts
     * only that type.
     */
    public static Intent createSlotIntent(@NonNull Context context, @NonNull String channel, long lotId, @NonNull LotSlot slot, @NonNull List<String> groups, @NonNull String currency, @NonNull String viewSource, @Nullable HashMap<String, Object> analyticsProperties) {
        Intent intent = new Intent(context, LotActivity.class);
        intent.putExtra("slot", slot);
        intent.putExtra("lot_id", lotId);
        intent.putExtra("channel", channel);
        intent.putExtra("currency", currency);
        intent.putExtra("view_source", viewSource);
        intent.putExtra("coming_from_payflow", false);
        intent.putExtra("analytics_properties", analyticsProperties);
        intent.putStringArrayListExtra("groups", new ArrayList<>(groups));

        return intent;
    }

    /**
     * super.onCreate is called here because onCreate delegates to this method, and it must run
     * before setContentView and the fragment transaction.
     */
    private void initActivity(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lot);

        setupToolbar();

        Intent intent = getIntent();
        slot = intent.getParcelableExtra("slot");
        channel = intent.getStringExtra("channel");
        currency = intent.getStringExtra("currency");
        viewSource = intent.getStringExtra("view_source");
        groups = intent.getStringArrayListExtra("groups");

        String catalogId = intent.getStringExtra("catalog_id");
        // An Intent with no lot_id extra, as from a slot path that omits it, yields 0L here.
        lotId = intent.getLongExtra("lot_id", 0L);
        boolean comingFromPayflow = intent.getBooleanExtra("coming_from_payflow", false);
        // Unchecked cast of the serialized map; it is null when the extra was absent or null.
        analyticsProperties = (HashMap<String, Object>) intent.getSerializableExtra("analytics_properties");

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            LotDetailsFragment topLevelFragment = null;
            if (slot != null) {
                //If we have a slot, use the slot version of the fragment
                topLevelFragment = LotDetailsSlotFragment.newInstance(channel, groups, currency, slot, viewSource, analyticsProperties);
                // Once removed, any later read of this Intent, including after recreation, leaves
                // the slot field null.
                getIntent().removeExtra("slot");
            } else {
                topLevelFragment = LotDetailsFragment.newInstance(channel, lotId, catalogId, viewSource, comingFromPayflow);
            }

            if (topLevelFragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_lot_container, topLevelFragment).commit();
            } else {
                // Reached only if a newInstance factory returned null; the failure is logged and
                // the screen closed instead of showing an empty container.
                AnalyticsUtil.logException(new RuntimeException("Can't show lot details"));
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity, returning to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public long $_getClassId() {
        return classId;
    }

    // Embrace lifecycle hooks only run when this exact class is the running activity.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if ($_getClassId() != classId) {
            initActivity(savedInstanceState);
            return;
        }
        // The pre-create hook runs before initActivity, and so before super.onCreate and the
        // layout inflation.
        Activity._preOnCreate(this, savedInstanceState);
        initActivity(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if ($_getClassId() != classId) {
            super.onDestroy();
            return;
        }
        super.onDestroy();
        Activity._postOnDestroy(this);
    }

    @Override
    public void onResume() {
        if ($_getClassId() != classId) {
            super.onResume();
            return;
        }
        super.onResume();
        Activity._postOnResume(this);
    }

    @Override
    public void onStart() {
        if ($_getClassId() != classId) {
            super.onStart();
            return;
        }
        Activity._preOnStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if ($_getClassId() != classId) {
            super.onStop();
            return;
        }
        super.onStop();
        Activity._postOnStop(this);
    }

    /**
     * The older slots list's lot page: the older slot model has no place here, so the lot opens
     * as any lot does, by its id.
     */
    public static Intent createSlotIntent(Context context, String channel, com.tornerex.model.slot.Slot slot, com.tornerex.models.Lot lot, String lotId, String auctionId, String viewSource) {
        // Only lotId and the lot's title are used; Long.parseLong throws NumberFormatException on
        // a null or non-numeric id, so "42" becomes 42L but "" fails.
        return createIntent(context, Long.parseLong(lotId), lot == null ? null : lot.getTitle(), viewSource);
    }

    /**
     * The older screens' lot page by its id (auction id and image index have no place here).
     */
    public static Intent createIntent(Context context, String auctionId, String lotId, String lotTitle, String viewSource, int imageIndex, boolean fromSlot) {
        // Parses the string id as above and drops the other arguments; a non-numeric lotId throws
        // before any Intent is built.
        return createIntent(context, Long.parseLong(lotId), lotTitle, viewSource);
    }
}
