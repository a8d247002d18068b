// Stand-in for com.bumptech.glide.Glide, which no registry serves: hands each load on to Picasso 2.5.2.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static class RequestManager {
        private final Context context;

        RequestManager(Context context) {
            this.context = context;
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(context, url);
        }
    }

    public static class RequestBuilder {
        private final Context context;
        private final String url;
        private int width;
        private int height;

        RequestBuilder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public RequestBuilder thumbnail(float sizeMultiplier) {
            return this;
        }

        public RequestBuilder override(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public void into(ImageView imageView) {
            if (url == null || url.isEmpty()) {
                imageView.setImageDrawable(null);
                return;
            }
            if (width > 0 && height > 0) {
                Picasso.with(context).load(url).resize(width, height).into(imageView);
            } else {
                Picasso.with(context).load(url).into(imageView);
            }
        }
    }
}
