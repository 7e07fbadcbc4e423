/*
 * Pages through a list of items with fragments of one class F, built by reflection, one per
 * position. The constructor reads F from the concrete subclass's type argument. getItem creates an
 * instance and gives it the Bundle that createArguments builds for that position, and getCount
 * follows the item list that addItems fills. Each fragment the pager instantiates is tracked by
 * weak reference so dispatchActivityResult can forward results to the ones still alive, and
 * destroyItem prunes them. setPrimaryItem records the page currently shown.
 */
package com.tornerex.adapters;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.TornerexFragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ArrayFragmentStatePagerAdapter<F extends Fragment, A> extends TornerexFragmentStatePagerAdapter {

    /**
     * Null until the first addItems call, and while it is null getCount reports zero.
     */
    private List<A> items;

    private Class<F> fragmentClass;
    /**
     * Weak references keep this set from holding fragments in memory; destroyItem drops cleared
     * entries.
     */
    private Set<WeakReference<F>> fragmentRefs = new HashSet<>();
    private Fragment primaryFragment;

    /**
     * A subclass must extend this class directly with concrete type arguments, as
     * LotFragmentStatePagerAdapter does. Otherwise getGenericSuperclass is not a ParameterizedType
     * and the cast throws.
     */
    @SuppressWarnings("unchecked")
    public ArrayFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        fragmentClass = (Class<F>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0]; // resolves F from the concrete subclass's generic superclass
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragmentRefs.add(new WeakReference(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Matches are collected first and removed afterwards, because removing from the set inside
        // the for-each loop would throw ConcurrentModificationException. Refs whose fragment was
        // already collected are dropped in the same pass.
        final List<WeakReference<F>> removeRefs = new ArrayList<>();
        for(final WeakReference<F> ref : fragmentRefs) {
            final Fragment fragment = ref.get();
            if(fragment != null) {
                if(fragment.equals(object)) {
                    removeRefs.add(ref);
                }
            } else {
                removeRefs.add(ref);
            }
        }
        for(final WeakReference<F> ref : removeRefs) {
            fragmentRefs.remove(ref);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        F fragment;
        try {
            // F needs an accessible no-argument constructor, and any failure here is rethrown
            // unchecked.
            fragment = fragmentClass.newInstance();
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
        fragment.setArguments(createArguments(position));
        return fragment;
    }

    public A getArrayItem(int position) {
        // Returns null only when there are no items. With items present, an out-of-range position
        // still throws from List.get.
        return getCount() <= 0 ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    protected Bundle createArguments(int position) {
        return new Bundle();
    }

    /**
     * The first list passed in becomes the backing list and is not copied, so later additions also
     * land in the caller's list, which must support addAll.
     */
    public void addItems(List<A> items) {
        if(this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<A> getItems() {
        return items;
    }

    /**
     * Forwards to every tracked fragment that is still alive, not just the primary one.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for(WeakReference<F> ref : fragmentRefs) {
            Fragment fragment = ref.get();
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Compares references, so the field changes only when the pager reports a different
        // object.
        if (getPrimaryFragment() != object) {
            primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }
}
