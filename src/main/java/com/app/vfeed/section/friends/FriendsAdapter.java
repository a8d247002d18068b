/*
 * Binds User rows in a RecyclerView: photo, online or mobile-online badge, an optional sort label
 * and either a centered name or, in request mode, a name, message and location lines and
 * accept/hide buttons. Request mode applies only when isRequest is true and FriendsData has no
 * owner id; its buttons call friends.add or friends.delete and remove the row when the call
 * completes. Row taps go through the ItemClickListener set by SetFriendsAdapter.
 * addAllUserSearchResult appends a further batch and records where it starts, so a header layout
 * is shown on that first appended row.
 */
package com.app.vfeed.section.friends;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.DisplayMetrics;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder>  {

    /**
     * Receives row taps; setClickListener must be called before any row is tapped, since the click
     * handler calls it directly.
     */
    private ItemClickListener mClickListener;
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Index of the first row appended by addAllUserSearchResult, or -1 when no such batch exists;
     * the row at this index shows globalSearchLayout.
     */
    private int globalSearchPosition = -1;
    private boolean isSearch;
    private boolean isRequest;

    /**
     * The list is kept by reference, so removals and addData also change the list the caller
     * passed in.
     */
    public FriendsAdapter(ArrayList<User> users,boolean isSearch,boolean isRequest) {
        globalSearchPosition = -1;
        this.users = users;
        this.isSearch = isSearch;
        this.isRequest = isRequest;
    }
/**
 * Starts with an empty list, so setData or addData is needed before any rows show.
 */
public FriendsAdapter(boolean isSearch,boolean isRequest) {
        this.isSearch = isSearch;
        this.isRequest = isRequest;
    }
    /**
     * Replaces the list and clears the header position, since the old batch boundary no longer
     * applies.
     */
    public void setData(ArrayList<User> users){
        this.users = users;
        globalSearchPosition = -1;
        notifyDataSetChanged();
    }
    public void addData(ArrayList<User> users){
        this.users.addAll(users);
        notifyDataSetChanged();
    }
    /**
     * Only the first call fixes the header position; later calls extend the same batch. Example: 5
     * rows, then two batches of 3, gives the header at index 5 and 11 rows.
     */
    public void addAllUserSearchResult(ArrayList<User> users){
        if (globalSearchPosition == -1)
            globalSearchPosition = this.users.size();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
    @Override
    public FriendsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FriendsAdapter.ViewHolder holder = null;
        // If inflation runs out of memory, the app's launch activity is started with CLEAR_TOP and
        // a holder wrapping the parent view is returned instead of an item layout.
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_friends_item, parent, false);
            holder = new FriendsAdapter.ViewHolder(v);
        }catch (OutOfMemoryError e){
            Intent i = DisplayMetrics.getContext().getPackageManager().
                    getLaunchIntentForPackage(DisplayMetrics.getContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DisplayMetrics.getContext().startActivity(i);
            holder = new FriendsAdapter.ViewHolder(parent);
        }
            return holder;
    }

    @Override
    public void onBindViewHolder(FriendsAdapter.ViewHolder holder, int position) {
        final Context context = holder.imageView.getContext();

        // Set in both branches because holders are recycled and would otherwise keep a header
        // shown for another row.
        if (position == globalSearchPosition)
            holder.globalSearchLayout.setVisibility(View.VISIBLE);
        else
            holder.globalSearchLayout.setVisibility(View.GONE);

        Picasso.with(context).load(users.get(position).getPhoto100()).into(holder.imageView);
        // Badges are reset first for recycling; mobile online wins over plain online, so a user
        // with both flags "1" shows only the mobile badge.
        holder.onlineLayout.setVisibility(View.GONE);

        if (users.get(position).getOnline() != null && users.get(position).getOnline().equals("1"))
            holder.onlineLayout.setVisibility(View.VISIBLE);

        holder.onlineMobileLayout.setVisibility(View.GONE);

        if (users.get(position).getOnlineMobile() != null && users.get(position).getOnlineMobile().equals("1")) {
            holder.onlineLayout.setVisibility(View.GONE);
            holder.onlineMobileLayout.setVisibility(View.VISIBLE);
        }


        holder.sortTV.setVisibility(View.GONE);
        // The sort label appears only outside search mode and only when a value exists.
        if (users.get(position).getSort() != null && !isSearch) {
            holder.sortTV.setVisibility(View.VISIBLE);
            holder.sortTV.setText(users.get(position).getSort());
        }

        // Uses the position captured at bind time; the size check skips taps once rows were
        // removed below it.
        holder.mainLayout.setOnClickListener(v -> {
            if (position < users.size())
                mClickListener.onItemClick(users.get(position));
        });

        holder.line.setVisibility(View.GONE);

        // Request layout only when listing the current user's own requests (no owner id);
        // mutual-friend lists use the centered name.
        if (isRequest && FriendsData.getOwnerId() == null) {
            holder.line.setVisibility(View.VISIBLE);

            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
            holder.acceptReq.setVisibility(View.VISIBLE);
            holder.cancelReq.setVisibility(View.VISIBLE);
            holder.messageUp.setVisibility(View.VISIBLE);
            // Restores the text colors captured in the holder, because the location-only branch
            // below turns this view gray and the holder may be reused.
            holder.messageUp.setTextColor(holder.messageUpColors);
            holder.messageDown.setVisibility(View.GONE);

            // With both message and location, message goes on top and location below; message only
            // goes on top; location only goes on top in gray; with neither, the top line is
            // hidden.
            if (users.get(position).getDescription() != null) {
                if (!users.get(position).getCityTitle().equals("")) {
                    holder.messageUp.setText(users.get(position).getDescription());

                    holder.messageDown.setVisibility(View.VISIBLE);
                    holder.messageDown.setText(users.get(position).getCityTitle());
                } else
                    holder.messageUp.setText(users.get(position).getDescription());
            } else if (!users.get(position).getCityTitle().equals("")) {
                holder.messageUp.setText(users.get(position).getCityTitle());
                holder.messageUp.setTextColor(ContextCompat.getColor(context, R.color.grayLight));
            }else
                holder.messageUp.setVisibility(View.GONE);

            holder.acceptReq.setOnClickListener(v -> {
                // Reads the holder's position at tap time rather than the bound one, so the right
                // user is used after earlier rows were removed.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < users.size()) {
                    final User user = users.get(pos);
                    VKRequest request = new VKRequest("friends.add", VKParameters.from(VKApiConst.USER_ID, user.getId()));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            // Toast and removal are skipped when the row's context is a finishing
                            // activity.
                            if (context != null) {
                                if (context instanceof AppCompatActivity) {
                                    if (!((AppCompatActivity) context).isFinishing()) {
                                        Toast.makeText(DisplayMetrics.getContext(), "Добавлен", Toast.LENGTH_SHORT).show();
                                        // Looked up again on completion, because the row's
                                        // position may have changed while the request ran.
                                        removeUser(user);
                                    }
                                } else {
                                    Toast.makeText(DisplayMetrics.getContext(), "Добавлен", Toast.LENGTH_SHORT).show();
                                    removeUser(user);
                                }
                            }
                        }
                    });
                }
            });

            holder.cancelReq.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos < users.size()) {
                    final User user = users.get(pos);
                    VKRequest request = new VKRequest("friends.delete", VKParameters.from(VKApiConst.USER_ID, user.getId()));
                    request.executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            // Shows the toast with the row's context and removes the user the same
                            // way as the accept path.
                            Toast.makeText(context, "Скрыт", Toast.LENGTH_SHORT).show();
                            removeUser(user);
                        }
                    });
                }
            });
        }else {
            // Rows outside request mode show the full name in the centered view.
            holder.nameCenter.setVisibility(View.VISIBLE);
            holder.nameCenter.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
        }
    }
    /**
     * Positions past the end are ignored; after removal, rows from that position on are rebound so
     * their captured click positions shift up.
     */
    public void removeAt(int position) {
        if (users.size() > position) {
            users.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, users.size());
        }
    }

    /**
     * An index of -1, meaning the user is no longer listed, is ignored.
     */
    private void removeUser(User user) {
        int index = users.indexOf(user);
        if (index >= 0)
            removeAt(index);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private RelativeLayout mainLayout;
        private ImageView imageView;
        private TextView name;
        private TextView nameCenter;
        private RelativeLayout onlineLayout;
        private RelativeLayout onlineMobileLayout;
        private TextView sortTV;
        private TextView messageUp;
        private ColorStateList messageUpColors;
        private TextView messageDown;
        private Button acceptReq;
        private Button cancelReq;
        private View line;
        private View globalSearchLayout;

        public ViewHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
            imageView = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            nameCenter = (TextView) v.findViewById(R.id.name_center);
            onlineLayout = (RelativeLayout) v.findViewById(R.id.online_layout);
            onlineMobileLayout = (RelativeLayout) v.findViewById(R.id.online_mobile_layout);

            sortTV = (TextView) v.findViewById(R.id.sort_tv);
            messageUp = (TextView) v.findViewById(R.id.message_up);
            // Keeps the layout's original message colors so onBindViewHolder can reset them after
            // the gray location-only variant.
            messageUpColors = messageUp.getTextColors();
            messageDown = (TextView) v.findViewById(R.id.message_down);

            acceptReq = (Button) v.findViewById(R.id.accept_button);
            cancelReq = (Button) v.findViewById(R.id.cancel_button);

            line = v.findViewById(R.id.line);

            // Looked up through itemView, the same view passed in as v.
            globalSearchLayout = itemView.findViewById(R.id.global_search_layout);

            // In night mode the divider gets a different color, set once when the holder is
            // created.
            if (DisplayMetrics.isNightMode()) {
                line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_poll_unchecked));
            }
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(User user);
    }
}
