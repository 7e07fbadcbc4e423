// Stand-in for the Button merchant SDK (com.usebutton.merchant), which no registry serves: order
// attribution for a partner network. Plain: no Button link opens the app here, so there is no
// attribution token, and an order can't be reported to Button's servers.
package com.usebutton.merchant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ButtonMerchant {

    private ButtonMerchant() {
    }

    /** The attribution token of the Button link that opened the app; none here. */
    public static String getAttributionToken(Context context) {
        return null;
    }

    /** Reports the order; the listener hears, on the main thread, that it was not reported. */
    public static void trackOrder(Context context, Order order, UserActivityListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new IllegalStateException("Order " + order.getId() + " not reported: Button is not available")));
    }
}
