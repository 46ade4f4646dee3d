/*
 * BaseAdapter that renders a list of AppUsage entries, each with an icon, title, text and an
 * optional delete button. updateNotifications swaps in a new list and refreshes the view. A tap on
 * delete removes the entry from the list at once, refreshes the adapter, and sends a broadcast
 * with the entry's package name, tag, id and key, so a receiver can act on the matching
 * notification. Row views are reused through a NotificationHolder stored as each view's tag.
 */
package com.belteza.timelock.business.screenlock.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.model.AppUsage;
import com.belteza.timelock.util.EventReporter;
import com.belteza.wishtime.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private List<AppUsage> notifications;
    private Context context;
    private LayoutInflater inflater;
    private List<String> dismissedKeys = new ArrayList<>();
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;

    public NotificationAdapter(List notifications, Context context) {
        this.context = context;
        this.notifications = notifications;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context);
    }

    /**
     * Shows the given list, an empty one too, so no stale rows stay on screen.
     */
    public void updateNotifications(List notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NotificationHolder holder;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the root element of
            // item_notification are not applied against the list.
            convertView = inflater.inflate(R.layout.item_notification, null);
            holder = new NotificationHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.nl_rl);
            holder.iconView = (ImageView) convertView.findViewById(R.id.nl_icon);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.nl_delete);
            holder.titleView = (TextView) convertView.findViewById(R.id.nl_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.nl_content);

            // Storing the holder on the row lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }

        // Guards against a position past the end of the list, for example after a removal. Such a
        // row is returned with its previous contents.
        if (position < notifications.size()) {
            final AppUsage usage = notifications.get(position);
            // loadIcon gets the parent's context. When it returns null, the icon view keeps
            // whatever a recycled row last showed.
            if (usage.loadIcon(parent.getContext()) != null)
                holder.iconView.setImageDrawable(usage.icon);
            holder.titleView.setText(usage.title);
            holder.contentView.setText(usage.text);
            // The delete button appears only for clearable entries.
            if (usage.clearable)
                holder.deleteView.setVisibility(View.VISIBLE);
            else
                holder.deleteView.setVisibility(View.GONE);
            // A new listener is set on each bind and captures this position and entry, so a reused
            // row never keeps the previous entry's handler.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportSimpleEvent("lock_delete_a_notice");
                    // The receiver matches on this action and reads the extras by these names.
                    Intent broadcast = new Intent("com.seven.notificationlistenerdemo.NLSCONTROL");
                    broadcast.putExtra("packageName", usage.packageName);
                    broadcast.putExtra("tag", usage.tag);
                    broadcast.putExtra("id", usage.id);
                    broadcast.putExtra("key", usage.key);
                    // Any exception from the removal or the broadcast is printed and otherwise
                    // swallowed, so the click never propagates it.
                    try {
                        // Removes by index before broadcasting. With three entries, deleting
                        // position 1 moves the old third entry to position 1, and
                        // notifyDataSetChanged rebinds it with fresh listeners.
                        notifications.remove(position);
                        notifyDataSetChanged();
                        context.sendBroadcast(broadcast);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row so they are looked up only once.
     */
    class NotificationHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        ImageView deleteView;
        TextView titleView;
        TextView contentView;
    }
}
