// Stand-in for the Pollfish survey SDK, which no registry serves: keeps the parameters it is started
// with; there is no survey server, so no survey is ever received and show() has nothing to show.
package com.pollfish.main;

import android.app.Activity;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;

public class PollFish {
  private static volatile ParamsBuilder sParams;

  public static void initWith(Activity activity, ParamsBuilder params) {
    sParams = params;
  }

  /** Shows the received survey; none is ever received in the stand-in. */
  public static void show() {}

  public static class ParamsBuilder {
    private final String mApiKey;
    private PollfishReceivedSurveyListener mReceivedSurveyListener;
    private boolean mReleaseMode;
    private boolean mOfferWallMode;
    private boolean mRewardMode;
    private UserProperties mUserProperties;
    private String mRequestUUID;

    public ParamsBuilder(String apiKey) {
      mApiKey = apiKey;
    }

    public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
      mReceivedSurveyListener = listener;
      return this;
    }

    public ParamsBuilder releaseMode(boolean releaseMode) {
      mReleaseMode = releaseMode;
      return this;
    }

    public ParamsBuilder offerWallMode(boolean offerWallMode) {
      mOfferWallMode = offerWallMode;
      return this;
    }

    public ParamsBuilder userProperties(UserProperties userProperties) {
      mUserProperties = userProperties;
      return this;
    }

    public ParamsBuilder rewardMode(boolean rewardMode) {
      mRewardMode = rewardMode;
      return this;
    }

    public ParamsBuilder requestUUID(String requestUUID) {
      mRequestUUID = requestUUID;
      return this;
    }

    public ParamsBuilder build() {
      return this;
    }
  }
}
