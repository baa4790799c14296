/*
 * Lists notifications in a RecyclerView, showing each NotificationModel's title, body and URL in
 * one row. Tapping a row reports the row view, its position and that notification's URL to an
 * optional OnItemClickListener and then refreshes every row. Like the connection list adapter, it
 * works on the caller's own list, so clearAdapter empties that list too.
 */
package com.jalvono.axpert.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.Model.NotificationModel;
import com.jalvono.axpert.R;

import java.util.ArrayList;

public class NotificationAdater extends RecyclerView.Adapter<NotificationAdater.ViewHolder> {
    /**
     * The constructor replaces this, so reads and clear() act on the list object the caller passed
     * in.
     */
    ArrayList<NotificationModel> currentNotificationList = new ArrayList<>();
    private OnItemClickListener listener;

    public NotificationAdater(ArrayList<NotificationModel> currentNotificationList) {
        this.currentNotificationList = currentNotificationList;
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clear adapter.
     */
    public void clearAdapter() {
        currentNotificationList.clear();
        // Redraws every row since the whole list is gone.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NotificationAdater.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, leaving it to RecyclerView to attach the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notify_cell_layout, parent, false);
        return new NotificationAdater.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationAdater.ViewHolder holder, final int position) {
        NotificationModel m = currentNotificationList.get(position);
        String noti_Title = m.getNoti_Title();
        String noti_Body = m.getNoti_Body();
        String noti_URL = m.getNoti_URL();
        holder.txtv_Title.setText(noti_Title);
        holder.txtv_Body.setText(noti_Body);
        holder.txtv_URL.setText(noti_URL);


        holder.root_llayout_Notify_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener is set or the position is NO_POSITION (-1),
                // which would otherwise make the list lookup below fail.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // The URL is read from the list at tap time by the bound position, and the
                    // view passed on is the whole row item, not only the tapped layout.
                    listener.onItemClick(holder.itemView, position, currentNotificationList.get(position).getNoti_URL());
                    // Rebinds all rows after the callback, so any change the listener made to the
                    // list shows at once.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return currentNotificationList.size();
    }

    public interface OnItemClickListener {
        /**
         * url is the tapped notification's URL string, the same text shown in that row.
         */
        void onItemClick(View v, int position, String url);
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Txtv Title.
         */
        public TextView txtv_Title;
        /**
         * The Body.
         */
        public TextView txtv_Body;
        /**
         * The URL.
         */
        public TextView txtv_URL;
        public LinearLayout root_llayout_Notify_cell;

        /**
         * Instantiates a new View holder.
         *
         * @param view the view
         */
        public ViewHolder(View view) {
            super(view);
            txtv_Title = view.findViewById(R.id.tv_notify_title);
            txtv_Body = view.findViewById(R.id.tv_notify_body);
            txtv_URL = view.findViewById(R.id.tv_notify_url);
            // The tap handler is attached to this container, so its id must exist in
            // notify_cell_layout.
            root_llayout_Notify_cell = view.findViewById(R.id.llayout_notify_cell_background);
        }
    }

}
