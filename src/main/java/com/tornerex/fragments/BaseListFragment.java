/*
 * List fragment that inflates its own layout and keeps references to the list, progress and empty
 * views.
 */
package com.tornerex.fragments;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class BaseListFragment extends ListFragment {
	public ListView listView;
	View emptyView;
	View progressView;
	boolean viewsReady;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903175, container, false);
		// ListFragment looks up its list container by this id
		view.findViewById(2131755447).setId(16711681);
		this.listView = (ListView) view.findViewById(android.R.id.list);
		this.progressView = view.findViewById(2131755446);
		this.emptyView = view.findViewById(2131755445);
		// Set last, after every view field is assigned, so a true value means all three references
		// have been looked up.
		this.viewsReady = true;
		return view;
	}
}
