/*
 * Passes one id and event to each listener's onEvent in list order on the calling thread.
 */
package com.velsarex.VelsaRexSDK.Utils;

import com.velsarex.VelsaRexSDK.TPSDKEventHandler;

import java.util.List;

public class TPSdkEventDispatcher {
    public static void dispatch(final long id, final int event, final List<TPSDKEventHandler> listeners) {
        for(TPSDKEventHandler handler : listeners) handler.onEvent(id, event);
    }
}
