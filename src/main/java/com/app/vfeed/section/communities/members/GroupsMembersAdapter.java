/*
 * Shows group members in fragment_friends_item rows with photo, full name and online badges.
 * setData swaps in a new list and addData appends to the current one. A row click goes through the
 * ViewHolder to the OnClick callback with the User at that adapter position.
 */
package com.app.vfeed.section.communities.members;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.data.model.user.User;
import com.app.vfeed.utils.DisplayMetrics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupsMembersAdapter extends RecyclerView.Adapter<GroupsMembersAdapter.ViewHolder> {

    private ArrayList<User> users = new ArrayList<>();
    private OnClick onClick;

    public void setData(ArrayList<User> users) {
        // Keeps the caller's list object itself, so a later addData appends into that same list.
        this.users = users;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<User> users) {
        this.users.addAll(users);
        // Rebinds every row rather than only the appended range.
        notifyDataSetChanged();
    }

    /**
     * Set onclick
     *
     * @param onClick onclick interface
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_friends_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Picasso.with(holder.imageView.getContext()).load(users.get(position).getPhoto100()).into(holder.imageView);

        holder.nameCenter.setVisibility(View.VISIBLE);
        holder.nameCenter.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());

        // Both badges are reset to GONE first because holders are recycled. Without this, a row
        // could keep the online badge of the user it showed before.
        holder.onlineLayout.setVisibility(View.GONE);
        holder.onlineMobileLayout.setVisibility(View.GONE);
        // Online values are boxed and may be null, so they are null-checked before comparing. The
        // mobile badge appears only inside the online case, so online 1 with onlineMobile null
        // shows just the online badge.
        if (users.get(position).getOnline() != null && users.get(position).getOnline() == 1) {
            holder.onlineLayout.setVisibility(View.VISIBLE);

            if (users.get(position).getOnlineMobile() != null && users.get(position).getOnlineMobile() == 1) {
                holder.onlineMobileLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Receives the User of the clicked row.
     */
    interface OnClick {
        void onClick(User user);
    }

    /**
     * Looks up the row views once per holder. In night mode the divider line gets its night colour
     * when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView name;
        private TextView nameCenter;
        private RelativeLayout mainLayout, onlineLayout, onlineMobileLayout;
        private TextView sortTV, messageUp, messageDown;
        private Button acceptReq, cancelReq;
        private View line, globalSearchLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mainLayout = itemView.findViewById(R.id.main_layout);
            imageView = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            nameCenter = itemView.findViewById(R.id.name_center);
            onlineLayout = itemView.findViewById(R.id.online_layout);
            onlineMobileLayout = itemView.findViewById(R.id.online_mobile_layout);
            sortTV = itemView.findViewById(R.id.sort_tv);
            messageUp = itemView.findViewById(R.id.message_up);
            messageDown = itemView.findViewById(R.id.message_down);
            acceptReq = itemView.findViewById(R.id.accept_button);
            cancelReq = itemView.findViewById(R.id.cancel_button);
            line = itemView.findViewById(R.id.line);
            globalSearchLayout = itemView.findViewById(R.id.global_search_layout);

            if (DisplayMetrics.isNightMode())
                line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_poll_unchecked));
        }

        @Override
        public void onClick(View view) {
            // During layout changes the position can be NO_POSITION (-1), which would be an
            // invalid index into users.
            if (onClick != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                onClick.onClick(users.get(getAdapterPosition()));
        }
    }
}
