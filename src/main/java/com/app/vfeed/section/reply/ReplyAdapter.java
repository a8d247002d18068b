/*
 * Turns a list of ReplyModel notification events into rows of a RecyclerView and decides where a
 * tap on each part of a row leads. onBindViewHolder switches on each model's type string, checks
 * the matching SettingsShared toggle, builds a sentence from the sender's name, and wires
 * clickable spans and image listeners. One Intent per bound row is shared by all of that row's
 * spans and listeners, and each one reads its extras only when tapped. Row taps go through
 * itemClick, which either expands a collapsed group or opens a post, user, photo or video through
 * ClickPost, ClickUser or ClickVideo.
 */
package com.app.vfeed.section.reply;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.post.util.DateChange;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickPost;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.ClickVideo;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.EndOfWords;
import com.app.vfeed.utils.UserLink;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter whose only state is the model list; every view decision is recomputed from it on each
 * bind, so a recycled row keeps nothing from its previous item except what a bind step fails to
 * reset.
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setItems is called. itemClick
     * writes group numbers back into the models held here, so the list objects are changed in
     * place.
     */
    private ArrayList<ReplyModel> replyModels = new ArrayList<>();

    /**
     * No setup is needed; rows appear only after setItems supplies data.
     */
    public ReplyAdapter() {
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to that
     * list show up on the next bind. A null argument makes getItemCount throw on its next call.
     * notifyDataSetChanged makes RecyclerView rebind every visible row.
     */
    public void setItems(ArrayList<ReplyModel> replyModels) {
        this.replyModels = replyModels;
        notifyDataSetChanged();
    }

    /**
     * Declared as an inner, non-static class so that onClick can call the adapter's private
     * itemClick, which reads replyModels.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * View references are looked up once in the constructor and reused on every bind of this
         * holder, so binding never repeats findViewById.
         */
        private ImageView imageFrom, imageAttach;
        private TextView nameFrom, date, commentText, mentionComment, commentParent,
                commentType, wallText;
        private LinearLayout commentLayout;
        private ImageView typeImage;
        private RelativeLayout contentLayout;
        private TextView groupNumber;
        private View grayLine;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listener is registered once per holder. The row position is looked up when the
            // tap happens, not at creation, because a recycled holder later shows other items.
            itemView.setOnClickListener(this);
            imageFrom = (ImageView) itemView.findViewById(R.id.image_from);
            imageAttach = (ImageView) itemView.findViewById(R.id.image_attach);
            nameFrom = (TextView) itemView.findViewById(R.id.name_from);
            date = (TextView) itemView.findViewById(R.id.date);
            commentText = (TextView) itemView.findViewById(R.id.comment_text);
            mentionComment = (TextView) itemView.findViewById(R.id.mention_comment);
            commentParent = (TextView) itemView.findViewById(R.id.comment_parent);
            commentType = (TextView) itemView.findViewById(R.id.comment_type);
            wallText = (TextView) itemView.findViewById(R.id.wall_text);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            typeImage = (ImageView) itemView.findViewById(R.id.type);
            contentLayout = itemView.findViewById(R.id.content_layout);
            groupNumber = itemView.findViewById(R.id.group_number);
            grayLine = itemView.findViewById(R.id.gray_line);

            // Checked only when a holder is created. Holders made while night mode is off keep the
            // layout's default separator and label colors even if the mode changes later.
            if (DisplayMetrics.isNightMode()) {
                grayLine.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_reply_separator));
                groupNumber.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION when the row's position is not yet known, for
            // example after notifyDataSetChanged and before the next layout pass. The guard skips
            // such taps instead of indexing the list with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                itemClick(position, imageAttach);
            }
        }
    }

    /**
     * Shared tap handler for a whole row and for its comment views. imageAttach is used only as a
     * source of a Context and as the view handed to clickImage.
     */
    private void itemClick(int position, ImageView imageAttach) {
        // A group number above 1 marks a collapsed row showing the "show more" label, so the tap
        // expands the group instead of opening anything.
        if (replyModels.get(position).getGroupNumber() > 1) {
            int groupNumber = replyModels.get(position).getGroupNumber();
            // Resets the groupNumber rows that end at the tapped one. Example: position 7 with
            // group number 3 sets rows 5, 6 and 7 to 0. On the next bind they take the normal
            // branch and show their content.
            for (int i = position - groupNumber + 1; i <= position; i++) {
                replyModels.get(i).setGroupNumber(0);
            }
            // Group numbers change on several rows at once, so every row is rebound rather than
            // one item.
            notifyDataSetChanged();
        } else {
            // Every other tap opens the target that fits the event type. Types not listed here
            // fall through to opening a post.
            switch (replyModels.get(position).getType()) {
                case "mention":
                    // A mention opens a post owned by the toId when the model has one, and by the
                    // sender otherwise. The model's own id is the post id, and "post" is passed as
                    // the type.
                    if (replyModels.get(position).getToId() != null) {
                        new ClickPost(imageAttach.getContext(), replyModels.get(position).getToId(),
                                replyModels.get(position).getId(), "post");
                    } else {
                        new ClickPost(imageAttach.getContext(), replyModels.get(position).getFromId(),
                                replyModels.get(position).getId(), "post");
                    }
                    break;
                // Follow and friend-accepted events have no content to open, so the tap shows the
                // sender's profile.
                case "follow":
                    new ClickUser(imageAttach.getContext(), replyModels.get(position).getFromId());
                    break;
                case "friend_accepted":
                    new ClickUser(imageAttach.getContext(), replyModels.get(position).getFromId());
                    break;
                // Photo likes, photo-comment likes and photo copies open the parent photo through
                // clickImage, using the parent owner and parent id.
                case "like_photo":
                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                            replyModels.get(position).getParentText(),
                            replyModels.get(position).getParentFromId(),
                            replyModels.get(position).getParentId(),
                            replyModels.get(position).getAttachAlbumId(),
                            replyModels.get(position).getAccessKey());
                    break;
                // All four video event types open the same video player target, built from the
                // post owner id, post id and access key.
                case "like_video":
                    new ClickVideo().goToActivity(replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(), replyModels.get(position).getAccessKey());
                    break;
                case "like_comment_video":
                    new ClickVideo().goToActivity(replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(), replyModels.get(position).getAccessKey());
                    break;
                case "copy_video":
                    new ClickVideo().goToActivity(replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(), replyModels.get(position).getAccessKey());
                    break;
                case "reply_comment_video":
                    new ClickVideo().goToActivity(replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(), replyModels.get(position).getAccessKey());
                    break;
                case "like_comment_photo":
                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                            replyModels.get(position).getParentText(),
                            replyModels.get(position).getParentFromId(),
                            replyModels.get(position).getParentId(),
                            replyModels.get(position).getAttachAlbumId(),
                            replyModels.get(position).getAccessKey());
                    break;
                case "reply_comment_photo":
                    // Unlike the other photo cases, a reply to a photo comment takes its owner and
                    // id from the post fields rather than the parent fields.
                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                            replyModels.get(position).getParentText(),
                            replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(),
                            replyModels.get(position).getAttachAlbumId(),
                            replyModels.get(position).getAccessKey());
                    break;
                case "copy_photo":
                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                            replyModels.get(position).getParentText(),
                            replyModels.get(position).getParentFromId(),
                            replyModels.get(position).getParentId(),
                            replyModels.get(position).getAttachAlbumId(),
                            replyModels.get(position).getAccessKey());
                    break;
                // Wall-related events act only when the parent post type is "photo" or "video". A
                // null or any other type makes the tap do nothing.
                case "wall_publish":
                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                // A photo attachment is opened only when the model carries a photo
                                // address. The attach owner and attach id identify the photo.
                                if (replyModels.get(position).getPhoto() != null) {
                                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                                            replyModels.get(position).getAttachText(),
                                            replyModels.get(position).getAttachOwnerId(),
                                            replyModels.get(position).getAttachId(),
                                            replyModels.get(position).getAttachAlbumId(),
                                            replyModels.get(position).getAccessKey());
                                }
                                break;
                            case "video":
                                new ClickVideo()
                                        .goToActivity(replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAccessKey());
                                break;
                        }
                    }
                    break;
                // Same routing as wall_publish: photo and video attachments open by their attach
                // ids, and anything else is ignored.
                case "wall":
                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                if (replyModels.get(position).getPhoto() != null) {
                                    clickImage(imageAttach, replyModels.get(position).getPhoto(),
                                            replyModels.get(position).getAttachText(),
                                            replyModels.get(position).getAttachOwnerId(),
                                            replyModels.get(position).getAttachId(),
                                            replyModels.get(position).getAttachAlbumId(),
                                            replyModels.get(position).getAccessKey());
                                }
                                break;
                            case "video":
                                new ClickVideo()
                                        .goToActivity(replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAccessKey());
                                break;
                        }
                    }
                    break;
                default:
                    // Falls back to "post" when the model has no parent post type, so ClickPost
                    // always receives a type. Example: a parentPostType of "photo" is passed
                    // through unchanged.
                    String type = "post";
                    if (replyModels.get(position).getParentPostType() != null) {
                        type = replyModels.get(position).getParentPostType();
                    }
                    new ClickPost(imageAttach.getContext(), replyModels.get(position).getPostFromId(),
                            replyModels.get(position).getPostId(), type,
                            replyModels.get(position).getAccessKey());
                    break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself. The
        // parent is passed so the layout params of reply_item are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Context is taken from a view of the row, so Picasso loads, drawables and startActivity
        // all use the row's own context.
        final Context context = holder.imageFrom.getContext();
        // These listeners capture the position at bind time, unlike the row listener, which asks
        // for the position when tapped.
        holder.commentText.setOnClickListener(v -> itemClick(position, holder.imageAttach));
        holder.commentParent.setOnClickListener(v -> itemClick(position, holder.imageAttach));
        // A recycled holder may have had these hidden by an earlier bind, so both are made visible
        // again before any branch decides.
        holder.grayLine.setVisibility(View.VISIBLE);
        holder.groupNumber.setVisibility(View.VISIBLE);

        // Collapsed row: the content area is hidden and only the "show more" label is shown.
        if (replyModels.get(position).getGroupNumber() > 1) {
            holder.contentLayout.setVisibility(View.GONE);
            // EndOfWords receives four word forms and the count of extra events, groupNumber minus
            // 1, and its result is appended to the label. Example: a group number of 4 passes 3.
            String text = new EndOfWords("событие", "события", "событий", "событий")
                    .setEndOfWords(replyModels.get(position).getGroupNumber() - 1);
            holder.groupNumber.setText("Показать еще " + text);

            // When the next row is also collapsed, this row hides its separator and label. In a
            // run of collapsed rows, only the last one shows them. The size check keeps position +
            // 1 inside the list.
            if (replyModels.size() > position + 1 && replyModels.get(position + 1).getGroupNumber() > 1) {
                holder.grayLine.setVisibility(View.GONE);
                holder.groupNumber.setVisibility(View.GONE);
            }
        } else {
            // Normal row: the content is shown and the group label is hidden.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.groupNumber.setVisibility(View.GONE);

            // Picasso loads the sender's avatar from the model's photo address into the avatar
            // view.
            Picasso.with(context).load(replyModels.get(position).getFromPhoto()).into(holder.imageFrom);
            // A tap on the avatar opens the sender's profile. The position is captured at bind
            // time.
            holder.imageFrom.setOnClickListener(v -> new ClickUser(context, replyModels.get(position).getFromId()));
            // DateChange turns the model's date into the text shown in the date view.
            holder.date.setText(new DateChange().get(replyModels.get(position).getDate()));
            holder.nameFrom.setText(replyModels.get(position).getFromName());

            // Every optional part of the row starts hidden. The type switch below turns on only
            // the parts its event type uses, so a recycled row never shows leftovers from another
            // type.
            holder.imageAttach.setVisibility(View.GONE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.commentParent.setVisibility(View.GONE);
            holder.commentText.setVisibility(View.GONE);
            holder.mentionComment.setVisibility(View.GONE);
            holder.wallText.setVisibility(View.GONE);

            // The attachment thumbnail appears only when the model has a photo address. Otherwise
            // it stays hidden from the step above.
            if (replyModels.get(position).getPhoto() != null) {
                holder.imageAttach.setVisibility(View.VISIBLE);
                Picasso.with(context).load(replyModels.get(position).getPhoto()).into(holder.imageAttach);
            }
        }

        // The suffix added to the past-tense verb in the sentences below is empty unless
        // getFromSex() is "1", in which case it is "а". Several cases replace it with their own
        // forms.
        String sex = "";
        // The null and size checks guard the getFromSex() lookup; with a valid position both
        // always pass.
        if (replyModels != null && replyModels.size() > position) {
            if (replyModels.get(position).getFromSex() != null && replyModels.get(position).getFromSex().equals("1")) {
                sex = "а";
            }
        }

        // Stays null when the type matches no case, and then the final step leaves the name view
        // as plain text.
        SpannableString ss = null;

        // One intent per bind, pointing at PostActivity and filled from the post fields. Spans and
        // listeners set up below keep a reference to it and read its extras only when tapped, so
        // later putExtra calls in a case change what those earlier handlers open.
        final Intent intent = new Intent(context, PostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ownerId", replyModels.get(position).getPostFromId());
        intent.putExtra("fromId", replyModels.get(position).getFromId());
        intent.putExtra("postId", replyModels.get(position).getPostId());
        intent.putExtra("accessKey", replyModels.get(position).getAccessKey());
        intent.putExtra("type", replyModels.get(position).getParentPostType());

        String text;

        // Each case picks an icon, builds the sentence that will replace the name view's text, and
        // sets the thumbnail's tap target. Most cases first check a SettingsShared toggle.
        switch (replyModels.get(position).getType()) {
            // Like on a post: the sentence ends with the parent text, and that trailing part is
            // made clickable.
            case "like_post":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    // nameFrom still holds the plain sender name set in the content branch, so the
                    // sentence starts with the name. Two spaces separate the name from the verb.
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " вашу запись " + replyModels.get(position).getParentText();
                    ss = new SpannableString(text);
                    // The parent text sits at the end of the sentence, so its start is the total
                    // length minus its own length. Example: a 40-character sentence ending in a
                    // 12-character parent text gives the span [28, 40).
                    int startPost = text.length() - replyModels.get(position).getParentText().length();
                    // The span's type is the parent post type. A null type or "post" starts
                    // PostActivity with the shared intent. "user" and "video" go to their own
                    // handlers, and other types have no action in setClickSpan.
                    ss = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), ss, startPost,
                            startPost + replyModels.get(position).getParentText().length());

                    // The thumbnail opens PostActivity directly with the shared intent and does
                    // not depend on the post type.
                    holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                } else {
                    // With likes hidden in settings, the row is collapsed completely. The early
                    // return also skips the final name-span step, so nothing in the row stays
                    // clickable.
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Like on a comment: the liked comment's text and the text of the post it belongs to
            // are shown in the comment block below the sentence.
            case "like_comment":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " ваш комментарий ";
                    final String textClickable = replyModels.get(position).getParentText();
                    String attachType = " посту ";
                    // UserLink processes the parent text and hands back a text plus parallel lists
                    // of link start offsets, end offsets and ids. The callback turns each range
                    // into a link to that id's profile.
                    new UserLink().init(textClickable, (text1, starts, finishs, ids, web) -> {
                        SpannableString ss1 = new SpannableString(text1);
                        Intent intent1 = new Intent(context, PostActivity.class);
                        // For each index i, the range starts[i] to finishs[i] gets a span with a
                        // fresh intent whose fromId is ids[i]. Type "user" makes setClickSpan open
                        // that profile through ClickUser.
                        for (int i = 0; i < starts.size(); i++) {
                            intent1 = new Intent(context, PostActivity.class);
                            intent1.putExtra("fromId", ids.get(i));
                            ss1 = setClickSpan(context, intent1, "user", ss1, starts.get(i), finishs.get(i));
                        }
                        holder.commentLayout.setVisibility(View.VISIBLE);
                        // The comment line is shown only when the text UserLink returned is
                        // non-empty, so an empty comment leaves no blank line.
                        if (!text1.isEmpty()) {
                            holder.commentText.setVisibility(View.VISIBLE);
                        } else {
                            holder.commentText.setVisibility(View.GONE);
                        }
                        // The parent post line follows its own text. isEmpty is called on it
                        // directly, so this case expects a non-null parent post text.
                        if (!replyModels.get(position).getParentPostText().isEmpty()) {
                            holder.commentParent.setVisibility(View.VISIBLE);
                        } else {
                            holder.commentParent.setVisibility(View.GONE);
                        }
                        holder.commentText.setText(ss1);
                        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.commentType.setText("к" + attachType);
                        SpannableString ss2 = new SpannableString(replyModels.get(position).getParentPostText());
                        // The whole parent post text is one span on the shared intent, typed by
                        // the parent post type, so it opens the same target as the thumbnail.
                        ss2 = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), ss2, 0, replyModels.get(position).getParentPostText().length());
                        if (ss2.length() > 0) {
                            holder.commentParent.setText(ss2);
                            holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                    });
                    // The sentence here has no clickable content part. Only the leading name
                    // becomes clickable in the final step.
                    ss = new SpannableString(text);
                    holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Like on a video: the sentence ends with the video title, and the title becomes a
            // video link.
            case "like_video":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " Вашу видеозапись " + replyModels.get(position).getTitle();
                    ss = new SpannableString(text);
                    // indexOf returns the first occurrence anywhere in the sentence, including
                    // inside the sender's name. An empty title gives 0 and an empty span [0, 0).
                    int startTitle = text.indexOf(replyModels.get(position).getTitle());
                    ss = setClickSpan(context, intent, "video", ss, startTitle, startTitle + replyModels.get(position).getTitle().length());

                    // The listener reads ownerId, postId and accessKey from the shared intent at
                    // tap time, so it opens whatever those extras hold then.
                    holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                            goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                    intent.getStringExtra("accessKey")));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Like on a video comment: shows the comment with user links and, when present, the
            // video's text as a link typed "video".
            case "like_comment_video":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    final String attachType = " видеозаписи ";
                    new UserLink().init(replyModels.get(position).getParentText(), (text1, start, finish, id, web) -> {
                        holder.commentLayout.setVisibility(View.VISIBLE);
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent intent1 = new Intent(context, PostActivity.class);
                            intent1.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, intent1, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.commentText.setText(ss1);
                        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.commentType.setText("к" + attachType);

                        // The parent post text line is filled only when that text has at least one
                        // character. Otherwise it stays hidden from the reset above.
                        if (replyModels.get(position).getParentPostText().length() > 0) {
                            holder.commentParent.setVisibility(View.VISIBLE);
                            SpannableString ss2 = new SpannableString(replyModels.get(position).getParentPostText());
                            ss2 = setClickSpan(context, intent, "video", ss2, 0, replyModels.get(position).getParentPostText().length());
                            holder.commentParent.setText(ss2);
                            holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                    // Built after the UserLink call, but from nameFrom's text, which still holds
                    // the plain name because the name view is replaced only at the end of the
                    // bind.
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " ваш комментарий";

                    ss = new SpannableString(text);
                    holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                            goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                    intent.getStringExtra("accessKey")));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Like on a photo comment: same comment block as the video case, but the parent text
            // span is typed "photo" and the thumbnail opens the photo through clickImage.
            case "like_comment_photo":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    final String attachType = " фотографии ";
                    new UserLink().init(replyModels.get(position).getParentText(), (text1, start, finish, id, web) -> {
                        holder.commentLayout.setVisibility(View.VISIBLE);
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent intent1 = new Intent(context, PostActivity.class);
                            intent1.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, intent1, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.commentText.setVisibility(View.VISIBLE);
                        holder.commentText.setText(ss1);
                        holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.commentType.setText("к" + attachType);

                        if (replyModels.get(position).getParentPostText().length() > 0) {
                            holder.commentParent.setVisibility(View.VISIBLE);
                            SpannableString ss2 = new SpannableString(replyModels.get(position).getParentPostText());
                            ss2 = setClickSpan(context, intent, "photo", ss2, 0, replyModels.get(position).getParentPostText().length());
                            holder.commentParent.setText(ss2);
                            holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    });
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " ваш комментарий";

                    ss = new SpannableString(text);

                    // The photo listener is set only when there is a photo. Otherwise the
                    // thumbnail is hidden and keeps whatever listener it had before.
                    if (replyModels.get(position).getPhoto() != null) {
                        holder.imageAttach.setOnClickListener(view -> {
                            clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                    replyModels.get(position).getAttachText(),
                                    replyModels.get(position).getAttachOwnerId(),
                                    replyModels.get(position).getAttachId(),
                                    replyModels.get(position).getAttachAlbumId(),
                                    replyModels.get(position).getAccessKey());
                        });
                    }
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Like on a photo: a plain sentence with no content span. The thumbnail is the only
            // way to open the photo.
            case "like_photo":
                if (SettingsShared.isShowLikes()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_like));
                    text = holder.nameFrom.getText().toString() + "  оценил" + sex + " Вашу фотографию";
                    ss = new SpannableString(text);

                    if (replyModels.get(position).getPhoto() != null) {
                        holder.imageAttach.setOnClickListener(view -> {
                            clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                    replyModels.get(position).getAttachText(),
                                    replyModels.get(position).getAttachOwnerId(),
                                    replyModels.get(position).getAttachId(),
                                    replyModels.get(position).getAttachAlbumId(),
                                    replyModels.get(position).getAccessKey());
                        });
                    }
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // New wall post: the sentence is just the name. A fixed label goes in the type line,
            // and the post text with user links goes in the wall text view.
            case "wall":
                if (SettingsShared.isShowNewWall()) {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.commentText.setVisibility(View.GONE);
                    // Only the name goes into the span here, so the final step makes the whole
                    // visible name text clickable.
                    ss = new SpannableString(holder.nameFrom.getText());

                    holder.commentType.setText("новая запись на Вашей стене");
                    holder.wallText.setVisibility(View.VISIBLE);
                    // The post body comes from the comment text field. Each linked range opens the
                    // profile of its id.
                    new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent userIntent = new Intent(context, PostActivity.class);
                            userIntent.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, userIntent, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.wallText.setText(ss1);
                        holder.wallText.setMovementMethod(LinkMovementMethod.getInstance());
                    });
                    // Points the shared intent at the attachment instead of the post. Handlers
                    // created earlier in this bind also see these values, because they read the
                    // extras only when tapped.
                    intent.putExtra("ownerId", replyModels.get(position).getAttachOwnerId());
                    intent.putExtra("postId", replyModels.get(position).getAttachId());

                    // A null parent post type leaves the thumbnail without a new listener. Only
                    // "photo" with a photo address and "video" get one.
                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                if (replyModels.get(position).getPhoto() != null) {
                                    holder.imageAttach.setOnClickListener(view -> {
                                        clickImage(holder.imageAttach,
                                                replyModels.get(position).getPhoto(),
                                                replyModels.get(position).getAttachText(),
                                                replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAttachAlbumId(),
                                                replyModels.get(position).getAccessKey());
                                    });
                                }
                                break;
                            // The video listener reads the attachment ids written into the shared
                            // intent just above.
                            case "video":
                                holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                        goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                                intent.getStringExtra("accessKey")));
                                break;
                        }
                    }

                    // The icon is set after the listeners. The order does not matter here because
                    // each call touches a different view.
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_post));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Published suggested post: handled like a new wall post, with a different label in
            // the type line.
            case "wall_publish":
                if (SettingsShared.isShowNewWall()) {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.commentText.setVisibility(View.GONE);
                    ss = new SpannableString(holder.nameFrom.getText());
                    holder.commentType.setText("опубликована предложенная Вами новость");
                    holder.wallText.setVisibility(View.VISIBLE);
                    new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent userIntent = new Intent(context, PostActivity.class);
                            userIntent.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, userIntent, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.wallText.setText(ss1);
                        holder.wallText.setMovementMethod(LinkMovementMethod.getInstance());
                    });
                    // As in the wall case, the shared intent is redirected to the attachment ids
                    // before the video listener can read them.
                    intent.putExtra("ownerId", replyModels.get(position).getAttachOwnerId());
                    intent.putExtra("postId", replyModels.get(position).getAttachId());

                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                if (replyModels.get(position).getPhoto() != null) {
                                    holder.imageAttach.setOnClickListener(view -> {
                                        clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                                replyModels.get(position).getAttachText(),
                                                replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAttachAlbumId(),
                                                replyModels.get(position).getAccessKey());
                                    });
                                }
                                break;
                            case "video":
                                holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                        goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                                intent.getStringExtra("accessKey")));
                                break;
                        }
                    }
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_post));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Mention in a post: gated by the reply setting and laid out like a wall post, with a
            // mention icon.
            case "mention":
                if (SettingsShared.isShowReply()) {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.commentText.setVisibility(View.GONE);
                    ss = new SpannableString(holder.nameFrom.getText());

                    holder.commentType.setText("упомянул Вас в записи");
                    holder.wallText.setVisibility(View.VISIBLE);
                    new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent userIntent = new Intent(context, PostActivity.class);
                            userIntent.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, userIntent, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.wallText.setText(ss1);
                        holder.wallText.setMovementMethod(LinkMovementMethod.getInstance());
                    });
                    // Redirects the shared intent to the attachment, so the name span and a video
                    // thumbnail open the attachment ids.
                    intent.putExtra("ownerId", replyModels.get(position).getAttachOwnerId());
                    intent.putExtra("postId", replyModels.get(position).getAttachId());

                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                if (replyModels.get(position).getPhoto() != null) {
                                    holder.imageAttach.setOnClickListener(view -> {
                                        clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                                replyModels.get(position).getAttachText(),
                                                replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAttachAlbumId(),
                                                replyModels.get(position).getAccessKey());
                                    });
                                }
                                break;
                            case "video":
                                holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                        goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                                intent.getStringExtra("accessKey")));
                                break;
                        }
                    }
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_mention));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Mention in a comment: like a post mention, plus a line below that links to the post
            // the comment belongs to.
            case "mention_comments":
                if (SettingsShared.isShowReply()) {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    holder.commentText.setVisibility(View.GONE);
                    ss = new SpannableString(holder.nameFrom.getText());

                    holder.commentType.setText("упомянул Вас в комментарии");
                    holder.wallText.setVisibility(View.VISIBLE);
                    new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                        SpannableString ss1 = new SpannableString(text1);
                        for (int i = 0; i < start.size(); i++) {
                            Intent userIntent = new Intent(context, PostActivity.class);
                            userIntent.putExtra("fromId", id.get(i));
                            ss1 = setClickSpan(context, userIntent, "user", ss1, start.get(i), finish.get(i));
                        }
                        holder.wallText.setText(ss1);
                        holder.wallText.setMovementMethod(LinkMovementMethod.getInstance());
                    });
                    intent.putExtra("ownerId", replyModels.get(position).getAttachOwnerId());
                    intent.putExtra("postId", replyModels.get(position).getAttachId());

                    if (replyModels.get(position).getParentPostType() != null) {
                        switch (replyModels.get(position).getParentPostType()) {
                            case "photo":
                                if (replyModels.get(position).getPhoto() != null) {
                                    holder.imageAttach.setOnClickListener(view -> {
                                        clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                                replyModels.get(position).getAttachText(),
                                                replyModels.get(position).getAttachOwnerId(),
                                                replyModels.get(position).getAttachId(),
                                                replyModels.get(position).getAttachAlbumId(),
                                                replyModels.get(position).getAccessKey());
                                    });
                                }
                                break;
                            case "video":
                                holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                        goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                                intent.getStringExtra("accessKey")));
                                break;
                        }
                    }
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_mention));
                    // The mention line below the comment is shown only for this type within the
                    // switch; replyComment also uses it.
                    holder.mentionComment.setVisibility(View.VISIBLE);

                    // The parent text follows a fixed 9-character prefix, so the span starts at
                    // the full length minus the parent text's length. Example: a parent text of
                    // "Hi" gives an 11-character string and the span [9, 11).
                    SpannableString comment = new SpannableString("к записи " + replyModels.get(position).getParentText());
                    // Puts the post ids back into the shared intent after the attachment ids were
                    // written above. The video thumbnail listener and the name span read the
                    // extras at tap time, so they also get these post ids.
                    intent.putExtra("ownerId", replyModels.get(position).getPostFromId());
                    intent.putExtra("postId", replyModels.get(position).getPostId());
                    comment = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), comment,
                            comment.toString().length() - replyModels.get(position).getParentText().length(),
                            comment.toString().length());
                    holder.mentionComment.setText(comment);
                    holder.mentionComment.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // New follower: gated by the friends setting. The verb suffix is replaced by the two
            // reflexive endings chosen by getFromSex().
            case "follow":
                if (SettingsShared.isShowFriendsAdd()) {
                    // The suffix from before the switch is overwritten, because this verb needs
                    // different endings.
                    sex = "ся";
                    if (replyModels.get(position).getFromSex().equals("1")) {
                        sex = "ась";
                    }
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_subscribe));
                    text = holder.nameFrom.getText().toString() + "  подписал" + sex + " на Ваши обновления";
                    ss = new SpannableString(text);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Shared post: the parent text at the end of the sentence becomes a link typed by the
            // parent post type, and the thumbnail opens PostActivity with the shared intent.
            case "copy_post":
                if (SettingsShared.isShowShare()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_share));
                    sex = "ся";
                    if (replyModels.get(position).getFromSex().equals("1")) {
                        sex = "ась";
                    }
                    text = holder.nameFrom.getText().toString() + "  поделил" + sex + " Вашей записью " + replyModels.get(position).getParentText();
                    ss = new SpannableString(text);
                    // Same end-of-sentence offset as in like_post: the sentence length minus the
                    // parent text length.
                    int startPost = text.length() - replyModels.get(position).getParentText().length();
                    ss = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), ss, startPost,
                            startPost + replyModels.get(position).getParentText().length());

                    holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Shared photo: the parent text at the end of the sentence gets a span typed "photo".
            // setClickSpan gives that type no action of its own, so the thumbnail's clickImage
            // listener opens the photo.
            case "copy_photo":
                if (SettingsShared.isShowShare()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_share));
                    sex = "ся";
                    if (replyModels.get(position).getFromSex().equals("1")) {
                        sex = "ась";
                    }
                    text = holder.nameFrom.getText().toString() + "  поделил" + sex + " Вашей фотографией " + replyModels.get(position).getParentText();
                    ss = new SpannableString(text);
                    int startPost = text.length() - replyModels.get(position).getParentText().length();
                    ss = setClickSpan(context, intent, "photo", ss, startPost,
                            startPost + replyModels.get(position).getParentText().length());

                    holder.imageAttach.setOnClickListener(view -> {
                        clickImage(holder.imageAttach, replyModels.get(position).getPhoto(),
                                replyModels.get(position).getParentText(),
                                replyModels.get(position).getParentFromId(),
                                replyModels.get(position).getParentId(),
                                replyModels.get(position).getAttachAlbumId(),
                                replyModels.get(position).getAccessKey());
                    });
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Shared video: the title ends the sentence and becomes a video link, and the
            // thumbnail opens the same video through the intent extras.
            case "copy_video":
                if (SettingsShared.isShowShare()) {
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_share));
                    sex = "ся";
                    if (replyModels.get(position).getFromSex().equals("1")) {
                        sex = "ась";
                    }
                    text = holder.nameFrom.getText().toString() + "  поделил" + sex + " Вашей видеозапиисью " + replyModels.get(position).getTitle();
                    ss = new SpannableString(text);
                    // The title is the last part of the sentence, so the span runs from the
                    // sentence length minus the title length to the end.
                    int startPost = text.length() - replyModels.get(position).getTitle().length();
                    ss = setClickSpan(context, intent, "video", ss, startPost,
                            startPost + replyModels.get(position).getTitle().length());

                    holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                            goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                    intent.getStringExtra("accessKey")));
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Friend request accepted: gated by the same friends setting as follows. The suffix is
            // reset and then recomputed with the same rule as before the switch.
            case "friend_accepted":
                if (SettingsShared.isShowFriendsAdd()) {
                    sex = "";
                    if (replyModels.get(position).getFromSex().equals("1")) {
                        sex = "а";
                    }
                    holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_add_friend));
                    text = holder.nameFrom.getText().toString() + "  принял" + sex + " Вашу заявку в друзья";
                    ss = new SpannableString(text);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Comment on the user's post: no settings toggle is checked, so this type is always
            // shown.
            case "comment_post":
                sex = "";
                if (replyModels.get(position).getFromSex().equals("1")) {
                    sex = "а";
                }
                text = holder.nameFrom.getText().toString() + "  оставил" + sex + " комментарий:";
                ss = new SpannableString(text);
                new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    SpannableString ss1 = new SpannableString(text1);
                    for (int i = 0; i < start.size(); i++) {
                        Intent intent1 = new Intent(context, PostActivity.class);
                        intent1.putExtra("fromId", id.get(i));
                        ss1 = setClickSpan(context, intent1, "user", ss1, start.get(i), finish.get(i));
                    }
                    // Visibility follows the raw comment text from the model, not the text
                    // UserLink returned.
                    if (!replyModels.get(position).getCommentText().isEmpty()) {
                        holder.commentText.setVisibility(View.VISIBLE);
                    } else {
                        holder.commentText.setVisibility(View.GONE);
                    }

                    holder.commentText.setText(ss1);
                    holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.commentType.setText("к Вашей записи");
                    // The parent text line becomes a single span on the shared intent, typed by
                    // the parent post type.
                    if (replyModels.get(position).getParentText().length() > 0) {
                        holder.commentParent.setVisibility(View.VISIBLE);
                        SpannableString ss2 = new SpannableString(replyModels.get(position).getParentText());
                        ss2 = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), ss2, 0, replyModels.get(position).getParentText().length());
                        holder.commentParent.setText(ss2);
                        holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });
                holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_reply));
                // The thumbnail gets a new listener only for "photo", which starts PostActivity,
                // or "video", which opens the player. Other types keep the holder's previous
                // listener.
                if (replyModels.get(position).getParentPostType() != null) {
                    switch (replyModels.get(position).getParentPostType()) {
                        case "photo":
                            holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                            break;
                        case "video":
                            holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                    goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                            intent.getStringExtra("accessKey")));
                            break;
                    }
                }
                break;
            // Replies to comments are gated by the comments setting. All four reply variants use
            // replyComment, which returns the name span to use.
            case "reply_comment":
                if (SettingsShared.isShowComments()) {
                    ss = replyComment(context, ss, holder, position, intent);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Reply in a discussion topic: no settings toggle is checked. The reply text with user
            // links and the topic title fill the comment block.
            case "reply_topic":
                ss = new SpannableString(holder.nameFrom.getText().toString());
                new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
                    holder.commentLayout.setVisibility(View.VISIBLE);
                    SpannableString ss1 = new SpannableString(text1);
                    for (int i = 0; i < start.size(); i++) {
                        Intent intent1 = new Intent(context, PostActivity.class);
                        intent1.putExtra("fromId", id.get(i));
                        ss1 = setClickSpan(context, intent1, "user", ss1, start.get(i), finish.get(i));
                    }
                    holder.commentText.setText(ss1);
                    holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.commentText.setVisibility(View.VISIBLE);
                    holder.commentType.setText("ответ на ваше сообщение в теме");
                    // The title is shown as the parent line only when non-empty. Its span is typed
                    // "user", so a tap opens the profile named by the intent's fromId, which is
                    // the sender.
                    if (replyModels.get(position).getTitle().length() > 0) {
                        holder.commentParent.setVisibility(View.VISIBLE);
                        SpannableString ss2 = new SpannableString(replyModels.get(position).getTitle());
                        ss2 = setClickSpan(context, intent, "user", ss2, 0, replyModels.get(position).getTitle().length());
                        holder.commentParent.setText(ss2);
                        holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                });
                holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_reply));
                if (replyModels.get(position).getParentPostType() != null) {
                    switch (replyModels.get(position).getParentPostType()) {
                        case "photo":
                            holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                            break;
                        case "video":
                            holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                                    goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                            intent.getStringExtra("accessKey")));
                            break;
                    }
                }
                break;
            // Reply to a video comment: same handling as reply_comment.
            case "reply_comment_video":
                if (SettingsShared.isShowComments()) {
                    ss = replyComment(context, ss, holder, position, intent);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Reply to a photo comment: same handling as reply_comment.
            case "reply_comment_photo":
                if (SettingsShared.isShowComments()) {
                    ss = replyComment(context, ss, holder, position, intent);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
            // Reply to a market comment: same handling as reply_comment.
            case "reply_comment_market":
                if (SettingsShared.isShowComments()) {
                    ss = replyComment(context, ss, holder, position, intent);
                } else {
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.groupNumber.setVisibility(View.GONE);
                    holder.grayLine.setVisibility(View.GONE);
                    return;
                }
                break;
        }
        // Runs for every case that set ss without returning early. The built sentence replaces the
        // name view's text, with only its leading name part clickable.
        if (ss != null) {
            // The span covers as many characters as the name view held before this call, which is
            // the sender's name. Example: the name "Ann" gives [0, 3). Type "user" opens the
            // profile from the intent's fromId.
            ss = setClickSpan(context, intent, "user", ss, 0, holder.nameFrom.getText().toString().length());
            holder.nameFrom.setText(ss);
            // LinkMovementMethod is needed for the name view to pass taps to its ClickableSpan.
            // Without it the span is drawn but cannot be tapped.
            holder.nameFrom.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        // Follows the list set by setItems. Items whose type is hidden in settings are still
        // counted, but their rows are collapsed during binding.
        return replyModels.size();
    }

    /**
     * Attaches one tap handler to the range [start, finish) of ss and returns the same object, so
     * callers can chain several spans onto one string. The intent's extras are read only when the
     * span is tapped.
     */
    private SpannableString setClickSpan(final Context context, final Intent intent, final String type, SpannableString ss, int start, int finish) {
        // The flag is set on every intent passed through here, so intents built inside the
        // UserLink callbacks also carry it when started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A null type or "post" starts the intent, which targets PostActivity. "user"
                // opens the profile from fromId, and "video" opens the player from the owner, post
                // and access key. Any other type, such as "photo", does nothing.
                if (type != null && !type.equals("post")) {
                    if (type.equals("user")) {
                        new ClickUser(context, intent.getStringExtra("fromId"));
                    } else if (type.equals("video")) {
                        new ClickVideo().goToActivity(intent.getStringExtra("ownerId"),
                                intent.getStringExtra("postId"), intent.getStringExtra("accessKey"));
                    }
                } else {
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color and other styling from the base ClickableSpan but removes
                // the underline.
                ds.setUnderlineText(false);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
        // span.
        ss.setSpan(clickableSpan, start, finish, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Opens a photo through ClickPost with the type "photo", the owner id, the photo id and the
     * access key. The view is used only for its context.
     */
    private void clickImage(final ImageView imageView, final String url, final String text, final String ownerId,
                            final String photoId, final String albumId, final String accessKey) {
        // With no owner id, the call is skipped and the tap does nothing.
        if (ownerId != null) {
            new ClickPost(imageView.getContext(), ownerId, photoId, "photo", accessKey);
        }
    }

    /**
     * Fills the comment block for all reply-to-comment types and sets the thumbnail's tap target.
     * It returns a new span string holding the sender's name, which onBindViewHolder then makes
     * clickable.
     */
    private SpannableString replyComment(final Context context, SpannableString ss, final ViewHolder holder,
                                         final int position, Intent intent) {
        // Sets the flag directly on the shared row intent, because some of its uses below start it
        // without going through setClickSpan.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Copies the name before the callbacks run. The name view still holds the plain name at
        // this point.
        SpannableString ss1 = new SpannableString(holder.nameFrom.getText().toString());
        // The outer UserLink pass links users inside the reply text. A second pass nested inside
        // it handles the parent comment, so the parent is processed only after the reply text is
        // ready.
        new UserLink().init(replyModels.get(position).getCommentText(), (text1, start, finish, id, web) -> {
            holder.commentLayout.setVisibility(View.VISIBLE);
            SpannableString ss11 = new SpannableString(text1);
            for (int i = 0; i < start.size(); i++) {
                Intent intent1 = new Intent(context, PostActivity.class);
                intent1.putExtra("fromId", id.get(i));
                ss11 = setClickSpan(context, intent1, "user", ss11, start.get(i), finish.get(i));
            }
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(ss11);
            holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.commentType.setText("ответ на Ваш комментарий");

            // The parent line is shown only for a non-null, non-empty parent text. Otherwise it
            // keeps the hidden state set earlier in the bind.
            String parentText = replyModels.get(position).getParentText();
            if (parentText != null && parentText.length() > 0) {
                holder.commentParent.setVisibility(View.VISIBLE);
            }
            // The same user-link treatment is applied to the parent comment. Its text goes into
            // the parent line even when that line stays hidden.
            new UserLink().init(parentText, (text11, start1, finish1, id1, web1) -> {
                SpannableString ss12 = new SpannableString(text11);

                for (int i1 = 0; i1 < start1.size(); i1++) {
                    Intent userIntent = new Intent(context, PostActivity.class);
                    userIntent.putExtra("fromId", id1.get(i1));
                    ss12 = setClickSpan(context, userIntent, "user", ss12, start1.get(i1), finish1.get(i1));
                }
                holder.commentParent.setText(ss12);
                holder.commentParent.setMovementMethod(LinkMovementMethod.getInstance());

                // Builds the "to the post" line from a fixed 9-character prefix and the parent
                // post text. Example: a post text of "News" gives a 13-character string with the
                // span [9, 13).
                SpannableString comment = new SpannableString("к записи " + replyModels.get(position).getParentPostText());
                // The type extra is refreshed on the shared intent. It is already set from the
                // same field when the intent is built.
                intent.putExtra("type", replyModels.get(position).getParentPostType());
                // A null post text leaves the mention line hidden. The string above then contains
                // "null" after the prefix but is never shown.
                if (replyModels.get(position).getParentPostText() != null) {
                    comment = setClickSpan(context, intent, replyModels.get(position).getParentPostType(), comment,
                            comment.toString().length() - replyModels.get(position).getParentPostText().length(),
                            comment.toString().length());
                    holder.mentionComment.setVisibility(View.VISIBLE);
                    holder.mentionComment.setText(comment);
                    holder.mentionComment.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
        });
        holder.typeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_reply));

        // Only "photo" and "video" parent types get a thumbnail listener. "photo" starts
        // PostActivity with the shared intent, and "video" opens the player from its extras.
        if (replyModels.get(position).getParentPostType() != null) {
            switch (replyModels.get(position).getParentPostType()) {
                case "photo":
                    holder.imageAttach.setOnClickListener(v -> context.startActivity(intent));
                    break;
                case "video":
                    holder.imageAttach.setOnClickListener(v -> new ClickVideo().
                            goToActivity(intent.getStringExtra("ownerId"), intent.getStringExtra("postId"),
                                    intent.getStringExtra("accessKey")));
                    break;
            }
        }
        // The returned string holds only the name, and onBindViewHolder replaces the name view's
        // text with it.
        return ss1;
    }
}
