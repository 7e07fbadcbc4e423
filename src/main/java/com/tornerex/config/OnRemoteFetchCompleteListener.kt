/*
 * Marker interface with no members, accepted by RemoteConfig.registerListener.
 */
package com.tornerex.config

interface OnRemoteFetchCompleteListener
