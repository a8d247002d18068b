package com.app.vfeed.section.communities;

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
import com.app.vfeed.model.User;
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * type decides the row layout. 2 shows invite rows with accept and decline buttons, and 3 shows
 * rows with a remove button. Any other value shows plain rows, and 1 also adds past and upcoming
 * event headers.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

    private ArrayList<User> users = new ArrayList<>();
    private GroupClick groupClick;
    private ButtonsClick buttonsClick;
    private RemoveItemListener removeItemListener;
    private int type;

    public GroupsAdapter(int _type) {
        type = _type;
    }

    /**
     * Appends to the current list. setData, by contrast, swaps the list reference.
     */
    public void addData(ArrayList<User> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it by the caller show up
     * here. A null list would make getItemCount throw.
     */
    public void setData(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<User> getData() {
        return users;
    }

    public void setClickListener(GroupClick groupClick) {
        this.groupClick = groupClick;
    }

    public interface GroupClick {
        void onCLick(User user);
    }

    public void setButtonsClickListener(ButtonsClick buttonsClick) {
        this.buttonsClick = buttonsClick;
    }

    public interface ButtonsClick {
        void onCLick(User user, boolean add);
    }

    public void setRemoveItemListener(RemoveItemListener removeItemListener) {
        this.removeItemListener = removeItemListener;
    }

    public interface RemoveItemListener {
        void onRemove(User user);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_item, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView title, subTitle;
        private View viewTop, viewBottom;
        private TextView inviteTv;
        private Button addButton, cancelButton;
        private RelativeLayout sortLayout;
        private TextView sortTv;
        private ImageView removeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.subtitle);
            viewTop = itemView.findViewById(R.id.view_top);
            viewBottom = itemView.findViewById(R.id.view_bottom);
            inviteTv = (TextView) itemView.findViewById(R.id.invite_tv);
            addButton = (Button) itemView.findViewById(R.id.add_button);
            cancelButton = (Button) itemView.findViewById(R.id.cancel_button);
            sortLayout = (RelativeLayout) itemView.findViewById(R.id.sort_layout);
            sortTv = (TextView) itemView.findViewById(R.id.sort_tv);
            removeButton = (ImageView) itemView.findViewById(R.id.user_remove);

            if (DisplayMetrics.isNightMode()) {
                title.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
            }
        }

        @Override
        public void onClick(View v) {
            if (groupClick != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                groupClick.onCLick(users.get(getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders are recycled, so the header and both dividers are reset to GONE on every bind
        // before this position turns them back on.
        holder.sortLayout.setVisibility(View.GONE);
        holder.viewTop.setVisibility(View.GONE);
        holder.viewBottom.setVisibility(View.GONE);
        // The first row gets the top divider and the last row the bottom one. A one-item list gets
        // both.
        if (position == 0)
            holder.viewTop.setVisibility(View.VISIBLE);
        if (position == users.size() - 1)
            holder.viewBottom.setVisibility(View.VISIBLE);
        Picasso.with(holder.image.getContext()).load(users.get(position).getPhoto100()).into(holder.image);
        holder.title.setText(users.get(position).getFirstName());
        String subtitleStr;
        switch (type) {
            case 2:
                subtitleStr = new EndOfWords("подписчик", "подписчика", "подписчиков", "подписчиков").setEndOfWords(users.get(position).getFollowersCount());
                holder.inviteTv.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.inviteTv.setText("Пригласил " + users.get(position).getInvitedBy());
                // The handlers capture position at bind time. They stay correct only because
                // removeItem rebinds every row after the removed one.
                holder.inviteTv.setOnClickListener(v -> new ClickUser(holder.inviteTv.getContext(), users.get(position).getInvitedById()));
                holder.addButton.setOnClickListener(v -> {
                    int current = holder.getAdapterPosition();
                    if (buttonsClick != null && current != RecyclerView.NO_POSITION) {
                        buttonsClick.onCLick(users.get(current), true);
                        removeItem(current);
                    }
                });
                holder.cancelButton.setOnClickListener(v -> {
                    int current = holder.getAdapterPosition();
                    if (buttonsClick != null && current != RecyclerView.NO_POSITION) {
                        buttonsClick.onCLick(users.get(current), false);
                        removeItem(current);
                    }
                });
                break;
            case 3:
                // "page" and "event" get a fixed label or the formatted start date. Any other type
                // counts as a group, and it is closed only when is_closed is exactly "1".
                switch (users.get(position).getTypeGroup()) {
                    case "page":
                        subtitleStr = "Публичная страница";
                        break;
                    case "event":
                        subtitleStr = new DateChange().get(users.get(position).getStartDate());
                        break;
                    default:
                        if (users.get(position).getIsClosedGroup().equals("1")) {
                            subtitleStr = "Закрытая группа";
                        } else {
                            subtitleStr = "Открытая группа";
                        }
                        break;
                }
                holder.inviteTv.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.removeButton.setOnClickListener(v -> {
                    int current = holder.getAdapterPosition();
                    if (removeItemListener != null && current != RecyclerView.NO_POSITION) {
                        removeItemListener.onRemove(users.get(current));
                        removeItem(current);
                    }
                });
                break;
            default:
                switch (users.get(position).getTypeGroup()) {
                    case "page":
                        subtitleStr = "Публичная страница";
                        break;
                    case "event":
                        subtitleStr = new DateChange().get(users.get(position).getStartDate());
                        // Headers assume event rows come upcoming first, then past. Row 0 is
                        // labelled by its own start date. A later row gets the past header only
                        // when the row above has not started yet and this one has. Example: with
                        // now = 1000 and start dates [3000, 2000, 900, 500], the upcoming header
                        // goes on row 0 and the past header on row 2.
                        if (type == 1) {
                            // Converted from milliseconds to seconds so it compares with
                            // getStartDate.
                            long timeNow = Calendar.getInstance().getTimeInMillis() / 1000;
                            if (position == 0) {
                                holder.sortLayout.setVisibility(View.VISIBLE);
                                holder.sortTv.setVisibility(View.VISIBLE);
                                if (users.get(position).getStartDate() < timeNow) {
                                    holder.sortTv.setText("Прошедшие встречи");
                                } else {
                                    holder.sortTv.setText("Предстоящие встречи");
                                }
                            } else if (users.get(position - 1).getStartDate() > timeNow && users.get(position).getStartDate() <= timeNow) {
                                holder.sortLayout.setVisibility(View.VISIBLE);
                                holder.sortTv.setVisibility(View.VISIBLE);
                                holder.sortTv.setText("Прошедшие встречи");
                            }
                        }
                        break;
                    default:
                        if (users.get(position).getIsClosedGroup().equals("1")) {
                            subtitleStr = "Закрытая группа";
                        } else {
                            subtitleStr = "Открытая группа";
                        }
                        break;
                }
                holder.inviteTv.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                break;
        }
        holder.subTitle.setText(subtitleStr);
    }

    /**
     * Rows after the removed one shift up by one index. Rebinding them from position onward
     * refreshes their captured positions and the first/last dividers.
     */
    private void removeItem(int position) {
        users.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, users.size());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
