// Stand-in for the Braze (Appboy) SDK's in-app message model, which no registry serves.
package com.appboy.models;

import android.net.Uri;

public interface IInAppMessage {
  /** Where a click on the message leads, or null. */
  Uri getUri();
}
