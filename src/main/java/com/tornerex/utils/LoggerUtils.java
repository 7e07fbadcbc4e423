/*
 * Formats two or four ints as a parenthesized, comma-separated tuple for log messages; for
 * example, formatPair(3, 7) gives (3, 7).
 */
package com.tornerex.utils;

public class LoggerUtils {

    public static String formatQuad(int t1, int t2, int t3, int t4) {
        return new StringBuffer().append("(").append(t1).append(", ").append(t2).append(", ").append(t3).append(", ").append(t4).append(")").toString();
    }

    public static String formatPair(int t1, int t2) {
        return new StringBuffer().append("(").append(t1).append(", ").append(t2).append(")").toString();
    }

}
