/*
 * Runs after a successful sign-in. On a background thread it fetches the assets JSON, caches its
 * string form in shared preferences and loads it into AssetManager. Back on the main thread it
 * dismisses the progress dialog and advances onboarding.
 */
package com.tornerex.activities;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.tornerex.assets.AssetManager;
import com.tornerex.network.TornerexRestApi;
import com.tornerex.utils.SharedPreferencesUtil;

class OnboardingActivity$SinginSuccessTask extends AsyncTask<Void, Void, Void> {
  final OnboardingActivity activity;
  
   OnboardingActivity$SinginSuccessTask(OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
protected Void doInBackground(Void... voids) {
    JsonObject assetsJson = TornerexRestApi.instance.getAssets();
    SharedPreferencesUtil.INSTANCE.setAssets(assetsJson.toString());
    AssetManager.getInstance().load(assetsJson);

    return null;
  }

  @Override
protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);

    activity.dismissProgressDialog();
    activity.onSkip();
  }
}
