package com.velsarex.VelsaRexSDK.Utils;

import com.velsarex.VelsaRexSDK.TPSDKEventHandler;

import java.util.List;

public class TPSdkEventDispatcher {
    public static void dispatch(final long id, final int e, final List<TPSDKEventHandler> listeners) {
        // Handlers run in order on the caller's thread; an exception stops later ones.
        for(TPSDKEventHandler h : listeners) h.onEvent(id, e);
    }
}
