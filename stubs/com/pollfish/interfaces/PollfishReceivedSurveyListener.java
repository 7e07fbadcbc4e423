// Stand-in for the Pollfish SDK's survey-received callback, which no registry serves.
package com.pollfish.interfaces;

import com.pollfish.classes.SurveyInfo;

public interface PollfishReceivedSurveyListener {
  /** surveyInfo is null in offerwall mode. */
  void onPollfishSurveyReceived(SurveyInfo surveyInfo);
}
