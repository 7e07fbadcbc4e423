/*
 * Binds SectionHeaderView's header text and divider from its layout, throwing through
 * findRequiredView if either id is missing; reset clears both fields.
 */
package com.tornerex.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornerex.R;

// Generated code from Butter Knife. Do not modify!
public class SectionHeaderView$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, SectionHeaderView target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
		target.headerText = (TextView) view;
		view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
		// The divider is kept as a plain View, so any view type works under that id.
		target.divider = view;
	}
	public static void reset(SectionHeaderView target) {
		target.headerText = null;
		target.divider = null;
	}
}
