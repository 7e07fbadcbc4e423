/*
 * Callbacks fired by the expandable text view when it is toggled and on its first full measure.
 */
package com.tornerex.widgets.tophatterfontviews;

public interface TornerexExpandableTextView$OnExpandListener {
    public void onExpand();
    public void onCollapse();
    public void onStateChanged(boolean isTruncated, boolean isExpanded);
}
