/*
 * Empty subclass of the Firebase messaging service, so every callback keeps its inherited
 * behavior.
 */
package com.tornerex.push;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMService extends FirebaseMessagingService {

}
