/*
 * Callbacks a selector loop invokes on a key's attachment for each ready operation.
 */
package com.velsarex.VelsaRexSDK.localProxy;

import java.nio.channels.SelectionKey;

// top level selector dispatch
interface SelectionKeyDelegate {
    void onRead(SelectionKey key);
    void onWrite(SelectionKey key);
    void onConnect(SelectionKey key);
    void onAccept(SelectionKey key);
}
