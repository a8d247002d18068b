/*
 * Lays out a feed card's media as rows of cells and binds each cell as a photo, video or album.
 * The constructor runs collage, which clears the target layout and returns one CollageView per
 * entry of getPhoto604; setUI then fills those cells by the same index. Which branch a cell takes
 * depends only on its index and the card's video and album counts, so the card's lists are read as
 * photos, then videos, then albums. Video taps play inline in the given WebView or open a separate
 * screen, and album taps open PhotoAlbumActivity.
 */
package com.app.vfeed.section.newsFeed.collage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.photo.PhotoAlbumActivity;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.InitWebViewVideo;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.viewer.InitImage;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Collage {

    /**
     * Raw admin flag from the caller: passed to PhotoAlbumActivity as is, and turned into true for
     * the photo viewer only when it equals 1.
     */
    private int groupAdmin;
    /**
     * Card type read once in the constructor; clickVideo compares it with "post" to choose inline
     * playback.
     */
    private String postType;

    public Collage(LinearLayout ll,
                   FeedCard mData,
                   boolean isPost,
                   ImageView videoImage320, WebView videoWebView, int groupAdmin) {
        this.groupAdmin = groupAdmin;
        this.postType = mData.getType();
        // collage must run first, because setUI indexes into the cells it returns.
        ArrayList<CollageView> collageViews = collage(ll, mData, isPost, videoImage320, videoWebView);
        setUI(collageViews, mData, isPost, videoImage320, videoWebView);
    }

    /**
     * Picks each cell's kind by index range: with N preview URLs, A albums and U URLs left after
     * dropping the video count, cells 0 to U-A-1 are photos, cells below N-A are videos, and the
     * rest are albums. Example: N=7 with two videos and one album gives U=5, so cells 0-3 are
     * photos, 4-5 videos and 6 the album. videoPosition and albumPosition count the cells already
     * bound in each group and index the card's video and album lists.
     */
    private void setUI(final ArrayList<CollageView> collageViews,
                       FeedCard mData,
                       boolean isPost,
                       ImageView videoImage320, WebView videoWebView) {
        Context context = videoImage320.getContext();
        int videoPosition = 0;
        int albumPosition = 0;
        for (int i = 0; i < mData.getPhoto604().size(); i++) {
            if (collageViews.size() <= i) continue;
            // All cells hold the same list, so this bound is the same for every i.
            if (i <= collageViews.get(i).getUrlsWithoutVideo().size() - mData.getAlbumSize().size() - 1) {
                // The viewer gets the first getPhotoText().size() URLs, rebuilt for each photo
                // cell, together with this cell's index i.
                ArrayList<String> urls = new ArrayList<>();
                for (int u = 0; u < mData.getPhotoText().size(); u++) {
                    urls.add(collageViews.get(i).getUrlsWithoutVideo().get(u));
                }
                ImageView imageView;
                boolean groupAdminBoolean = false;
                if (groupAdmin == 1) groupAdminBoolean = true;
                imageView = collageViews.get(i).getImageView();
                // The delete callback hides the cell with INVISIBLE, which keeps its space so the
                // rest of the row does not shift.
                new InitImage().initImage(imageView,
                        urls,
                        i,
                        mData.getPhotoText(),
                        mData.getPhotoOwnerId(),
                        mData.getPhotoId(),
                        mData.getPhotoAlbumId(),
                        mData.getWidth().get(i),
                        mData.getHeight().get(i),
                        groupAdminBoolean,
                        delPos -> imageView.setVisibility(View.INVISIBLE)
                );
            } else if (i < mData.getPhoto604().size() - mData.getAlbumSize().size()) {
                // Video cells get a Picasso preview with the black placeholder for both loading
                // and failure, plus the play logo and the duration at videoPosition.
                Picasso.with(context)
                        .load(mData.getPhoto604().get(i))
                        .placeholder(R.drawable.placeholder_black)
                        .error(R.drawable.placeholder_black)
                        .into(collageViews.get(i).getImageView());
                collageViews.get(i).getDuration().setVisibility(View.VISIBLE);
                collageViews.get(i).getLayoutExt().setVisibility(View.VISIBLE);
                collageViews.get(i).getDuration().setText(mData.getVideoDuration().get(videoPosition));
                collageViews.get(i).getLogo().setVisibility(View.VISIBLE);
                collageViews.get(i).getLogo().setImageResource(R.drawable.ic_attachment_play);

                // albumPosition is still zero here, because every album cell comes after every
                // video cell, so the index equals videoPosition. A restricted flag of "1" makes
                // the tap show a short toast instead of binding playback.
                if (mData.getVideoContentRestricted().get(videoPosition + albumPosition) != null
                        && mData.getVideoContentRestricted().get(videoPosition + albumPosition).equals("1")) {
                    collageViews.get(i).getImageView()
                            .setOnClickListener(view -> Toast
                                    .makeText(DisplayMetrics.getContext(), "Видео недоступно", Toast.LENGTH_SHORT).show());
                } else {
                    clickVideo(collageViews.get(i).getImageView(),
                            mData.getVideoID().get(videoPosition + albumPosition),
                            mData.getVideoOwnerId().get(videoPosition + albumPosition), isPost, videoImage320, videoWebView);
                }
                videoPosition++;
            } else {
                // Album cells load with Glide at half the stored size, showing a 20% thumbnail
                // first; an 800x600 entry is decoded at 400x300.
                Glide.with(context)
                        .load(mData.getPhoto604().get(i))
                        .thumbnail(0.2f)
                        .override(mData.getWidth().get(i) / 2,mData.getHeight().get(i) / 2)
                        .into(collageViews.get(i).getImageView());
                collageViews.get(i).getDuration().setVisibility(View.VISIBLE);
                collageViews.get(i).getLayoutExt().setVisibility(View.VISIBLE);
                collageViews.get(i).getAlbumLogo().setVisibility(View.VISIBLE);
                collageViews.get(i).getDuration().setText("   " + mData.getAlbumSize().get(albumPosition));
                // albumPosition is passed by value, so each album listener keeps its own index
                // despite the increment below.
                clickAlbum(collageViews.get(i).getImageView(), mData, albumPosition);
                albumPosition++;
            }
        }
    }

    /**
     * Fills rows greedily by aspect ratio: each item adds width/height to a running sum, and a new
     * row starts when the sum would reach 3.18. Example: ratios 1.5, 1.5 and 0.75 put the first
     * two in one row (sum 3.0), and the third starts a new row because 3.0 + 0.75 = 3.75. A row
     * takes the height of the item that opens it. Each item's width is its stored width, plus 4 dp
     * when it is not first in its row.
     */
    public ArrayList<CollageView> collage(LinearLayout ll,
                                          FeedCard mData,
                                          boolean isPost,
                                          ImageView videoImage320, WebView videoWebView) {
        Context context = ll.getContext();
        // Clearing first means a repeated call replaces the previous collage instead of adding a
        // second one.
        ll.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage, null);
        LinearLayout collage = (LinearLayout) view.findViewById(R.id.main);
        float ratioSum = 0;
        float coefficient = 3.18f;
        int countRowInt = 0;
        LinearLayout row = null;

        ArrayList<String> urlsWithoutVideo = new ArrayList<>();
        // Copies the preview URLs, then drops as many entries from the end as the card reports
        // videos; setUI uses only the resulting size and leading entries.
        urlsWithoutVideo.addAll(mData.getPhoto604()); // video remove
        for (int j = 0; j < mData.getVideoArraySize(); j++) {
            urlsWithoutVideo.remove(urlsWithoutVideo.size() - 1);
        }
        ArrayList<CollageView> collageViews = new ArrayList<>();

        for (int i = 0; i < mData.getPhoto604().size(); i++) {
            boolean firstItemIInRow = true;
            // Boxed width and height are divided as floats, so 1200x800 gives 1.5 rather than the
            // integer 1.
            float ratioPosition = Float.valueOf(mData.getWidth().get(i)) / Float.valueOf(mData.getHeight().get(i));
            if (ratioSum + ratioPosition >= coefficient) {
                countRowInt = 0;
                ratioSum = 0;
            }
            // Only the item that opens a row sees a zero sum; it gets the first-item layout and no
            // extra width.
            if (ratioSum > 0) firstItemIInRow = false;

            // The very first row uses its own row layout; later rows are added only right after
            // the counter was reset.
            if (i == 0) {
                row = addFirstRow(collage, mData.getHeight().get(i));
            } else if (countRowInt == 0) {
                row = addRow(collage, mData.getHeight().get(i));
            }

            View imgView;
            if (firstItemIInRow) {
                imgView = addFirstImage(row);
                imgView.findViewById(R.id.main).getLayoutParams().width = mData.getWidth().get(i);
            } else {
                imgView = addImage(row);
                imgView.findViewById(R.id.main).getLayoutParams().width = mData.getWidth().get(i) + new PxToDp().dpToPx(context, 4);
            }
            collageViews.add(new CollageView());
            collageViews.get(collageViews.size() - 1).setImageView((ImageView) imgView.findViewById(R.id.image));
            collageViews.get(collageViews.size() - 1).setDuration((TextView) imgView.findViewById(R.id.ext));
            collageViews.get(collageViews.size() - 1).setLayoutExt((LinearLayout) imgView.findViewById(R.id.layout_ext));
            collageViews.get(collageViews.size() - 1).setLogo((ImageView) imgView.findViewById(R.id.logo));
            collageViews.get(collageViews.size() - 1).setAlbumLogo((ImageView) imgView.findViewById(R.id.album_logo));
            countRowInt++;
            ratioSum += ratioPosition;
            collageViews.get(collageViews.size() - 1).setUrlsWithoutVideo(urlsWithoutVideo);
        }
        ll.addView(view);
        return collageViews;
    }

    /**
     * Holds the views of one collage cell, so setUI can fill them without searching the layout
     * again.
     */
    private class CollageView {
        private ArrayList<String> urlsWithoutVideo;
        private ImageView imageView;
        private ImageView albumLogo;
        private TextView duration;
        private ImageView logo;
        private LinearLayout layoutExt;

        public ArrayList<String> getUrlsWithoutVideo() {
            return urlsWithoutVideo;
        }

        void setUrlsWithoutVideo(ArrayList<String> urlsWithoutVideo) {
            this.urlsWithoutVideo = urlsWithoutVideo;
        }

        public ImageView getImageView() {
            return imageView;
        }

        void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getDuration() {
            return duration;
        }

        void setDuration(TextView duration) {
            this.duration = duration;
        }

        public LinearLayout getLayoutExt() {
            return layoutExt;
        }

        void setLayoutExt(LinearLayout layoutExt) {
            this.layoutExt = layoutExt;
        }

        public ImageView getLogo() {
            return logo;
        }

        void setLogo(ImageView logo) {
            this.logo = logo;
        }

        public ImageView getAlbumLogo() {
            return albumLogo;
        }

        void setAlbumLogo(ImageView albumLogo) {
            this.albumLogo = albumLogo;
        }
    }

    /**
     * On tap, opens the album screen in a new task, passing the owner, the admin flag and the
     * album ID at albumPosition.
     */
    private void clickAlbum(View view, FeedCard mData, int albumPosition) {
        view.setOnClickListener(v -> {
            Intent intent = new Intent(view.getContext(), PhotoAlbumActivity.class);
            intent.putExtra("ownerId", mData.getOwnerId());
            intent.putExtra("groupAdmin", groupAdmin);
            intent.putExtra("album_id", mData.getAlbumID().get(albumPosition));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
        });
    }

    private void clickVideo(View view,
                            String videoID,
                            String videoOwnerId,
                            boolean isPost,
                            ImageView videoImage320, WebView videoWebView) {
        view.setOnClickListener(v -> {
            // Inline playback happens only for posts whose card type is known and differs from
            // "post"; every other case opens the separate video screen through ClickVideo.
            if (isPost && postType != null && postType.equals("post") == false) {
                // The preview is hidden before the request and shown again only if the response
                // cannot be parsed.
                videoImage320.setVisibility(View.INVISIBLE);
                VKRequest request = new VKRequest("execute.video_get_owner_info",
                        VKParameters.from("videos", videoOwnerId + "_" + videoID, "count", "1", "extended", "1")
                );
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        try {
                            // Reads the first entry of response.videos.items; a missing key or an
                            // empty array raises JSONException.
                            JSONObject object = response.json.getJSONObject("response")
                                    .getJSONObject("videos")
                                    .getJSONArray("items")
                                    .getJSONObject(0);
                            // Without a "files" object the player page URL is loaded; otherwise
                            // the mp4_360 file is used. On a parse failure the preview is shown
                            // again.
                            if (object.isNull("files")) {
                                InitWebViewVideo.setWebView(videoWebView, object.getString("player"));
                            } else {
                                InitWebViewVideo.setWebView(videoWebView, object.getJSONObject("files").getString("mp4_360"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            videoImage320.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                new ClickVideo().goToActivity(videoOwnerId, videoID, null);
            }
        });
    }

    /**
     * The height is set after addView: if the row is the inflated root, inflating with a null
     * parent leaves it without layout params until it is attached.
     */
    private LinearLayout addFirstRow(@Nullable LinearLayout ll, int h) {
        Context context = ll.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage_row_first, null);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.row);
        ll.addView(view);
        row.getLayoutParams().height = h;
        return row;
    }

    private LinearLayout addRow(@Nullable LinearLayout ll, int h) {
        Context context = ll.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage_row, null);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.row);
        ll.addView(view);
        row.getLayoutParams().height = h;
        return row;
    }

    /**
     * Cells are appended left to right in the given row; the first cell of a row uses its own
     * layout.
     */
    private View addFirstImage(@Nullable LinearLayout ll) {
        Context context = ll.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage_item_first, null);
        ll.addView(view);
        return view;
    }

    private View addImage(@Nullable LinearLayout ll) {
        Context context = ll.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.collage_item, null);
        ll.addView(view);
        return view;
    }
}
