/*
 * Click listener that keeps an AlertSlotView and forwards each click to its lot-image handler; the
 * view injector attaches it.
 */
package com.tornerex.widget.slot;

import android.view.View;

final class AlertSlotView$$ViewInjector$1 implements View.OnClickListener {
    final AlertSlotView alertSlotView;

    AlertSlotView$$ViewInjector$1(AlertSlotView target) {
        this.alertSlotView = target;
    }

    @Override
    public void onClick(View view) {
        this.alertSlotView.onReminderLotImgClicked();
    }
}
