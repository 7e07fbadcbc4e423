// Stand-in for the Pollfish SDK's survey description, which no registry serves.
package com.pollfish.classes;

public class SurveyInfo {
  private final int mSurveyCPA;
  private final int mSurveyIR;
  private final int mSurveyLOI;
  private final String mSurveyClass;
  private final String mRewardName;
  private final int mRewardValue;

  public SurveyInfo(int surveyCPA, int surveyIR, int surveyLOI, String surveyClass,
      String rewardName, int rewardValue) {
    mSurveyCPA = surveyCPA;
    mSurveyIR = surveyIR;
    mSurveyLOI = surveyLOI;
    mSurveyClass = surveyClass;
    mRewardName = rewardName;
    mRewardValue = rewardValue;
  }

  public int getSurveyCPA() { return mSurveyCPA; }
  public int getSurveyIR() { return mSurveyIR; }
  public int getSurveyLOI() { return mSurveyLOI; }
  public String getSurveyClass() { return mSurveyClass; }
  public String getRewardName() { return mRewardName; }
  public int getRewardValue() { return mRewardValue; }
}
