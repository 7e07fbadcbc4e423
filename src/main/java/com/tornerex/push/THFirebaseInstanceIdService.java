/*
 * Whenever the token is refreshed, it fetches an FCM token for the sender ID kept in string
 * resources and passes that token to Appboy to register for push messages.
 */
package com.tornerex.push;

import com.appboy.Appboy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tornerex.R;
import com.tornerex.utils.AnalyticsUtil;

/**
 * Registers the current FCM token for Appboy push messages.
 */
public class THFirebaseInstanceIdService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		try {
			String token = FirebaseInstanceId.getInstance().getToken(getString(R.string.gcm_defaultSenderId), "FCM");
			Appboy.getInstance(getApplicationContext()).registerAppboyPushMessages(token);
		} catch (final Exception e) {
			// Any exception from fetching or registering is reported to analytics here and not
			// thrown further.
			AnalyticsUtil.reportException(e);
		}
	}
}
