package com.tornerex.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornerex.R;

/**
 * The older sign-up dialog's account picker, used by SignupDialogFragment: the cached e-mails of
 * the wrapped adapter between a prompt at position 0 and a last entry for entering an e-mail by
 * hand. The closed spinner shows spinnerLayout; in the drop-down, the e-mails come from the wrapped
 * adapter and the two extra rows from dropdownLayout.
 */
public class UserCacheSpinnerAdapter extends BaseAdapter {

    private final ArrayAdapter<String> adapter;
    private final int dropdownLayout;
    private final int spinnerLayout;
    private final Context context;

    public UserCacheSpinnerAdapter(ArrayAdapter<String> adapter, int dropdownLayout, int spinnerLayout, Context context) {
        this.adapter = adapter;
        this.dropdownLayout = dropdownLayout;
        this.spinnerLayout = spinnerLayout;
        this.context = context;
    }

    private boolean isAccount(int position) {
        return position > 0 && position <= adapter.getCount();
    }

    private String textAt(int position) {
        if (isAccount(position)) {
            return adapter.getItem(position - 1);
        }
        return context.getString(position == 0 ? R.string.select_account : R.string.user_cache_enter_email);
    }

    private View inflate(int layout, int position, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        view.setText(textAt(position));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflate(spinnerLayout, position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return isAccount(position) ? adapter.getDropDownView(position - 1, null, parent)
                : inflate(dropdownLayout, position, parent);
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 2;
    }

    @Override
    public Object getItem(int position) {
        return isAccount(position) ? adapter.getItem(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
