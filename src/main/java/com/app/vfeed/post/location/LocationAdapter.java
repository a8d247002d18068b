/*
 * Feeds a RecyclerView a map header followed by a list of places. Position 0 is always the header,
 * which shows a static map image loaded from the URL given to setUrl, or hides it when that URL is
 * null. Each later position i shows entry i-1 of the list, so the item count is one more than the
 * list size. setData sorts the list by its sort distance before redrawing, and row clicks are
 * passed back through the Click callback with the tapped model, never for the header.
 */
package com.app.vfeed.post.location;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private ArrayList<LocationModel> locationModels = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; only their
     * being distinct matters.
     */
    private final int TYPE_HEADER = 1882;
    private final int TYPE_ITEM = 1883;
    /**
     * imageShowed records that the header has already loaded the map; search turns off the accent
     * tint on the first data row.
     */
    private boolean imageShowed,search;
    private String url;

    public void setData(ArrayList<LocationModel> locationModels,boolean search){
        this.search = search;
        this.locationModels = locationModels;
        // The list reference is kept, not copied, so this in-place sort also reorders the caller's
        // list; an entry with sort distance -1 lands ahead of any real distance.
        Collections.sort(this.locationModels, (o1, o2) -> Integer.compare(o1.getSortDistanse(), o2.getSortDistanse()));
        notifyDataSetChanged();
    }

    public void setUrl(String url){
        // Clearing the flag makes the next non-null URL load again even when the header's tag
        // already matches it.
        if(url == null) imageShowed = false;
        this.url = url;
        notifyDataSetChanged();
    }

    public interface Click{
        void onClick(LocationModel locationModel);
    }

    private Click click;

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder;
        if(viewType == TYPE_HEADER){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.location_header_map_item,viewGroup,false);
            holder = new ViewHolder(view);
        }else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.location_add_item,viewGroup,false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        if(getItemViewType(i) == TYPE_HEADER){
            if(url!=null) {
                holder.mapImage.setVisibility(View.VISIBLE);
                // The map is loaded only once per URL in each header view. Later rebinds of the
                // header keep the image already in the view.
                if(!imageShowed || !url.equals(holder.mapImage.getTag())) {
                    Picasso.with(holder.mapImage.getContext()).load(url).into(holder.mapImage);
                    holder.mapImage.setTag(url);
                    imageShowed = true;
                }
            }
            else {
                holder.mapImage.setVisibility(View.GONE);
            }
        }else {
            // Shifts past the header, so adapter position 1 reads list entry 0.
            final int position = i - 1;
            // Only the first sorted entry gets the accent tint, and only outside search mode.
            if (position == 0 && !search) {
                holder.locationCircle.setColorFilter(ContextCompat.getColor(holder.locationCircle.getContext(),
                        R.color.colorAccent));
            } else {
                holder.locationCircle.setColorFilter(ContextCompat.getColor(holder.locationCircle.getContext(),
                        R.color.elevation_line));
            }
            holder.title.setText(locationModels.get(position).getTitles());
            holder.distance.setText(locationModels.get(position).getDistances());
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one row.
        return locationModels.size()+1;
    }

    /**
     * Both layouts share this holder; findViewById returns null for ids a layout lacks, and
     * onBindViewHolder only touches the views that belong to the bound type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title,distance;
        private ImageView locationCircle,mapImage;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView)itemView.findViewById(R.id.title);
            distance = (TextView)itemView.findViewById(R.id.distance);
            locationCircle = (ImageView)itemView.findViewById(R.id.circle_location_image);
            mapImage = (ImageView)itemView.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // position > 0 skips the header and also RecyclerView.NO_POSITION (-1), which is
            // returned while the row is being removed.
            if(click != null && position > 0)
                click.onClick(locationModels.get(position-1));
        }

    }
}
