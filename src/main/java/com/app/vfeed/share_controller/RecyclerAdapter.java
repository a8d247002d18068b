/*
 * Binds User rows to a horizontal RecyclerView item layout and keeps a multi-selection by id. The
 * constructor records each user's id by position and adopts the caller's checked-id list.
 * onBindViewHolder draws the avatar: a fixed icon for type 2 rows and for the first type 1 row,
 * otherwise a Picasso download cropped to a circle. It shows the check overlays for ids in that
 * list. A tap toggles the row's id, gathers the typeGroup of each checked row, reports both lists
 * to the listener and redraws every row.
 */
package com.app.vfeed.share_controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.model.User;
import com.app.vfeed.utils.CropBitmapCircle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>{

    private ArrayList<User> users;
    /**
     * Ids by position, built once in the constructor. The users list must keep its order and size
     * while this adapter shows it.
     */
    private ArrayList<String> userIds;
    /**
     * Same object as the ids list passed in when that list was non-null, so toggles here change
     * the caller's list directly.
     */
    private ArrayList<String> checkedIds;
    /**
     * 2: every row uses a fixed icon (copy at row 0, "more" elsewhere). 1: row 0 uses the repost
     * icon. Any other value: every row loads its photo over the network.
     */
    private int type;
    private ItemClickListener mClickListener;

    public RecyclerAdapter(ArrayList<User> users, ArrayList<String> ids, int type) {
        this.users = users;
        this.type = type;
        userIds = new ArrayList<>();
        for(int i = 0; i < users.size(); i++) {
            userIds.add(users.get(i).getId());
        }
        if (ids != null)
            checkedIds = ids;
        else
            checkedIds = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_controller_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A recycled holder may still have a download pending for its previous row. Cancelling it
        // stops that photo from landing in this row.
        if (holder.target != null)
            Picasso.with(holder.imageView.getContext()).cancelRequest(holder.target);
        // Rows with an empty last name, such as group chats, give the first name two lines for the
        // title.
        if (users.get(position).getLastName().equals(""))
            holder.firstName.setMaxLines(2);
        else
            holder.firstName.setMaxLines(1);

        if (type == 2) {
            Bitmap bitmap;
            switch (position) {
                case 0:
                    bitmap = BitmapFactory.decodeResource(holder.imageView.getContext().getResources(), R.drawable.ic_share_copy);
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(holder.imageView.getContext().getResources(), R.drawable.ic_share_more);
                    break;
            }
            holder.imageView.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(bitmap));
            holder.imageCheck.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheck.getContext().getResources(), R.drawable.blue)));
            holder.imageCheckSmall.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheckSmall.getContext().getResources(), R.drawable.white)));
            holder.firstName.setText(users.get(position).getFirstName());
            holder.lastName.setText(users.get(position).getLastName());
        } else if (type == 1 && position == 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(holder.imageView.getContext().getResources(), R.drawable.ic_share_repost);
            holder.imageView.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(bitmap));
            holder.imageCheck.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheck.getContext().getResources(), R.drawable.blue)));
            holder.imageCheckSmall.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheckSmall.getContext().getResources(), R.drawable.white)));
            holder.firstName.setText(users.get(position).getFirstName());
            holder.lastName.setText(users.get(position).getLastName());
        } else {
            // White placeholders replace the previous row's avatar before the new download
            // finishes.
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), R.drawable.white));
            holder.imageCheck.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), R.drawable.white));
            holder.imageCheckSmall.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), R.drawable.white));
            // The Target is stored on the holder so the next bind of this holder can cancel it.
            holder.target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Skips the update when the view's context is an Activity that is finishing.
                    if (!(holder.imageView.getContext() instanceof Activity) || !((Activity) holder.imageView.getContext()).isFinishing()) {
                        holder.imageView.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(bitmap));
                        holder.imageCheck.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheck.getContext().getResources(), R.drawable.blue)));
                        holder.imageCheckSmall.setImageBitmap(new CropBitmapCircle().getCroppedBitmap(BitmapFactory.decodeResource(holder.imageCheckSmall.getContext().getResources(), R.drawable.white)));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(holder.imageView.getContext()).load(users.get(position).getPhoto50()).into(holder.target);
            holder.firstName.setText(users.get(position).getFirstName());
            holder.lastName.setText(users.get(position).getLastName());
        }

        // Selection is looked up by id, not by position, so it follows a user across different
        // adapters and orders.
        if (checkedIds.indexOf(userIds.get(position))>-1) {
            holder.imageCheck.setVisibility(View.VISIBLE);
            holder.imageCheckSmall.setVisibility(View.VISIBLE);
            holder.imageSelected.setVisibility(View.VISIBLE);
            holder.firstName.setTextColor(ContextCompat.getColor(holder.firstName.getContext(), R.color.colorAccent));
            holder.lastName.setTextColor(ContextCompat.getColor(holder.lastName.getContext(), R.color.colorAccent));
        } else {
            holder.imageCheck.setVisibility(View.GONE);
            holder.imageCheckSmall.setVisibility(View.GONE);
            holder.imageSelected.setVisibility(View.GONE);
            holder.firstName.setTextColor(ContextCompat.getColor(holder.firstName.getContext(), R.color.black));
            holder.lastName.setTextColor(ContextCompat.getColor(holder.lastName.getContext(), R.color.black));
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView, imageCheck, imageCheckSmall, imageSelected;
        private TextView firstName, lastName;
        private Target target;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            imageCheck = (ImageView) itemView.findViewById(R.id.check);
            imageCheckSmall = (ImageView) itemView.findViewById(R.id.check_small);
            imageSelected = (ImageView) itemView.findViewById(R.id.selected);
            firstName = (TextView)itemView.findViewById(R.id.first_name);
            lastName = (TextView)itemView.findViewById(R.id.last_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignores taps on a row that is no longer bound to a position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The id is added if absent and otherwise removed by value, so each tap toggles it.
            if (checkedIds.indexOf(userIds.get(getAdapterPosition()))==-1) {
                checkedIds.add(userIds.get(getAdapterPosition()));
            } else {
                checkedIds.remove(userIds.get(getAdapterPosition()));
            }

            // types follows row order over this adapter's users, while checkedIds keeps tap order.
            // Checked ids not in this list contribute no type.
            ArrayList<String> types = new ArrayList<>();
            for (int i = 0; i < users.size(); i++)
                if (checkedIds.indexOf(userIds.get(i)) >= 0)
                    types.add(users.get(i).getTypeGroup());

            // Hands over the shared checked list itself, not a copy. notifyDataSetChanged then
            // redraws every row's check state.
            mClickListener.onItemClick(checkedIds, types);
            notifyDataSetChanged();
        }
    }

    /**
     * Must be called before any row is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setClickListener(RecyclerAdapter.ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * The first list holds the checked ids and the second the typeGroup values of the checked
     * rows.
     */
    public interface ItemClickListener {
        void onItemClick(ArrayList<String> position, ArrayList<String> position1);
    }
}
