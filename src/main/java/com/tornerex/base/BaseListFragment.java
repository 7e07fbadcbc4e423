/*
 * List fragment that supplies its own layout and switches between a progress container and a list
 * container. onCreateView inflates R.layout.fragment_list, gives the internal empty view the id
 * ListFragment looks up, caches the views, and marks the list as shown. setListShown and
 * setListShownNoAnimation both go through setListShownAnimated, which fades the two containers in
 * and out only when the state actually changes.
 */
package com.tornerex.base;

import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.tornerex.R;

public class BaseListFragment extends ListFragment {

    public ListView listView;
    View listContainer;
    View progressContainer;
    boolean listShown;

    public void setListShownAnimated(boolean shown, boolean animate) {
        // Returns early when the state already matches, so repeated calls neither restart
        // animations nor touch visibility.
        if (listShown == shown) {
            return;
        }
        listShown = shown;
        if (shown) {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            }
            progressContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list container's space in the layout while the
            // progress view shows.
            listContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setListShown(boolean shown) {
        setListShownAnimated(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShownAnimated(shown, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        /* give the empty view the id ListFragment uses for its internal empty view */
        final View internalEmptyState = root.findViewById(R.id.internalEmpty);
        internalEmptyState.setId(16711681);

        this.listView = (ListView) root.findViewById(android.R.id.list);
        this.listContainer = root.findViewById(R.id.listContainer);
        this.progressContainer = root.findViewById(R.id.progressContainer);
        // Starts as true, so a first setListShown(true) returns early, and setListShown(false) is
        // needed before progress appears.
        this.listShown = true;
        return root;
    }
}
