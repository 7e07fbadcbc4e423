/*
 * Handles an incoming push broadcast in one of two ways. In test mode the push extras are
 * broadcast again inside the app under the push handler's action, and no activity is started.
 * Otherwise the splash screen starts in a new, cleared task, with the extras attached as
 * "push_bundle". When no user is logged in, the original intent is also wrapped in a parcelable
 * holder and posted as a sticky EventBus event, so subscribers that register later still receive
 * it.
 */
package com.tornerex.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tornerex.domain.repository.UserManager;
import com.tornerex.features.splash.SplashActivity;
import com.tornerex.push.PushNotificationHandler;
import com.tornerex.utils.DeviceUtil;

import org.greenrobot.eventbus.EventBus;

public class PushTestReceiver extends BroadcastReceiver {
	private void forwardPushBundle(final Context context, final Bundle bundle) {
		final Intent pushBundleIntent = new Intent(PushNotificationHandler.PUSH_ACTION);
		pushBundleIntent.putExtra("push_bundle", bundle);
		// Receivers get the bundle under the same "push_bundle" key that the splash intent uses.
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(pushBundleIntent);
	}

	@Override
	public void onReceive(final Context context, final Intent pushIntent) {
		if (DeviceUtil.isTestMode()) {
			// Forward the bundle directly instead of launching the app.
			forwardPushBundle(context, pushIntent.getExtras());
		} else {
			final Intent intent = new Intent();

			PushTestData data = new PushTestData(pushIntent);
			intent.setClass(context, SplashActivity.class);
			intent.setComponent(new ComponentName(context, SplashActivity.class));
			intent.putExtra("push_bundle", pushIntent.getExtras());
			// NEW_TASK is needed to start an activity from a receiver. CLEAR_TASK finishes any
			// activities already in that task, so the splash screen becomes its root, and
			// EXCLUDE_FROM_RECENTS keeps the task out of the recent apps list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

			if (!UserManager.isLoggedIn()) {
				// EventBus keeps a sticky post for subscribers that register after this call, and
				// the activity starting next is one of those.
				EventBus.getDefault().postSticky(data);
			}

			context.startActivity(intent);
		}
	}

	/**
	 * Parcelable wrapper around the original push intent. It writes only that intent, and the
	 * parcel constructor reads it back with Intent's class loader.
	 */
	public static class PushTestData implements Parcelable {
		public static final Creator<PushTestData> CREATOR = new Creator<PushTestData>() {
			@Override
			public PushTestData createFromParcel(final Parcel source) {
				return new PushTestData(source);
			}

			@Override
			public PushTestData[] newArray(final int size) {
				return new PushTestData[size];
			}
		};

		private final Intent intent;

		public PushTestData(final Intent intent) {
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int parcelableFlags) {
			dest.writeParcelable(intent, parcelableFlags);
		}

		PushTestData(final Parcel source) {
			this.intent = source.readParcelable(Intent.class.getClassLoader());
		}
	}
}
