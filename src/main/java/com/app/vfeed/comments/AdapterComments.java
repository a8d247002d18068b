/*
 * Shows one feed post and its comments in a single RecyclerView list. The row at index
 * lastPosition is a header that embeds the post through a nested NewsFeedAdapter and offers a
 * "show more" control; every other row renders one Comment with its author, text, likes, photos,
 * sticker, video and documents. addDataBottom and addDataComments decide where the header sits and
 * whether it needs an extra slot, and getItemViewType and getItemCount read the same reverse flag
 * and lastPosition, so all of them must change together. Likes are toggled in the list first and
 * then sent as VK API requests. Taps on text, rows, reply and "show more" go to listeners the
 * owner registers.
 */
package com.app.vfeed.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.activity.UserPageActivity;
import com.app.vfeed.model.Comment;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.newsFeed.NewsFeedAdapter;
import com.app.vfeed.section.newsFeed.gif.ImageLoadProgressBar;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.InitWebViewVideo;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.UserLink;
import com.app.vfeed.viewer.InitImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row uses the same ViewHolder class; which layout it is inflated from depends only on
 * whether its position equals lastPosition.
 */
public class AdapterComments extends RecyclerView.Adapter<AdapterComments.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder only tests for TYPE_HEADER,
     * so any other value inflates a comment row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final String FRAGMENT = "fragment";
    private final String FRAGMENT_VIDEO = "fragmentVideo";
    /**
     * True when the header sits after the comments; getItemCount then adds one slot past the last
     * comment for it.
     */
    boolean reverse;
    /**
     * Loaded comments in display order; after addDataBottom with 9 or fewer comments, index 0
     * holds a blank Comment that occupies the header's slot.
     */
    private ArrayList<Comment> comments;
    /**
     * The post being commented on; its comment-count string drives the "show more" text, and it is
     * the only item given to the nested feed adapter.
     */
    private FeedCard feedCard;
    /**
     * Recreated on each header bind and kept so setDestroyWebView can forward to it; null until
     * the header has been bound once.
     */
    private NewsFeedAdapter mAdapter;
    private ClickListener clickListener;
    private ReplyClickListener replyClickListener;
    private ShowCommentsClick showCommentsClick;
    /**
     * Index of the header row; starts at 0, is set to the comment count by addDataBottom (10 or
     * more comments) and addDataComments, and moves back one in deleteComment when an earlier row
     * is removed.
     */
    int lastPosition = 0;

    public AdapterComments(ArrayList<Comment> comments, FeedCard feedCard) {
        this.comments = comments;
        this.feedCard = feedCard;
    }

    /**
     * Sets the post's total count to "0", so on the next header bind the remaining count is not
     * positive and both the "show more" text and its progress bar are hidden; the comment list
     * itself is kept.
     */
    public void cleaComments() {
        feedCard.setComments("0");
        notifyDataSetChanged();
    }

    /**
     * Appends more comments and moves the header to index size, just after the last of them;
     * getItemCount only adds a slot for it when reverse is set or the list is empty.
     */
    public void addDataComments(ArrayList<Comment> comments) {
        this.comments.addAll(comments);
        lastPosition = this.comments.size();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with a copy of the given comments. With 10 or more, order is kept, reverse
     * is set and the header goes one past the last comment. With 9 or fewer, the list is reversed
     * and a blank Comment is inserted at index 0 to fill the header slot, which matches
     * lastPosition only while it is still 0; getItemCount then adds no extra slot.
     */
    public void addDataBottom(ArrayList<Comment> comments) {
        this.comments = new ArrayList<>(comments);
        // Example: 12 comments give reverse = true, header at index 12 and an item count of 13; 3
        // comments give [blank, c3, c2, c1] with the header on index 0 and a count of 4.
        if (this.comments.size() > 9) {
            reverse = true;
        } else {
            reverse = false;
        }

        if (reverse) {
            lastPosition = comments.size();
        } else {
            Collections.reverse(this.comments);
            this.comments.add(0, new Comment());
        }

        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored. The click lambdas bound in onBindViewHolder capture
     * their position, so every row from the removed one onward is rebound to refresh it.
     * lastPosition moves back by one when the removed row was before the header.
     */
    public void deleteComment(int position) {
        if (comments.size() > position) {
            comments.remove(position);
            if (position < lastPosition) {
                lastPosition--;
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, comments.size());
        }

    }

    /**
     * Receiver for taps on comment text and on whole comment rows.
     */
    public void itemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Forwards to the nested post adapter; does nothing if the header has never been bound.
     */
    public void setDestroyWebView() {
        if (mAdapter != null) {
            mAdapter.setDestroyWebView();
        }
    }

    /**
     * The row at lastPosition becomes the header, every other row is filled from
     * comments.get(position). A recycled holder keeps whatever it last showed, so each attachment
     * view is first set to GONE and only made visible when the current comment has that
     * attachment.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (position == lastPosition) {
            final Context context = holder.nextCommentsCount.getContext();
            if (feedCard.getComments() != null && !feedCard.getComments().equals("")) {
                // Remaining = post total minus loaded rows; e.g. total "25" with 10 rows gives 15,
                // and EndOfWords picks the word form for that number. In the non-reverse layout
                // the blank header row counts in comments.size(). Integer.valueOf throws
                // NumberFormatException if the stored count is not a decimal integer, and a null
                // or empty count leaves both views as they were.
                if (Integer.valueOf(feedCard.getComments()) - comments.size() > 0 && comments.size() > 0) {
                    holder.progressBarComments.setVisibility(View.GONE);
                    holder.nextCommentsCount.setVisibility(View.VISIBLE);
                    String next = "Показать еще "
                            + new EndOfWords("комментарий", "комментария", "комментариев", "комментариев").setEndOfWords(String.valueOf(Integer.valueOf(feedCard.getComments()) - comments.size()));
                    holder.nextCommentsCount.setText(next);
                } else {
                    holder.nextCommentsCount.setVisibility(View.GONE);
                    holder.progressBarComments.setVisibility(View.GONE);
                }
            }


            // INVISIBLE rather than GONE keeps the text's space while the progress bar shows.
            // showCommentsClick is called without a null check, so it must be registered before
            // the header can be tapped.
            holder.nextCommentsCount.setOnClickListener(view -> {
                holder.nextCommentsCount.setVisibility(View.INVISIBLE);
                holder.progressBarComments.setVisibility(View.VISIBLE);
                showCommentsClick.getComments();

            });

            // Each header bind builds a new layout manager and NewsFeedAdapter over a one-item
            // list holding feedCard, replacing the previous mAdapter.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            holder.cardview.setLayoutManager(mLayoutManager);

            ArrayList<FeedCard> feedCards = new ArrayList<>();
            feedCards.add(feedCard);

            mAdapter = new NewsFeedAdapter(null, false, true, mLayoutManager);
            holder.cardview.setHasFixedSize(true);

            holder.cardview.setAdapter(mAdapter);
            mAdapter.setData(feedCards);

        } else {

            final Context context = holder.imageAuthor.getContext();

            // Hidden first so a recycled row does not keep an earlier comment's text when this one
            // has none.
            holder.textComment.setVisibility(View.GONE);

            // With the header after the comments it sits at index size and never reaches this
            // branch; the check also stops an out-of-range position from reading the list.
            if (position < comments.size()) {
                if (comments.get(position).getTextComment() != null && !comments.get(position).getTextComment().equals(""))
                    holder.textComment.setVisibility(View.VISIBLE);
                Picasso.with(context).load(comments.get(position).getPhoto100()).into(holder.imageAuthor);
                // Turns a "[target|name]" tag in the text the view holds at this point into a
                // clickable name; UserLink then writes this comment's text.
                setTextVIewSpan(holder.textComment);
                new UserLink().set(holder.textComment, comments.get(position).getTextComment());
                // Reports the tapped view, the comment and its position to clickListener when one
                // is set.
                holder.textComment.setOnClickListener(view -> {
                    if (clickListener != null) {
                        clickListener.onClick(view, comments.get(position), position);
                    }
                });
                holder.nameAuthor.setText(comments.get(position).getFirstName() + " " + comments.get(position).getLastName());
                holder.dateTV.setText(comments.get(position).getDate());
                holder.imageAuthor.setOnClickListener(v -> userClick(context, comments.get(position).getFromId()));
                holder.nameAuthor.setOnClickListener(v -> userClick(context, comments.get(position).getFromId()));


                // Zero likes shows empty text rather than "0"; CheckBigNumbers formats the count
                // otherwise.
                if (comments.get(position).getLikesCount() > 0) {
                    holder.countLike.setText(new CheckBigNumbers().change(comments.get(position).getLikesCount()));
                } else {
                    holder.countLike.setText("");
                }

                // getUserLike() == 1 means the current user liked the comment: accent color on
                // icon and count, gray tones otherwise.
                if (comments.get(position).getUserLike() == 1) {
                    setColorFilter(R.color.colorAccent, R.color.colorAccent, holder.commentLike, holder.countLike);
                } else {
                    setColorFilter(R.color.elevation_line, R.color.grayLight, holder.commentLike, holder.countLike);
                }

                // An already liked comment stays tappable even when getCanLike() is not 1, so the
                // like can still be removed; listeners are cleared otherwise because a recycled
                // holder keeps old ones.
                if (comments.get(position).getCanLike() == 1 || comments.get(position).getUserLike() == 1) {
                    holder.commentLike.setOnClickListener(v -> clickLike(holder.commentLike, holder.countLike, position));
                    holder.countLike.setOnClickListener(v -> clickLike(holder.commentLike, holder.countLike, position));
                } else {
                    holder.commentLike.setOnClickListener(null);
                    holder.countLike.setOnClickListener(null);
                }

                // Passes the author's id and first name; replyClickListener is called without a
                // null check, so it must be registered before a reply icon is tapped.
                holder.reply.setOnClickListener(v -> replyClickListener.onClick(comments.get(position).getFromId()
                        , comments.get(position).getFirstName()));

                holder.photo.setVisibility(View.GONE);


                // Only the first two URLs of getPhoto604 are shown, in photo and photo2. Each gets
                // its own one-element lists for InitImage, and both use the comment's single
                // description, owner, photo and album ids.
                if (comments.get(position).getPhoto604().size() > 0) {
                    holder.photo.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(comments.get(position).getPhoto604().get(0)).into(holder.photo);

                    ArrayList<String> urls = new ArrayList<>(1);
                    urls.add(comments.get(position).getPhoto604().get(0));

                    ArrayList<String> description = new ArrayList<>(1);
                    description.add(comments.get(position).getPhotoDescription());

                    ArrayList<String> ownerId = new ArrayList<>(1);
                    ownerId.add(comments.get(position).getPhotoOwnerId());

                    ArrayList<String> photoId = new ArrayList<>(1);
                    photoId.add(comments.get(position).getPhotoId());

                    ArrayList<String> albumId = new ArrayList<>(1);
                    albumId.add(comments.get(position).getPhotoAlbumId());

                    // When InitImage reports a deletion, the comment is marked hidden and the
                    // whole list is rebound; the photo then stays INVISIBLE, so the row keeps its
                    // space.
                    new InitImage().initImage(holder.photo, urls, 0, description, ownerId, photoId, albumId, false, delPos -> {
                        comments.get(position).setHide(true);
                        notifyDataSetChanged();
                    });
                    holder.photo.setVisibility(View.VISIBLE);
                    if (comments.get(position).isHide()) {
                        holder.photo.setVisibility(View.INVISIBLE);
                    }
                }

                holder.photo2.setVisibility(View.GONE);
                if (comments.get(position).getPhoto604().size() > 1) {
                    holder.photo2.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(comments.get(position).getPhoto604().get(1)).into(holder.photo2);

                    ArrayList<String> urls = new ArrayList<>(1);
                    urls.add(comments.get(position).getPhoto604().get(1));

                    ArrayList<String> description = new ArrayList<>(1);
                    description.add(comments.get(position).getPhotoDescription());

                    ArrayList<String> ownerId = new ArrayList<>(1);
                    ownerId.add(comments.get(position).getPhotoOwnerId());

                    ArrayList<String> photoId = new ArrayList<>(1);
                    photoId.add(comments.get(position).getPhotoId());

                    ArrayList<String> albumId = new ArrayList<>(1);
                    albumId.add(comments.get(position).getPhotoAlbumId());

                    new InitImage().initImage(holder.photo2, urls, 0, description, ownerId, photoId, albumId, false, delPos -> {
                        comments.get(position).setHide(true);
                        notifyDataSetChanged();
                    });
                    holder.photo2.setVisibility(View.VISIBLE);
                    if (comments.get(position).isHide()) {
                        holder.photo2.setVisibility(View.INVISIBLE);
                    }
                }

                holder.sticker.setVisibility(View.GONE);

                if (comments.get(position).getSticker() != null) {
                    holder.sticker.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(comments.get(position).getSticker()).into(holder.sticker);
                }

                holder.videolayout.setVisibility(View.GONE);

                if (comments.get(position).getVideo() != null) {
                    holder.videolayout.setVisibility(View.VISIBLE);
                    // The video box is the screen width minus 84dp, at a 16:9 ratio; e.g. a 1080
                    // px width with 84dp as 252 px gives 828 px wide and 828 * 9 / 16 = 465 px
                    // tall after integer division.
                    int width = DisplayMetrics.getWidth() - new PxToDp().dpToPx(context, 84);
                    int height = (width * 9) / 16;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                    holder.videolayout.setLayoutParams(params);
                    Picasso.with(context).load(comments.get(position).getVideo()).into(holder.video);
                    holder.videoExt.setText(comments.get(position).getVideoDuration());
                    // The stored access key starts with "_"; ClickVideo.getFeed adds its own.
                    holder.video.setOnClickListener(v -> new ClickVideo().goToActivity(comments.get(position).getVideoOwnerId(), comments.get(position).getVideoId(), comments.get(position).getVideoAccessKey().substring(1)));

                }

                // Resets every document view and the small preview's click listener before this
                // comment picks one of the three document layouts.
                holder.doc.setVisibility(View.GONE);
                holder.progressBarGif.setVisibility(View.GONE);
                holder.layoutGifSmall.setVisibility(View.GONE);
                holder.gifSmall.setOnClickListener(null);
                holder.docUiLayout.setVisibility(View.GONE);

                // Document data comes as parallel lists (id, ext, url, gif, title, size, owner,
                // width, height) read at the same index, so each list needs an entry for every
                // document counted by getDocId(). At most two documents are shown.
                if (comments.get(position).getDocId().size() > 0) {
                    // A first document with extension "gif" goes to the animated Fresco view;
                    // other documents with a preview URL use the small preview, and the rest get
                    // an icon with extension and size.
                    if (comments.get(position).getDocExt().get(0).equals("gif")) {
                        holder.doc.setVisibility(View.VISIBLE);
                        ConnectivityManager connManager = (ConnectivityManager) DisplayMetrics.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Autoplay needs the autoplay setting on and, when the Wi-Fi-only setting
                        // is also on, a connected Wi-Fi network; e.g. both settings on over mobile
                        // data gives auto = false, so the animation does not start on its own.
                        boolean auto = false;
                        if (SettingsShared.isGifAutoPlay()) {
                            auto = true;
                            if (SettingsShared.isGifAutoPlayWiFi() && !mWifi.isConnected()) {
                                auto = false;
                            }
                        }

                        holder.progressBarGif.setVisibility(View.VISIBLE);

                        // The preview from getDocUrl is the low-resolution request, shown while
                        // the animated file from getDocGif loads.
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(comments.get(position).getDocUrl().get(0))))
                                .setUri(comments.get(position).getDocGif().get(0))
                                .setAutoPlayAnimations(auto)
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {

                                    }
                                })
                                .build();
                        // The progress drawable is attached only when autoplay is on; the
                        // hierarchy belongs to the holder, so it remains for later binds of the
                        // same holder.
                        if (auto) {
                            GenericDraweeHierarchy hierarchy = holder.doc.getHierarchy();
                            ImageLoadProgressBar progressBar = new ImageLoadProgressBar();
                            hierarchy.setProgressBarImage(progressBar);
                        }

                        holder.doc.setController(controller);
                        // Opens GifActivity with the gif and preview URLs, owner and id; width and
                        // height are sent only when the comment has sizes for this document.
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity.
                        holder.doc.setOnClickListener(v -> {
                            Intent intent = new Intent(context, GifActivity.class);
                            intent.putExtra("gifUrl", comments.get(position).getDocGif().get(0));
                            intent.putExtra("gifImage", comments.get(position).getDocUrl().get(0));
                            intent.putExtra("gifTitle", "");
                            intent.putExtra("ownerId", comments.get(position).getDocOwnerId().get(0));
                            intent.putExtra("gifId", comments.get(position).getDocId().get(0));
                            if (comments.get(position).getDocGifWidth().size() > 0) {
                                intent.putExtra("gif_width", (Serializable) comments.get(position).getDocGifWidth().get(0));
                                intent.putExtra("gif_height", (Serializable) comments.get(position).getDocGifHeight().get(0));
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        });
                    } else if (!comments.get(position).getDocUrl().get(0).equals("")) {
                        holder.layoutGifSmall.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(comments.get(position).getDocUrl().get(0)).into(holder.gifSmall);
                        // Caption for the first document is its title followed by its size.
                        holder.extText.setText(comments.get(position).getDocTitle().get(0) + " "
                                + comments.get(position).getDocSize().get(0));

                        if (comments.get(position).getDocExt().get(0).equals("gif"))
                            holder.gifSmall.setOnClickListener(v -> {
                                Intent intent = new Intent(context, GifActivity.class);
                                intent.putExtra("gifUrl", comments.get(position).getDocGif().get(0));
                                intent.putExtra("gifImage", comments.get(position).getDocUrl().get(0));
                                intent.putExtra("gifTitle", "");
                                intent.putExtra("ownerId", comments.get(position).getDocOwnerId().get(0));
                                intent.putExtra("gifId", comments.get(position).getDocId().get(0));

                                if (comments.get(position).getDocGifWidth().size() > 0) {
                                    intent.putExtra("gif_width", (Serializable) comments.get(position).getDocGifWidth().get(0));
                                    intent.putExtra("gif_height", (Serializable) comments.get(position).getDocGifHeight().get(0));
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            });

                    } else {
                        // Generic document: icon chosen by extension, the extension as the name
                        // line and the size as the description.
                        holder.docUiLayout.setVisibility(View.VISIBLE);
                        setDOcImage(holder.imageCircleDoc, comments.get(position).getDocExt().get(0));
                        holder.docUIName.setText(comments.get(position).getDocExt().get(0));
                        holder.docUIDescription.setText(comments.get(position).getDocSize().get(0));
                    }

                    // A second document reuses the same small preview or generic views, so when
                    // both documents use the same kind the second overwrites the first.
                    if (comments.get(position).getDocId().size() > 1) {
                        if (!comments.get(position).getDocUrl().get(1).equals("")) {
                            holder.layoutGifSmall.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(comments.get(position).getDocUrl().get(1)).into(holder.gifSmall);
                            // For the second document the caption uses the extension instead of
                            // the title; the tap opens GifActivity only for extension "gif",
                            // otherwise the listener is cleared.
                            holder.extText.setText(comments.get(position).getDocExt().get(1) + " "
                                    + comments.get(position).getDocSize().get(1));

                            if (comments.get(position).getDocExt().get(1).equals("gif"))
                                holder.gifSmall.setOnClickListener(v -> {
                                    Intent intent = new Intent(context, GifActivity.class);
                                    intent.putExtra("gifUrl", comments.get(position).getDocGif().get(1));
                                    intent.putExtra("gifImage", comments.get(position).getDocUrl().get(1));
                                    intent.putExtra("gifTitle", "");
                                    intent.putExtra("ownerId", comments.get(position).getDocOwnerId().get(1));
                                    intent.putExtra("gifId", comments.get(position).getDocId().get(1));

                                    if (comments.get(position).getDocGifWidth().size() > 1) {
                                        intent.putExtra("gif_width", (Serializable) comments.get(position).getDocGifWidth().get(1));
                                        intent.putExtra("gif_height", (Serializable) comments.get(position).getDocGifHeight().get(1));
                                    }
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                });
                            else
                                holder.gifSmall.setOnClickListener(null);

                        } else {
                            // The generic layout for a second document shows its title, not its
                            // extension.
                            holder.docUiLayout.setVisibility(View.VISIBLE);
                            setDOcImage(holder.imageCircleDoc, comments.get(position).getDocExt().get(1));

                            holder.docUIName.setText(comments.get(position).getDocTitle().get(1));
                            holder.docUIDescription.setText(comments.get(position).getDocSize().get(1));
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses an attachment icon by type string; unknown values and "note" both get the document
     * icon, and Picasso loads the resource into the view.
     */
    private void setDOcImage(ImageView imageView, String ext) {
        int pic;
        switch (ext) {
            default:
                pic = R.drawable.ic_attachment_doc;
                break;
            case "page":
                pic = R.drawable.ic_attachment_link;
                break;
            case "note":
                pic = R.drawable.ic_attachment_doc;
                break;
            case "audio":
                pic = R.drawable.ic_attachment_music;
                break;
            case "map":
                pic = R.drawable.ic_post_place;
                break;
            case "signed":
                pic = R.drawable.ic_post_signed;
                break;
        }
        Picasso.with(imageView.getContext()).load(pic).into(imageView);
    }

    /**
     * Changes the comment and the row at once, then sends the matching request. Example: a liked
     * comment with 1 like becomes userLike 0 and count 0, the text is cleared, colors turn gray
     * and likes.delete is sent.
     */
    private void clickLike(ImageView view, TextView viewCount, int position) {
        if (comments.get(position).getUserLike() == 1) {
            comments.get(position).setUserLike(0);
            comments.get(position).setLikesCount(comments.get(position).getLikesCount() - 1);
            if (comments.get(position).getLikesCount() != 0) {
                viewCount.setText(new CheckBigNumbers().change(comments.get(position).getLikesCount()));
            } else {
                viewCount.setText("");
            }

            setColorFilter(R.color.elevation_line, R.color.grayLight, view, viewCount);

            like(false, position);
        } else {
            comments.get(position).setUserLike(1);
            comments.get(position).setLikesCount(comments.get(position).getLikesCount() + 1);
            viewCount.setText(new CheckBigNumbers().change(comments.get(position).getLikesCount()));

            setColorFilter(R.color.colorAccent, R.color.colorAccent, view, viewCount);

            like(true, position);
        }
    }

    /**
     * Sends likes.add or likes.delete with type "comment", the comment's owner id and item id. The
     * response only reaches the base listener, so the state clickLike set stays whatever the
     * request returns.
     */
    private void like(boolean addLike, final int position) {
        String methodLike;
        if (addLike) {
            methodLike = "likes.add";
        } else {
            methodLike = "likes.delete";
        }

        VKRequest requestLike = new VKRequest(methodLike, VKParameters.from("type", "comment",
                "owner_id", comments.get(position).getOwnerId(), "item_id", comments.get(position).getId()));

        requestLike.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
            }
        });
    }

    /**
     * TYPE_HEADER inflates the post header layout and any other type a comment row; both use
     * ViewHolder, so its lookups for views absent from the layout return null.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;

        switch (viewType) {
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment, parent, false);
                viewHolder = new ViewHolder(v);
                break;

            case TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_post_header, parent, false);
                viewHolder = new ViewHolder(v);

                break;
        }
        return viewHolder;
    }

    /**
     * Only the position equal to lastPosition is the header.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == lastPosition) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * A header slot is added when the header sits after the comments or when there are no
     * comments, so an empty list still has one row; in the non-reverse layout the blank Comment at
     * index 0 already fills the header slot.
     */
    @Override
    public int getItemCount() {
        if (reverse || comments.size() == 0) {
            return comments.size() + 1;
        } else {
            return comments.size();
        }
    }

    /**
     * Replaces only the first "[target|name]" tag with its name and makes that name clickable.
     * Example: "Hi [id123|Ann], ok" gives start 3, startUrl 9, end 13, target "id123" and name
     * "Ann"; the text becomes "Hi Ann, ok" with the span on 3..6, and a tap opens UserPageActivity
     * with ownerId "123". Targets not starting with "id" get a span that does nothing.
     */
    private void setTextVIewSpan(TextView textView) {
        String currentText = textView.getText().toString();
        String startTag = "[";

        int start = currentText.indexOf(startTag);

        if (start >= 0) {
            startTag = "|";
            int startUrl = currentText.indexOf(startTag, start);

            if (startUrl > 0) {
                String endTag = "]";
                int end = currentText.indexOf(endTag, startUrl);

                // startUrl - start > 2 means the target has at least two characters, so
                // url.substring(0, 2) in onClick stays in range. "|" is searched from the "[" and
                // "]" from the "|", so the three marks are taken in order.
                if (end > 0 && (startUrl - start) > 2) {

                    final String url = currentText.substring(start + 1, startUrl);
                    final String name = currentText.substring(startUrl + 1, end);

                    currentText = currentText.substring(0, start) + name + currentText.substring(end + 1);

                    SpannableString ss = new SpannableString(currentText);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            if (url.substring(0, 2).equals("id")) {
                                Intent intent = new Intent(textView.getContext(), UserPageActivity.class);
                                intent.putExtra("ownerId", url.substring(2));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                textView.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Drops the underline while keeping the default link styling from
                            // super.
                            ds.setUnderlineText(false);
                        }
                    };
                    ss.setSpan(clickableSpan, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ss);
                    // LinkMovementMethod passes touches on the TextView to its ClickableSpan;
                    // without it the name would not react to taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Tints the icon and colors the text from resource ids, each resolved against its own view's
     * context.
     */
    private void setColorFilter(int imageColorRes, int textColorRes, ImageView imageView, TextView textView) {
        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), imageColorRes));
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), textColorRes));
    }

    /**
     * Receiver for the header's "show more" tap.
     */
    public void showCommentsListener(ShowCommentsClick showCommentsClick) {
        this.showCommentsClick = showCommentsClick;
    }

    /**
     * Receiver for the reply icon on comment rows.
     */
    public void setReplyClickListener(ReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    /**
     * One holder class serves both layouts; fields for views missing from the inflated layout are
     * null, and the night-mode checks use nextCommentsCount and imageAuthor being non-null to tell
     * the header from a comment row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageAuthor;
        private TextView textComment;
        private TextView nameAuthor;
        private TextView dateTV;
        private TextView countLike;
        private ImageView commentLike;

        private ImageView photo;
        private ImageView photo2;

        private ImageView sticker;

        private ImageView video;
        private RelativeLayout videolayout;
        private TextView videoExt;

        private SimpleDraweeView doc;
        private ImageView gifSmall;
        private LinearLayout docUiLayout;
        private TextView docUIName;
        private TextView docUIDescription;
        private RelativeLayout layoutGifSmall;
        private TextView extText;
        private ImageView imageCircleDoc;
        private ImageView reply;

        /**
         * Passed to clickListener on whole-row taps in place of the tapped view.
         */
        private View viewLongClick;
        private View progressBarGif;

        private TextView nextCommentsCount;
        private ProgressBar progressBarComments;

        private RecyclerView cardview;


        public ViewHolder(View itemView) {
            super(itemView);

            imageAuthor = (ImageView) itemView.findViewById(R.id.imageViewPostAuthor);
            textComment = (TextView) itemView.findViewById(R.id.text_comment);
            nameAuthor = (TextView) itemView.findViewById(R.id.name_author);
            dateTV = (TextView) itemView.findViewById(R.id.date);
            countLike = (TextView) itemView.findViewById(R.id.count_like_comment);
            commentLike = (ImageView) itemView.findViewById(R.id.comment_like);
            photo = (ImageView) itemView.findViewById(R.id.photo604);
            photo2 = (ImageView) itemView.findViewById(R.id.photo604_2);
            sticker = (ImageView) itemView.findViewById(R.id.sticker);
            video = (ImageView) itemView.findViewById(R.id.video);
            videolayout = (RelativeLayout) itemView.findViewById(R.id.video_layout);
            videoExt = (TextView) itemView.findViewById(R.id.video_ext);
            doc = (SimpleDraweeView) itemView.findViewById(R.id.doc);
            gifSmall = (ImageView) itemView.findViewById(R.id.gif_small);
            docUiLayout = (LinearLayout) itemView.findViewById(R.id.doc_ui_layout);
            docUIName = (TextView) itemView.findViewById(R.id.doc_name);
            docUIDescription = (TextView) itemView.findViewById(R.id.doc_description);
            layoutGifSmall = (RelativeLayout) itemView.findViewById(R.id.layout_gif_small);
            extText = (TextView) itemView.findViewById(R.id.ext_doc);
            imageCircleDoc = (ImageView) itemView.findViewById(R.id.image_circle_doc);
            reply = (ImageView) itemView.findViewById(R.id.ic_comment_reply);

            viewLongClick = itemView.findViewById(R.id.long_click_view);
            progressBarGif = itemView.findViewById(R.id.pb_gif);

            nextCommentsCount = (TextView) itemView.findViewById(R.id.next_comments_count);
            progressBarComments = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            cardview = (RecyclerView) itemView.findViewById(R.id.recyclerVievNewsFeed);

            itemView.setOnClickListener(this);

            // Header layout: recolors the count bar and the "show more" text for night mode.
            if (DisplayMetrics.isNightMode() && nextCommentsCount != null) {
                itemView.findViewById(R.id.count_layout).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                nextCommentsCount.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            }

            // Comment layout: night-mode background, divider and author-name colors.
            if (DisplayMetrics.isNightMode() && imageAuthor != null) {
                itemView.findViewById(R.id.main_layout).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_background));
                itemView.findViewById(R.id.line).setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_poll_checked));
                nameAuthor.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            }

        }


        /**
         * A row tap reports the comment at the holder's current adapter position; positions at or
         * past comments.size(), such as a header after the comments, are ignored.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null && (getAdapterPosition() < comments.size())) {
                clickListener.onClick(viewLongClick, comments.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * Переход на страницу владельца записи
     *
     * @param context - Context
     * @param page    - ID владельца записи
     */

    private void userClick(Context context, String page) {
        // The id goes in the "ownerId" extra, the same key the text spans use for
        // UserPageActivity.
        Intent intent = new Intent(context, UserPageActivity.class);
        intent.putExtra("ownerId", page);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Binds a tap handler on view. For non-post videos it opens the video screen with no access
     * key. For posts it hides the preview image and calls "execute.video_get_owner_info" for
     * owner_id_video_id; from response.videos.items[0] it plays files.mp4_360 when "files" is
     * present, otherwise the "player" URL, in the given WebView. JSON errors are printed and leave
     * the WebView unchanged.
     */
    private void clickVideo(View view, final String videoID, final String videoOwnerID,
                            final boolean isPost, ImageView image, WebView webView) {

        view.setOnClickListener(v -> {
            if (!isPost) {
                new ClickVideo().goToActivity(videoOwnerID, videoID, null);
            } else {
                image.setVisibility(View.INVISIBLE);
                VKRequest videosGet = new VKRequest("execute.video_get_owner_info", VKParameters.from("videos", videoOwnerID + "_" + videoID, "count", "1", "extended", "1"));
                videosGet.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        JSONObject jsonArray = null;
                        try {
                            jsonArray = response.json.getJSONObject("response");
                            jsonArray = jsonArray.getJSONObject("videos");
                            JSONArray jsonArray1 = jsonArray.getJSONArray("items");
                            JSONObject jsonObject = jsonArray1.getJSONObject(0);
                            if (jsonObject.isNull("files")) {
                                InitWebViewVideo.setWebView(webView, jsonObject.getString("player"));
                            } else {
                                JSONObject jsonFiles = jsonObject.getJSONObject("files");
                                InitWebViewVideo.setWebView(webView, jsonFiles.getString("mp4_360"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives taps on comment text and rows, with the comment and its list position.
     */
    public interface ClickListener {
        void onClick(View view, Comment comment, int position);
    }

    /**
     * Receives the author's id and first name when the reply icon is tapped.
     */
    public interface ReplyClickListener {
        void onClick(String userId, String userName);
    }

    /**
     * Called when "show more" is tapped, after the header has switched to its progress bar.
     */
    public interface ShowCommentsClick {
        void getComments();
    }
}
