/*
 * RecyclerView adapter for the chat settings member list; it inflates fragment_friends_item for
 * every row. Position 0 is drawn as the add-member row and each later position as a member, which
 * is why the presenter puts an empty placeholder at index 0. A tap on a row goes to
 * ItemClickListener with its adapter position. The remove icon appears only for members flagged
 * canDelete and reports the User to RemoveUserListener, and removeItem drops that user from the
 * list.
 */
package com.app.vfeed.section.messenger.chat_settings;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.PxToDp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatSettingsUsersAdapter extends RecyclerView.Adapter<ChatSettingsUsersAdapter.ViewHolder> {

    /**
     * Holds the row views and forwards a tap anywhere on the row as the current adapter position,
     * which stays correct after removals shift rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView nameCenter;
        private TextView name;
        private TextView subtitle;
        private ImageView userRemove;
        private RelativeLayout onlineLayout;
        private RelativeLayout onlineMobileLayout;
        private CardView cardViewImage;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.image);
            onlineLayout = (RelativeLayout) itemView.findViewById(R.id.online_layout);
            onlineMobileLayout = (RelativeLayout) itemView.findViewById(R.id.online_mobile_layout);
            name = (TextView) itemView.findViewById(R.id.name);
            subtitle = (TextView) itemView.findViewById(R.id.message_up);
            nameCenter = (TextView) itemView.findViewById(R.id.name_center);
            userRemove = (ImageView) itemView.findViewById(R.id.user_remove);
        }


        @Override
        public void onClick(View v) {
            itemClickListener.onClick(getAdapterPosition());
        }
    }

    /**
     * Starts empty so getItemCount is 0 before setUsers. setUsers stores the caller's list itself,
     * so the caller and the adapter share one list.
     */
    private ArrayList<User> users = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private RemoveUserListener removeUserListener;

    public void setUsers(ArrayList<User> users){
        this.users = users;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setRemoveUserListener(RemoveUserListener removeUserListener){
        this.removeUserListener = removeUserListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Context context = holder.image.getContext();

        // 24 dp converted to pixels for this display. Member avatars use twice that (48 dp); the
        // add icon uses it once.
        int imageSize = new PxToDp().dpToPx(context, 24);
        // Rows are recycled, so both online badges are hidden first and shown again below only
        // when this user is online.
        holder.onlineLayout.setVisibility(View.GONE);
        holder.onlineMobileLayout.setVisibility(View.GONE);

        if(position > 0) {
            holder.image.getLayoutParams().width = imageSize*2;
            holder.image.getLayoutParams().height = imageSize*2;
            Picasso.with(context).load(users.get(position).getPhoto100()).into(holder.image);

            holder.name.setText(users.get(position).getFirstName() + " " +
                    users.get(position).getLastName());
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.nameCenter.setVisibility(View.GONE);
            holder.subtitle.setText(users.get(position).getDescription());
            // When online is "1", exactly one badge is shown: the mobile one if onlineMobile was
            // set, otherwise the plain one.
            if (users.get(position).getOnline().equals("1")) {
                if (users.get(position).getOnlineMobile() != null) {
                    holder.onlineMobileLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineLayout.setVisibility(View.VISIBLE);
                }
            }

            if(users.get(position).isCanDelete()){
                holder.userRemove.setVisibility(View.VISIBLE);
                // The click handler captures the bound position. removeItem rebinds the later rows
                // so a shifted row gets its new index.
                holder.userRemove.setOnClickListener(view -> {
                    if(removeUserListener != null){
                        removeUserListener.onRemove(users.get(position));
                    }
                });
            }else {
                holder.userRemove.setVisibility(View.GONE);
            }
        }else {
            // Add-member row: smaller icon, a centred label, and the remove icon hidden so that a
            // recycled member row does not keep it.
            holder.image.getLayoutParams().width = imageSize;
            holder.image.getLayoutParams().height = imageSize;
            Picasso.with(context).load(R.drawable.ic_messages_add_user).into(holder.image);
            holder.nameCenter.setText("Добавить участника");
            holder.nameCenter.setVisibility(View.VISIBLE);
            holder.subtitle.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.userRemove.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_friends_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Removes the first user whose id matches and notifies the removal. It then rebinds every row
     * from that index on, so their captured positions for the remove button are refreshed. If
     * nothing matches, the list is unchanged.
     */
    public void removeItem(User user){
        for(int i = 0; i < users.size(); i++){
            if(user.getId().equals(users.get(i).getId())){
                users.remove(i);
                notifyItemRemoved(i);
                notifyItemRangeChanged(i, users.size());
                break;
            }
        }
    }

    public interface ItemClickListener{
        void onClick(int position);
    }

    public interface RemoveUserListener{
        void onRemove(User user);
    }
}
