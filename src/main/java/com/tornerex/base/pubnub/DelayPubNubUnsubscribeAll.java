/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.tornerex.base.pubnub;

public class DelayPubNubUnsubscribeAll {
}
