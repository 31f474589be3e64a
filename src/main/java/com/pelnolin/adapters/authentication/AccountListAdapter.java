/*
 * Lists account sessions from AccountSessionManager as two-line rows of name and user id, and
 * highlights the session that is the logged-in user's primary one. The constructor and
 * refreshAccountList take a copy of the manager's sessions, so later changes in the manager show
 * only after another refresh. getView inflates a stock two-line row when none is recycled and
 * keeps its text views in a Holder tag. It then binds and colours the row on every call.
 */
package com.pelnolin.adapters.authentication;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnolin.app.accounts.sessions.AccountSession;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.app.sessions.UserSession;
import com.pelnolin.utils.FLog;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    private Holder holder;

    private Context context;
    private LayoutInflater inflater;

    private List<AccountSession> sessions;
    private AccountSession item;

    public AccountListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshAccountList();
    }

    /**
     * Copies into a new list, so this adapter's contents stay fixed between refreshes.
     */
    public void refreshAccountList() {
        sessions = new ArrayList<>(AccountSessionManager.getInstance().getAccountSessions());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        item = (AccountSession) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new Holder();
            holder.titleTextView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitleTextView = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        }

        holder = (Holder) convertView.getTag();
        holder.titleTextView.setText(item.getName());
        // A null user id shows as an underscore.
        holder.subtitleTextView.setText("Pelnolin user: " + (item.getPelnolinUserId() == null ? "_" :
                item.getPelnolinUserId()));

        FLog.i("AccountListAdapter", "Item account: " + item);
        if (UserSession.getInstance().isUserLoggedIn()) {
            FLog.i("AccountListAdapter", "Primary account: " + UserSession.getInstance().getUser()
                    .getPrimaryAccountSession().getName());
        }
        FLog.i("AccountListAdapter", "");

        // isUserLoggedIn is checked first so that getUser is reached only when a user exists. The
        // primary match uses ==, so it holds only when the list and the user share the same
        // session object. Both branches set every colour because a recycled row keeps the colours
        // of the row it last showed.
        if (UserSession.getInstance().isUserLoggedIn() && item == UserSession.getInstance()
                .getUser().getPrimaryAccountSession()) {
            convertView.setBackgroundColor(Color.RED);
            holder.titleTextView.setTextColor(Color.WHITE);
            holder.subtitleTextView.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            holder.titleTextView.setTextColor(Color.BLACK);
            holder.subtitleTextView.setTextColor(Color.GRAY);
        }

        return convertView;
    }

    private static class Holder {
        public TextView titleTextView;
        public TextView subtitleTextView;
    }
}
