/*
 * Shows a card's GIF attachments as a wrapped grid of small previews whenever the card has at
 * least one GIF image, with as many cells per row as fit the screen width. Each cell loads a
 * preview with Picasso, is labelled with the GIF type, and opens GifActivity when tapped.
 */
package com.app.vfeed.section.newsFeed.collage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class CollageGif {

    public CollageGif(LinearLayout ll, FeedCard mData) {

        if (mData.getGifImage().size() > 0) {
            ll.setVisibility(View.VISIBLE);
            Context context = ll.getContext();

            // Cells per row is the screen width divided by 120 dp in pixels; a 1080 px screen at
            // density 3 gives 1080 / 360 = 3.
            int gifCountRow = DisplayMetrics.getWidth() / new PxToDp().dpToPx(context, 120);
            LinearLayout horLayout = new LinearLayout(context);
            horLayout.setOrientation(LinearLayout.HORIZONTAL);
            ll.addView(horLayout);

            // Iterates over the GIF URLs and starts a new row, padded by 4 dp at the top, whenever
            // i is a multiple of the row count.
            for (int i = 0; i < mData.getGifUrl().size(); i++) {
                if (i % gifCountRow == 0) {
                    horLayout = new LinearLayout(context);
                    horLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horLayout.setPadding(0, new PxToDp().dpToPx(context, 4), 0, 0);
                    ll.addView(horLayout);
                }
                View view = addView(horLayout);
                ImageView image = (ImageView) view.findViewById(R.id.image);
                TextView extTv = (TextView) view.findViewById(R.id.ext);
                String url = mData.getGifUrl().get(i);
                // The still image URL is preferred when one exists at this index; otherwise the
                // GIF URL itself is loaded.
                if (mData.getGifImage().size() > i) url = mData.getGifImage().get(i);
                int width = 120;
                int height = 120;
                if (i >= 0 && mData.getGifWidth().size() > 0) {
                    if (i < mData.getGifWidth().size()) {
                        width = mData.getGifWidth().get(i);
                        height = mData.getGifHeight().get(i);
                    }
                }
                // Stored sizes are cut to a third before resizing, so 360x240 becomes 120x80 and
                // the default 120x120 becomes 40x40. A zero or negative size skips loading and
                // leaves the cell without an image.
                if (width > 0 && height > 0) {
                    width = width / 3;
                    height = height / 3;
                    Picasso.with(context).load(url).resize(width, height).into(image);
                }
                click(image, mData, i);
                extTv.setText(" " + mData.getGifType().get(i) + " ");
            }
        }
    }

    private void click(ImageView imageView, FeedCard mData, int i) {
        imageView.setOnClickListener(v -> {
            // A tap does nothing when there is no still image at this index. The mp4 URL is added
            // only when present, and the size extras always come from the first GIF's entry,
            // whichever cell was tapped.
            if (i < mData.getGifImage().size()) {
                Intent intent = new Intent(v.getContext(), GifActivity.class);
                if (i < mData.getGifMp4().size()) {
                    intent.putExtra("gifUrl", mData.getGifMp4().get(i));
                }
                intent.putExtra("gifImage", mData.getGifImage().get(i));
                intent.putExtra("gifTitle", mData.getGifType().get(i));
                intent.putExtra("ownerId", mData.getGifOwnerId().get(i));
                intent.putExtra("gifId", mData.getGifId().get(i));
                if (mData.getGifWidth().get(0) > 0) {
                    intent.putExtra("gif_width", (Serializable) mData.getGifWidth().get(0));
                    intent.putExtra("gif_height", (Serializable) mData.getGifHeight().get(0));
                }
                v.getContext().startActivity(intent);
            }
        });
    }

    private View addView(@Nullable LinearLayout ll) {
        Context context = ll.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage_gif_item, null);
        ll.addView(view);
        return view;
    }
}
