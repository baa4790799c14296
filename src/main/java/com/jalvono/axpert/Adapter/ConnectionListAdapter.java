/*
 * Shows saved server projects in a RecyclerView, one swipeable row per ServerProjectModel with its
 * caption, its URL and a round badge of the caption's initials. onBindViewHolder fills each row
 * and sends the edit, delete and row-tap clicks to the single OnItemClickListener, passing the
 * bound position. Row swipe layouts are registered with one shared ViewBinderHelper under the
 * caption, and saveStates and restoreStates hand a Bundle to that helper. The adapter works on the
 * caller's own list, so clearAdapter empties it for the caller too.
 */
package com.jalvono.axpert.Adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvono.axpert.Model.ServerProjectModel;
import com.jalvono.axpert.R;
import com.jalvono.axpert.utils.SwipeRevealLayout;
import com.jalvono.axpert.utils.ViewBinderHelper;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;

/**
 * The type Connection list adapter.
 */
public class ConnectionListAdapter extends RecyclerView.Adapter<ConnectionListAdapter.ViewHolder> {
    /**
     * One helper for the whole adapter, so what it holds per key outlives the view holders that
     * RecyclerView recycles.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private OnItemClickListener listener;
    /**
     * The constructor replaces this, so the adapter then reads and clears the list object the
     * caller passed in rather than a copy.
     */
    ArrayList<ServerProjectModel> p_list = new ArrayList<>();

    /**
     * Instantiates a new Connection list adapter.
     *
     * @param p_list the p list
     */
    public ConnectionListAdapter(ArrayList<ServerProjectModel> p_list) {
        this.p_list = p_list;
    }

    /**
     * Sets on item click listener.
     *
     * @param listener the listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Must be set before any row is clicked, since the click handlers below call it without a
        // check.
        this.listener = listener;
    }

    /**
     * Clear adapter.
     */
    public void clearAdapter() {
        p_list.clear();
        // Full refresh, because every row goes at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView itself attaches the row later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_connection_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        ServerProjectModel m = p_list.get(position);
        String project_caption = m.getStr_axmserver_projectCap();
        String p_url = m.getStr_axmserver_url();
        holder.tv_project_cap.setText(project_caption);
        holder.tv_url.setText(p_url);

        // Initials of up to the first two words of the project caption
        String initials = "";
        int i = 0;
        // Splitting on single spaces leaves empty tokens where spaces lead or repeat, and the loop
        // skips them; for example "  Sales app" gives "", "", "Sales", "app" and yields "SA".
        String[] words = project_caption.split(" ");
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            char initial = word.charAt(0);
            initials = initials + String.valueOf(initial).toUpperCase();
            // Counts only non-empty words, so at most two letters are taken; an empty or all-space
            // caption leaves the initials empty.
            i++;
            if (i == 2) {
                break;
            }
        }
        // The badge color is derived from the model object at this position, not from the
        // initials, so two projects with the same initials can get different colors.
        int color = ColorGenerator.MATERIAL.getColor(p_list.get(position));
        TextDrawable drawable = TextDrawable.builder().buildRound(initials, color);
        holder.img_view.setImageDrawable(drawable);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound; the listener gets that
                // index, not a fresh lookup at click time.
                listener.onEdite_ItemClick(position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete_ItemClick(position);
            }
        });
        holder.llayout_root_cartlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ItemClick(position);
            }
        });

        // Registers this row's swipe layout with the shared helper under the caption as its key,
        // after the click handlers are in place.
        binderHelper.bind(holder.swipeLayout, project_caption);

    }

    /**
     * Each callback receives the row's bound position, an index into the list given to the
     * constructor.
     */
    public interface OnItemClickListener {
        /**
         * On edite item click.
         *
         * @param position the position
         */
        void onEdite_ItemClick(int position);

        /**
         * On delete item click.
         *
         * @param position the position
         */
        void onDelete_ItemClick(int position);

        /**
         * Item click.
         *
         * @param position the position
         */
        void ItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return p_list.size();
    }

    /**
     * Save states.
     *
     * @param outState the out state
     */
    public void saveStates(Bundle outState) {
        // Hands the host's outgoing Bundle to the swipe helper; restoreStates reads from a Bundle
        // the same way, so the two calls are meant as a pair.
        binderHelper.saveStates(outState);
    }

    /**
     * Restore states.
     *
     * @param inState the in state
     */
    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Tv project cap.
         */
        public TextView tv_project_cap;
        /**
         * The Tv url.
         */
        public TextView tv_url;

        /**
         * The Delete button.
         */
        protected ImageButton deleteButton;
        /**
         * The Edit button.
         */
        protected ImageButton editButton;

        private SwipeRevealLayout swipeLayout;
        private LinearLayout llayout_root_cartlist;
        private ImageView img_view;

        /**
         * Instantiates a new View holder.
         *
         * @param view the view
         */
        public ViewHolder(View view) {
            super(view);
            // Each lookup needs a matching id in list_connection_list_layout, or the field stays
            // null and binding that view fails.
            tv_project_cap = view.findViewById(R.id.tv_project_cap);
            tv_url = view.findViewById(R.id.tv_url);
            deleteButton = view.findViewById(R.id.deleteButton);
            editButton = view.findViewById(R.id.edit_button);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            llayout_root_cartlist = view.findViewById(R.id.llayout_root_cartlist);
            img_view = view.findViewById(R.id.iv_pdtls_image);
        }
    }

}
