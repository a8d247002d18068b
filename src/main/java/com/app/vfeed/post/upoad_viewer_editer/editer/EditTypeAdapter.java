/*
 * Turns every EditType constant, in declaration order, into a row that uses the constant's VALUE
 * as its image resource and its name as the label, and reports taps to the listener passed in.
 */
package com.app.vfeed.post.upoad_viewer_editer.editer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;

/**
 * The editor's tool list: one icon and label per EditType.
 */
public class EditTypeAdapter extends RecyclerView.Adapter<EditTypeAdapter.ViewHolder> {
  private EditType[] editTypes = EditType.values();
  private OnEditTypeClickListener listener;

  public EditTypeAdapter(OnEditTypeClickListener listener) {
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_type_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // VALUE is passed as a drawable resource id, and the label comes from name(), so the text
    // shown is exactly the constant as written.
    holder.image.setImageResource(editTypes[position].VALUE);
    holder.title.setText(editTypes[position].name());
    // The position is captured at bind time; the array is not changed after construction, so it
    // keeps matching the row.
    holder.itemView.setOnClickListener(v -> listener.onClick(editTypes[position]));
  }

  @Override
  public int getItemCount() {
    return editTypes.length;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private TextView title;

    ViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.image);
      title = itemView.findViewById(R.id.title);
    }
  }

  public interface OnEditTypeClickListener {
    void onClick(EditType editType);
  }
}
