// Stand-in for React Native 0.61 (com.facebook.react), which no registry serves for the JVM.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map passed between JavaScript and native code. Numbers are doubles, as in JavaScript. A
 * missing key reads as null (getString, getMap) or ReadableType.Null; getDouble, getInt and
 * getBoolean throw for it.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    String getString(String name);

    double getDouble(String name);

    int getInt(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    /** A copy with nested maps as HashMaps, arrays as ArrayLists and numbers as Doubles. */
    HashMap<String, Object> toHashMap();
}
