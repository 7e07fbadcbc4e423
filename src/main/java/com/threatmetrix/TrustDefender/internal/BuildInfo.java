/*
 * Holds fixed build constants; the JNI library name is derived from the version string.
 */
package com.threatmetrix.TrustDefender.internal;

final class BuildInfo {
    public final static String version = "5.2-34";
    public final static Integer numeric = 3;
    /**
     * Evaluates to "tdm-5.2-34-jni".
     */
    public final static String jniFilename = "tdm-" + version + "-jni";
}
