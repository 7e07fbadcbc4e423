// Stand-in for the xtreme commons library, which no registry serves: its empty-string check,
// handed on to Android's TextUtils.
package com.xtreme.commons;

import android.text.TextUtils;

public class StringUtil {

  public static boolean isEmpty(String text) {
    return TextUtils.isEmpty(text);
  }
}
