/*
 * Turns a state code into its name using two-way maps that are loaded on demand from paired
 * string-array resources. A name and the code at the same index belong together. lookupState fills
 * the state maps on its first call, then reads from the code-to-name map.
 */
package com.tornerex.utils;

import android.content.Context;
import androidx.annotation.ArrayRes;

import com.tornerex.R;

import java.util.HashMap;
import java.util.Map;

public class StateUtil {

    private static final Map<String, String> stateNameToCode = new HashMap<>(75);
    private static final Map<String, String> stateCodeToName = new HashMap<>(75);
    private static final Map<String, String> provinceNameToCode = new HashMap<>(15);
    private static final Map<String, String> provinceCodeToName = new HashMap<>(15);
    private static final Map<String, String> territoryNameToCode = new HashMap<>(10);
    private static final Map<String, String> territoryCodeToName = new HashMap<>(10);

    private static void populateMaps(Context context, Map<String, String> nameToCode, Map<String, String> codeToName, @ArrayRes int namesRes, @ArrayRes int codesRes) {
        // Returns without reading resources once either map has entries, so each pair of maps is
        // loaded at most once.
        if (!nameToCode.isEmpty() || !codeToName.isEmpty()) {
            return;
        }

        String[] names = context.getResources().getStringArray(namesRes);
        String[] codes = context.getResources().getStringArray(codesRes);

        if (names.length != codes.length) {
            String namesName = context.getResources().getResourceEntryName(namesRes);
            String codesName = context.getResources().getResourceEntryName(codesRes);
            // Arrays of different lengths throw an exception that names both resource entries.
            throw new RuntimeException("String arrays '" + namesName + "' and '" + codesName + "' must be the same size");
        }

        for (int i = 0, length = names.length; i < length; i++) {
            String name = names[i];
            String code = codes[i];

            // When a name or a code repeats, the pair at the later index overwrites the earlier
            // one.
            nameToCode.put(name, code);
            codeToName.put(code, name);
        }
    }

    public static void populateStateMaps(Context context) {
        populateMaps(context, stateNameToCode, stateCodeToName, R.array.states, R.array.state_codes);
    }

    public static String lookupState(Context context, String code) {
        populateStateMaps(context);
        // An unknown code returns null.
        return stateCodeToName.get(code);
    }
}
