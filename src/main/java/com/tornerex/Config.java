/*
 * Holds process-wide build settings as static state: the build type starts as DEBUG and the flavor
 * as "google", both set in the static initializer. setBuildType changes the build type from a
 * string, and the is... predicates compare the current values. The flavor is assigned only in that
 * initializer, so the flavor checks see "google" unless the field is changed some other way.
 */
package com.tornerex;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class Config {

    private static BuildType currentBuildType;
    private static String flavor;

    static {
        currentBuildType = BuildType.DEBUG;
        flavor = "google";
    }

    /**
     * Matching is case-sensitive. A null or empty string selects RELEASE. Any other unknown string
     * leaves the current value alone, so "release" or "Debug" keeps whatever was set before.
     */
    public static void setBuildType(String buildType) {
        if ("DEBUG".equals(buildType)) {
            currentBuildType = BuildType.DEBUG;
        } else if ("STAGE".equals(buildType)) {
            currentBuildType = BuildType.STAGE;
        } else if ("QA".equals(buildType)) {
            currentBuildType = BuildType.QA;
        } else if ("BETA".equals(buildType)) {
            currentBuildType = BuildType.BETA;
        } else if (TextUtils.isEmpty(buildType)) {
            currentBuildType = BuildType.RELEASE;
        }
    }

    public static BuildType getBuildType() {
        return currentBuildType;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static boolean isDebug() {
        return currentBuildType == BuildType.DEBUG;
    }

    public static boolean isStage() {
        return currentBuildType == BuildType.STAGE;
    }

    public static boolean isQa() {
        return currentBuildType == BuildType.QA;
    }

    public static boolean isBeta() {
        return currentBuildType == BuildType.BETA;
    }

    public static boolean isRelease() {
        return currentBuildType == BuildType.RELEASE;
    }

    public static boolean isDebugOrStage() {
        return isDebug() || isStage();
    }

    public static boolean isBetaOrRelease() {
        return isBeta() || isRelease();
    }

    /**
     * True for DEBUG, STAGE or QA builds, or when the package name matches "com.tornerex.develop"
     * ignoring case, whatever the build type.
     */
    public static boolean isDevelopBuild(Context context) {
        String packageName = context.getPackageName();
        return isDebugStageOrQa() || packageName.equalsIgnoreCase("com.tornerex.develop");
    }

    public static boolean isDebugStageOrQa() {
        return isDebugOrStage() || isQa();
    }

    public static boolean isGoogleFlavor() {
        return flavor.equals("google");
    }

    public static boolean isAmazonFlavor() {
        return flavor.equals("amazon");
    }

    public static boolean isAutomationFlavor() {
        return flavor.equals("automation");
    }

    /**
     * Because of &&, the model is checked for a "KF" prefix only when the manufacturer is exactly
     * "Amazon".
     */
    public static boolean isKindleFire() {
        return "Amazon".equals(Build.MANUFACTURER) && Build.MODEL.substring(0, 2).equals("KF");
    }

    public enum BuildType {
        DEBUG, STAGE, QA, BETA, RELEASE
    }
}
