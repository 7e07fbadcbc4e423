// Stand-in for the Button merchant SDK's UserActivityListener, which no registry serves: hears
// whether an order was reported.
package com.usebutton.merchant;

public interface UserActivityListener {
    void onSuccess();

    void onError(Throwable error);
}
