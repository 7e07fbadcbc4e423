/*
 * Gives EventBus a prebuilt table of the event-receiving methods on each listed activity or
 * fragment, so it need not scan those classes by reflection. The static block fills a map keyed by
 * subscriber class once, when the class loads, and getSubscriberInfo answers EventBus's lookups
 * from it. Each entry names a method and the event type it takes, plus a thread mode where
 * delivery must happen on the main thread.
 */
package com.tornerex.eventbus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class TornerexBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Without a ThreadMode this entry gets EventBus's default POSTING mode, so demoSubscribe
        // runs on whichever thread posts the String.
        putIndex(new SimpleSubscriberInfo(com.tornerex.fragments.BaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("demoSubscribe", String.class),
        }));

        // List.class matches any posted List whatever its element type, since generics are erased;
        // the List subscribers in ManageAddressesFragment and PaymentFlowActivity are the same, so
        // one posted list can reach all three while they are registered.
        putIndex(new SimpleSubscriberInfo(com.tornerex.payflow.MailingAddressFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpdateMailingAddress", com.tornerex.payflow.model.MailingAddress.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddMailingAddress", List.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.tornerex.activities.BaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onErrorResponse", com.tornerex.services.rest.objects.ErrorResponse.class, ThreadMode.MAIN),
        }));

        // Names and event types must match methods declared on the subscriber, because EventBus
        // resolves each entry by that pair; renaming onLotCached or changing its parameter without
        // updating this line breaks registration.
        putIndex(new SimpleSubscriberInfo(com.tornerex.fragments.SlotsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLotCached", com.tornerex.models.Lot.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("processSuccessfulGetSlotsGroups", com.tornerex.model.slot.SlotsGroups.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.tornerex.fragments.LotsCatalogGridFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchResult", com.tornerex.models.SearchResultV2.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onError", com.tornerex.services.rest.objects.ErrorResponse.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.tornerex.payflow.AddCreditCardActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNewPaymentMethod", com.tornerex.payflow.model.PaymentMethod.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.tornerex.payflow.ManageAddressesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onError", com.tornerex.services.rest.objects.ErrorResponse.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMailingAddress", List.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.tornerex.payflow.PaymentFlowActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentSummary", com.tornerex.payflow.model.PaymentSummary.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaymentCompleted", com.tornerex.payflow.model.CompletedPaymentSummary.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMaskedWalletMailingAddressAdded", com.tornerex.payflow.model.MaskedWalletMailingAddress.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMailingAddressAdded", List.class, ThreadMode.MAIN),
        }));

    }

    /**
     * A class listed twice keeps only its last entry, because map put replaces the earlier value.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any unlisted class, which makes EventBus find that class's subscriber
        // methods itself.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
