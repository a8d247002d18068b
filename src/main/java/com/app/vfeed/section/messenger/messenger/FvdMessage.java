/*
 * Renders a list of forwarded messages as cards appended to a LinearLayout. The constructor
 * inflates one item view per model, and init fills each view in turn: avatar and name, date, body
 * text, nested forwarded messages and every attachment by type. Nested forwarded messages are
 * drawn by recursively constructing another FvdMessage into the card's inner layout. Attachments
 * go to one of three containers: a large-media column (photo, first gif, video, map), a plain row
 * list (docs, links, audio, voice, wall posts) and a small-preview row list (extra gifs, docs with
 * a photo, market items). Clicks open viewers, a browser, a maps app, or a post screen after a VK
 * request. Long presses on text and media all report to the one LongClickCall this instance holds,
 * which is also passed to every nested instance.
 */
package com.app.vfeed.section.messenger.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.GifActivity;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.post.util.DurationChange;
import com.app.vfeed.post.util.SizeChange;
import com.app.vfeed.section.newsFeed.gif.ImageLoadProgressBar;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.ClickPost;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GoogleMapUrl;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.UserLink;
import com.app.vfeed.utils.WrapWidthTextView;
import com.app.vfeed.viewer.InitImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FvdMessage {

    /**
     * May be null; longClick checks it at press time. The same reference is handed to nested
     * FvdMessage instances, so long presses at any nesting depth reach one callback.
     */
    private LongClickCall longClickCall;

    private final String FRAGMENT_VIDEO = "fragmentVideo";
    private final String FRAGMENT = "fragment";

    /**
     * All work happens here. One card per model is appended to lv in list order, and an empty list
     * adds nothing. lv is never cleared here, so a caller that rebinds must empty it first, as
     * init does before recursing.
     */
    public FvdMessage(LinearLayout lv, ArrayList<GlobalMessageModel> messageModels, LongClickCall longClickCall) {
        // Must be set before the loop, because init passes this field on to nested constructors
        // while building each card.
        this.longClickCall = longClickCall;
        Context context = lv.getContext();
        for (int i = 0; i < messageModels.size(); i++) {

            LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root's XML layout_ attributes; addView then
            // gives the card default LinearLayout params.
            View v = inflater2.inflate(R.layout.item_messenger_fvd_msg, null);

            init(v, messageModels.get(i));

            lv.addView(v);

        }
    }

    /**
     * Binds one message to one inflated card. Sections run in a fixed order: header, nested
     * messages, body, then attachments. Later sections may override earlier ones; for example, a
     * gift hides the body that was just shown. The attachment loop only adds views and never
     * removes any, so the card is meant to be bound once.
     */
    private void init(View itemView, GlobalMessageModel messageModel) {
        WrapWidthTextView body = (WrapWidthTextView) itemView.findViewById(R.id.body);
        LinearLayout attachLayout = (LinearLayout) itemView.findViewById(R.id.attach_layout);
        LinearLayout attachDocNoPreviewLayout = (LinearLayout) itemView.findViewById(R.id.attach_doc_no_preview_layout);
        LinearLayout attachDocWithPreviewLayout = (LinearLayout) itemView.findViewById(R.id.attach_doc_with_preview_layout);
        View attachMarginView = itemView.findViewById(R.id.attach_margin_view);
        ImageView sticker = (ImageView) itemView.findViewById(R.id.sticker);
        ImageView graffiti = (ImageView) itemView.findViewById(R.id.graffiti);
        LinearLayout cellLayout = (LinearLayout) itemView.findViewById(R.id.cell_layout_right);
        LinearLayout fvdMessageLayout = (LinearLayout) itemView.findViewById(R.id.fvd_message_layout);
        LinearLayout fvdMessageLayoutLV = (LinearLayout) itemView.findViewById(R.id.fvd_lv);
        View giftLayout = itemView.findViewById(R.id.gift_layout);
        ImageView giftImage = (ImageView) itemView.findViewById(R.id.gift_image);
        TextView giftText = (TextView) itemView.findViewById(R.id.gift_text);
        RoundedImageView avatar = (RoundedImageView) itemView.findViewById(R.id.avatar);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        // In night mode the author name gets a dedicated blue; otherwise the layout's colour
        // stays.
        if (DisplayMetrics.isNightMode()) {
            name.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_blue_text));
        }
        TextView dateSubtitle = (TextView) itemView.findViewById(R.id.date_tv);

        Context context = body.getContext();
        //---------------- AVATAR AND NAME----------------//
        if (messageModel.getUserPhoto() != null) {
            // The name is taken from the model only when a photo URL is present. Otherwise
            // getUserInfo fills both avatar and name later, when its request completes, and the
            // layout defaults show until then.
            Picasso.with(context)
                    .load(messageModel.getUserPhoto())
                    .into(avatar);
            name.setText(messageModel.getUserName());
        } else {
            getUserInfo(messageModel.getUserID(), avatar, name);
        }
        // Tapping the author area hands the message's user id to ClickUser, using the card's
        // context.
        itemView.findViewById(R.id.user_click_layout)
                .setOnClickListener(v ->
                        new ClickUser(context, messageModel.getUserID())
                );
        //---------------- DATE----------------//
        dateSubtitle.setText(new TimeFormatter(Long.valueOf(messageModel.getDate())).getTimeStringFeed());
        //---------------- FVD MESSAGES----------------//
        fvdMessageLayout.setVisibility(View.GONE);
        // removeAllViews runs first because the constructor only appends. Each forwarded level
        // inside this message becomes another FvdMessage, so recursion depth follows the data's
        // nesting.
        if (messageModel.getFvdMessage() != null) {
            fvdMessageLayout.setVisibility(View.VISIBLE);
            fvdMessageLayoutLV.removeAllViews();
            new FvdMessage(fvdMessageLayoutLV, messageModel.getFvdMessage(), longClickCall);
        }
        //---------------- BODY----------------//
        if (messageModel.getBody().length() > 0) {
            // getBody() is read with length() here, so the model is expected to carry a non-null
            // body; an empty string hides the text view.
            body.setVisibility(View.VISIBLE);
            String bt = messageModel.getBody();
            // The raw body is handed to UserLink, which sets the view's text. Long-press on the
            // text is then wired to the shared callback.
            new UserLink().set(body, bt);
            longClick(body);
        } else {
            body.setVisibility(View.GONE);
        }
        //---------------- ATTACHES----------------//
        if (messageModel.getAttachmentModels() != null) {
            // Counts doc attachments of type 3 so that only the first gets the large autoplay
            // view. Example: three such docs give one autoplay view followed by two small-preview
            // rows.
            int gifCount = 0;
            ArrayList<AttachmentModel> attaches = messageModel.getAttachmentModels();
            for (int i = 0; i < attaches.size(); i++) {
                switch (attaches.get(i).getType()) {
                    case "photo":
                        // The 4 dp gap depends on the attachment's index in the whole list, not
                        // within attachLayout. Index 0 never gets one; every later photo, first
                        // gif, video or map does.
                        setMarginTop(context, attachLayout, i);
                        attachLayout.setVisibility(View.VISIBLE);
                        RoundedImageView roundImageView = new RoundedImageView(context);
                        // The view is added before its params are touched, because
                        // getLayoutParams() is null until a parent assigns default params in
                        // addView.
                        attachLayout.addView(roundImageView);
                        setRoundedImageParam(roundImageView, attaches.get(i).getWidth(), attaches.get(i).getHeight());
                        // InitImage takes parallel lists plus a start index. Here each list holds
                        // this one photo's values and the index is 0.
                        ArrayList<String> urls = new ArrayList<>(1);
                        urls.add(attaches.get(i).getPhotoUrl());
                        ArrayList<String> desc = new ArrayList<>(1);
                        desc.add(attaches.get(i).getDescription());
                        ArrayList<String> owners = new ArrayList<>(1);
                        owners.add(attaches.get(i).getOwnerId());
                        ArrayList<String> ids = new ArrayList<>(1);
                        ids.add(attaches.get(i).getId());
                        ArrayList<String> albums = new ArrayList<>(1);
                        albums.add(attaches.get(i).getAlbum_id());
                        // Overrides whatever height the default params held with a fixed 400 px.
                        // The width is MATCH_PARENT and center-crop fills the box, so the photo's
                        // own width and height do not shape the view.
                        roundImageView.getLayoutParams().height = 400;
                        new InitImage().initImage(roundImageView, urls, 0, desc, owners, ids, albums);
                        longClick(roundImageView);
                        break;
                    case "sticker":
                        // All stickers share the single sticker view in the card layout, so with
                        // several the last load wins.
                        sticker.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load(attaches.get(i).getPhotoUrl())
                                .into(sticker);
                        break;
                    case "gift":
                        // The body text moves into giftText under the gift image. A null or empty
                        // body also hides giftText, leaving only the picture.
                        body.setVisibility(View.GONE);
                        giftLayout.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load(attaches.get(i).getPhotoUrl())
                                .into(giftImage);
                        giftText.setText(messageModel.getBody());
                        if (messageModel.getBody()==null || messageModel.getBody().isEmpty()){
                            giftText.setVisibility(View.GONE);
                        }
                        break;
                    case "graffiti":
                        // Hiding the cell layout leaves the graffiti image standing alone, without
                        // the message bubble.
                        cellLayout.setVisibility(View.GONE);
                        graffiti.setVisibility(View.VISIBLE);
                        int width = new PxToDp().dpToPx(context, 172);
                        // Keeps the graffiti's aspect ratio at a fixed 172 dp width, using integer
                        // arithmetic. At density 2: 344 * 300 * 1000 / 400 / 1000 = 258 px for a
                        // 400x300 image. A zero width is stored as 480, as for photos; a size
                        // still unknown (height 0) shows the graffiti square.
                        if (attaches.get(i).getWidth() == 0) attaches.get(i).setWidth(480);
                        int height = width * attaches.get(i).getHeight() * 1000 / attaches.get(i).getWidth() / 1000;
                        graffiti.getLayoutParams().width = width;
                        graffiti.getLayoutParams().height = height > 0 ? height : width;
                        // The placeholder shows while Picasso fetches the doc URL into the box
                        // sized above.
                        Picasso.with(context)
                                .load(attaches.get(i).getDocUrl())
                                .placeholder(R.drawable.placeholder)
                                .into(graffiti);
                        break;
                    case "doc":
                        // Doc attachments branch on their numeric doc type. Types 3, 4 and 5 have
                        // their own handling, and every other type falls to a generic row.
                        switch (attaches.get(i).getDocType()) {
                            case 3:
                                gifCount++;
                                if (gifCount == 1) {
                                    setMarginTop(context, attachLayout, i);
                                    attachLayout.setVisibility(View.VISIBLE);
                                    setGifAutoPlayView(attachLayout, attaches.get(i));
                                } else {
                                    setDocSmallPreview(attachDocWithPreviewLayout, attaches.get(i), true);
                                }
                                break;
                            case 4:
                                // With a preview photo the doc becomes a small-preview row that
                                // opens the image viewer. Without one it becomes a plain row
                                // showing formatted size and extension, tapped to open the doc
                                // URL.
                                if (attaches.get(i).getPhotoUrl() != null) {
                                    setDocSmallPreview(attachDocWithPreviewLayout, attaches.get(i), false);
                                } else {
                                    setDocNoPreview(attachDocNoPreviewLayout,
                                            attaches.get(i).getTitle(),
                                            new SizeChange().get(attaches.get(i).getSize()) + " " + attaches.get(i).getExt(),
                                            R.drawable.ic_messages_attachment_doc,
                                            attaches.get(i).getDocUrl());
                                }
                                break;
                            case 5:
                                // The message and attachment index go along so VoiceLayouts can
                                // build this voice attachment's bars.
                                setVoiceMessage(attachDocNoPreviewLayout, attaches.get(i), messageModel, i);
                                break;
                            default:
                                // Subtitle is SizeChange's size text, a space and the extension;
                                // the row opens the doc URL through openFile.
                                String subText = new SizeChange().get(attaches.get(i).getSize()) + " " + attaches.get(i).getExt();
                                setDocNoPreview(attachDocNoPreviewLayout, attaches.get(i).getTitle(), subText, R.drawable.ic_messages_attachment_doc, attaches.get(i).getDocUrl());
                                break;
                        }
                        break;
                    case "video":
                        setMarginTop(context, attachLayout, i);
                        attachLayout.setVisibility(View.VISIBLE);
                        RelativeLayout rlVideo = new RelativeLayout(context);
                        attachLayout.addView(rlVideo);
                        // The video box is 220 dp wide; setVideoView derives a 16:9 height from
                        // the same 220 dp.
                        int lp220 = new PxToDp().dpToPx(rlVideo.getContext(), 220);
                        rlVideo.getLayoutParams().width = lp220;
                        setVideoView(rlVideo, attaches.get(i).getPhotoUrl(), attaches.get(i).getDuration());
                        // Copies the loop index into an effectively final local so the click
                        // lambda can capture it.
                        int ii = i;
                        rlVideo.setOnClickListener(v -> {
                            // Tapping fetches full video data first and only then opens the post
                            // screen. The access key, when present, is added to the video
                            // reference.
                            getVideoDataAndClick(context, attaches.get(ii).getOwnerId(), attaches.get(ii).getId(), attaches.get(ii).getAccesKey());
                        });
                        longClick(rlVideo);
                        break;
                    case "link":
                        // Links use the caption as subtitle, and the row opens the link's doc URL.
                        setDocNoPreview(attachDocNoPreviewLayout, attaches.get(i).getTitle(), attaches.get(i).getCaption(), R.drawable.ic_messages_attachment_link, attaches.get(i).getDocUrl());
                        break;
                    case "audio":
                        // Audio shows artist over title. A null URL means setDocNoPreview adds no
                        // click listener, so the row is display-only.
                        setDocNoPreview(attachDocNoPreviewLayout, attaches.get(i).getArtist(), attaches.get(i).getTitle(), R.drawable.ic_messages_attachment_music, null);
                        break;
                    case "market":
                        setDocSmallPreview(attachDocWithPreviewLayout, attaches.get(i), false);
                        break;
                    case "wall":
                        // The wall post's description becomes the subtitle, and the owner and post
                        // ids drive the click.
                        setWallPost(attachDocNoPreviewLayout, attaches.get(i).getDescription(), attaches.get(i).getOwnerId(), attaches.get(i).getPostId());
                        break;
                    case "geo":
                        setMarginTop(context, attachLayout, i);
                        attachLayout.setVisibility(View.VISIBLE);
                        RoundedImageView geoImageView = new RoundedImageView(context);
                        attachLayout.addView(geoImageView);
                        // Both sizes are computed once and used for the view box and the map image
                        // request, so the fetched image matches the 272x130 dp view.
                        int wp = new PxToDp().dpToPx(DisplayMetrics.getContext(), 272);
                        int hp = new PxToDp().dpToPx(DisplayMetrics.getContext(), 130);
                        geoImageView.setAdjustViewBounds(true);
                        geoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        geoImageView.setCornerRadius(10f);
                        geoImageView.getLayoutParams().width = wp;
                        geoImageView.getLayoutParams().height = hp;
                        // Coordinates are expected as one string with a space between latitude and
                        // longitude. Example: "55.75 37.61" has its space at 5, giving "55.75" and
                        // "37.61".
                        int space = attaches.get(i).getCoordinates().indexOf(" ");
                        String latitude = attaches.get(i).getCoordinates().substring(0, space);
                        String longitude = attaches.get(i).getCoordinates().substring(space + 1);
                        String url = GoogleMapUrl.getUrl(latitude, longitude, wp, hp);
                        Picasso.with(context)
                                .load(url)
                                .into(geoImageView);
                        geoImageView.setOnClickListener(v -> {
                            // Builds a geo: URI from the same two strings and pins the intent to
                            // the Google Maps package. NEW_TASK lets the start work from a
                            // non-Activity context.
                            Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mapIntent);
                        });
                        longClick(geoImageView);
                        break;

                }
            }
            // The separator shows only when large media is present and no small-preview row is.
            // Example: photo plus market item hides it; photo alone shows it. This runs only when
            // the attachment list is non-null.
            if (attachDocWithPreviewLayout.getVisibility() == View.GONE) {
                if (attachLayout.getVisibility() == View.VISIBLE) {
                    attachMarginView.setVisibility(View.VISIBLE);
                } else {
                    attachMarginView.setVisibility(View.GONE);
                }
            } else {
                attachMarginView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a zero-width, 4 dp tall spacer to attachLayout before every item except the first in
     * the message's attachment list.
     */
    private void setMarginTop(Context context, LinearLayout attachLayout, int i) {
        if (i > 0) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, new PxToDp().dpToPx(context, 4));
            view.setLayoutParams(params);
            attachLayout.addView(view);
        }
    }

    /**
     * Appends one icon/title/subtitle row to ll and shows ll. The uri argument is a drawable
     * resource id, not a URI. A null url leaves the row without a click listener; otherwise a tap
     * goes through openFile.
     */
    private void setDocNoPreview(LinearLayout ll, String titleStr, String subtitleStr, int uri, String url) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater inflater2 = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.item_messenger_attach_no_preview, null);
        ll.addView(v);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        image.setImageDrawable(ContextCompat.getDrawable(ll.getContext(), uri));
        title.setText(titleStr);
        subtitle.setText(subtitleStr);
        if (url != null) {
            v.setOnClickListener(view -> openFile(view.getContext(), url));
        }
    }

    /**
     * Builds one voice-message row: a duration label, a bar strip filled by VoiceLayouts, and a
     * play button tied to a CustomMediaPLayer. Playback progress recolours the bars and rewrites
     * the label with elapsed seconds.
     */
    private void setVoiceMessage(LinearLayout ll, AttachmentModel attach, GlobalMessageModel messageModel, int i) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater inflater2 = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.item_message_voice, null);
        ll.addView(v);
        TextView textVIewDuration = (TextView) v.findViewById(R.id.duration);
        //если длительность 0, принудительно меняем на 1
        if (attach.getDuration() == 0) {
            // This also keeps the divisor in onTime non-zero, since that formula divides by
            // duration times 1000.
            attach.setDuration(1);
        }
        textVIewDuration.setText(new DurationChange().get(attach.getDuration()));
        // The list starts empty and is given to VoiceLayouts.set with the message, index and row
        // view. setVoiceViewsColor later recolours whatever views it holds.
        ArrayList<RoundedImageView> views = new ArrayList<>(68);
        new VoiceLayouts().set(messageModel, i, v, views);
        ImageView playButton = (ImageView) v.findViewById(R.id.image);

        // Each voice row has its own player. The listener only swaps the play/pause icon and
        // updates progress; it keeps no other state.
        CustomMediaPLayer player = new CustomMediaPLayer();
        player.set(attach.getDocUrl(), new CustomMediaPLayer.MediaPlayerStatusListener() {
            @Override
            public void onPause() {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_attachment_audio));

            }

            @Override
            public void onPLay() {
                playButton.setImageDrawable(ContextCompat.getDrawable(playButton.getContext(), R.drawable.ic_messages_attachment_audio_pause));

            }

            @Override
            public void onTime(long time) {
                //количество палочек 68
                long count = 6800L * time / (attach.getDuration() * 1000) / 100L;
                setVoiceViewsColor(views, 1 + count);
                // time / 1000 is already long division, so 5999 ms shows as 5 seconds before
                // Math.round sees it.
                textVIewDuration.setText(new DurationChange().get(Math.round(time / 1000)));
            }
        });
        // Each tap calls play(). The icon follows the player's onPLay and onPause callbacks, not
        // the tap itself.
        playButton.setOnClickListener(v1 -> player.play());
    }

    /**
     * Colours the first count bars with the accent and the rest with the voice colour. Example:
     * count 1 highlights only bar 0; any count at or above the list size highlights every bar.
     */
    private void setVoiceViewsColor(ArrayList<RoundedImageView> roundedImageViews, long count) {
        for (int i = 0; i < roundedImageViews.size(); i++) {
            if (i < count) {
                roundedImageViews.get(i).setImageResource(R.color.colorAccent);
            } else {
                roundedImageViews.get(i).setImageResource(R.color.voice_message);
            }
        }
    }

    private void addVoiceItem(LinearLayout ll, RoundedImageView view, int size) {
        int width = new PxToDp().dpToPx(ll.getContext(), 2);
        int height = new PxToDp().dpToPx(ll.getContext(), size + 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1f);
        params.setMargins(0, 0, width / 2, 0);

        if ((ViewGroup) view.getParent() != null)
            ((ViewGroup) view.getParent()).removeAllViews();

        ll.setOrientation(LinearLayout.HORIZONTAL);
        view.setLayoutParams(params);
        ll.addView(view);
        view.setImageResource(R.color.colorAccent);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setCornerRadius(10f);
    }

    /**
     * Appends a small-preview row in one of three modes. Market items load their photo and open
     * the product page in the in-app browser. Other non-gif docs go to InitImage.initImageDoc with
     * an owner flag. Gifs load their preview and open GifActivity. In every mode the subtitle is
     * size plus extension, or the extension alone when the size is 0.
     */
    private void setDocSmallPreview(LinearLayout ll, AttachmentModel attach, boolean isGif) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater inflater2 = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.item_messenger_attach_small_preview, null);
        ll.addView(v);
        RoundedImageView roundImageView = (RoundedImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        new PxToDp().dpToPx(ll.getContext(), 86);
        if (!isGif) {
            if (attach.getType().equals("market")) {
                Picasso.with(ll.getContext()).load(attach.getPhotoUrl())
                        .into(roundImageView);
                String marketUrl = "https://vk.com/market?w=product" + attach.getOwnerId() + "_" + attach.getId();
                // Casts the row's context to Activity, so this path relies on the card having been
                // inflated from an Activity context.
                v.setOnClickListener(view -> new Browser((Activity) ll.getContext(), marketUrl));
            } else {
                ArrayList<String> urls = new ArrayList<>();
                urls.add(attach.getPhotoUrl());
                boolean isOwner = false;
                // isOwner is true only when the attachment owner equals the "ownerId" string
                // stored in SharedHelper.
                if (attach.getOwnerId().equals(SharedHelper.getString("ownerId", ""))) {
                    isOwner = true;
                }
                new InitImage().initImageDoc(v, roundImageView, urls, 0, attach.getTitle(), isOwner, attach.getOwnerId(), attach.getId());
            }
        } else {
            Picasso.with(ll.getContext()).load(attach.getPhotoUrl())
                    .into(roundImageView);
            roundImageView.setOnClickListener(view -> {
                Intent intent = new Intent(v.getContext(), GifActivity.class);
                intent.putExtra("gifUrl", attach.getDocUrl());
                intent.putExtra("gifImage", attach.getPhotoUrl());
                intent.putExtra("gifTitle", "");
                intent.putExtra("ownerId", attach.getOwnerId());
                intent.putExtra("gifId", attach.getId());
                // Width and height extras are sent only when the width is known (above 0);
                // otherwise GifActivity gets no size.
                if (attach.getWidth() > 0) {
                    intent.putExtra("gif_width", attach.getWidth());
                    intent.putExtra("gif_height", attach.getHeight());
                }
                // NEW_TASK allows the start even when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            });
        }
        title.setText(attach.getTitle());
        String subText = new SizeChange().get(attach.getSize()) + " " + attach.getExt();
        if (attach.getSize() == 0) {
            subText = attach.getExt();
        }
        subtitle.setText(subText);
    }

    /**
     * Adds a Fresco gif view to the large-media column. Autoplay is off when the gif setting is
     * off. When the setting is on, autoplay stays off only if the Wi-Fi-only option is set and
     * Wi-Fi is not connected. The loading indicator is attached only when autoplaying. Tapping
     * opens GifActivity with the same extras as the small-preview gif path.
     */
    private void setGifAutoPlayView(LinearLayout ll, AttachmentModel attach) {
        View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.gif_layout, null);
        ll.addView(view);
        SimpleDraweeView viewGif = (SimpleDraweeView) view.findViewById(R.id.gif);
        View progressBarGif = view.findViewById(R.id.pb_gif);
        //если автовоспроизведение вкючено, проверяем включена ли настройка, что только по wi-fi
        //если включена и не wi-fi, тогда не включаем автовоспроизведение
        ConnectivityManager connManager = (ConnectivityManager) DisplayMetrics.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean autoPlay = false;
        if (SettingsShared.isGifAutoPlay()) {
            autoPlay = true;
            if (SettingsShared.isGifAutoPlayWiFi() && !mWifi.isConnected()) {
                autoPlay = false;
            }
        }
        progressBarGif.setVisibility(View.VISIBLE);
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(attach.getDocUrl())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable animatable) {
                    }

                    @Override
                    public void onFailure(
                            String id,
                            Throwable throwable) {
                    }
                })
                .build();
        if (autoPlay) {
            viewGif.getHierarchy().setProgressBarImage(new ImageLoadProgressBar());
        }
        viewGif.setController(controller);

        viewGif.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), GifActivity.class);
            intent.putExtra("gifUrl", attach.getDocUrl());
            intent.putExtra("gifImage", attach.getPhotoUrl());
            intent.putExtra("gifTitle", "");
            intent.putExtra("ownerId", attach.getOwnerId());
            intent.putExtra("gifId", attach.getId());
            if (attach.getWidth() > 0) {
                intent.putExtra("gif_width", attach.getWidth());
                intent.putExtra("gif_height", attach.getHeight());
            }
            v.getContext().startActivity(intent);
        });
    }

    /**
     * Fills the video box with a preview image and a duration label, then sets the box height to
     * 9/16 of 220 dp. Example at density 2: 440 * 9000 / 16000 = 247 px after integer division.
     * The placeholder covers both loading and failed loads.
     */
    private void setVideoView(RelativeLayout relativeLayout, String url, int duration) {

        LayoutInflater inflater2 = (LayoutInflater) relativeLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.messenger_video_attach_item, null);
        relativeLayout.addView(v);
        RoundedImageView image = (RoundedImageView) v.findViewById(R.id.image);
        TextView durationTV = (TextView) v.findViewById(R.id.duration);
        Picasso.with(relativeLayout.getContext())
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image);
        durationTV.setText(new DurationChange().get(duration));
        int height = new PxToDp().dpToPx(relativeLayout.getContext(), 220) * 9000 / 16000;
        relativeLayout.getLayoutParams().height = height;
    }

    /**
     * Gives a photo view 10-pixel corners, full parent width and center-crop scaling. It must run
     * after the view has been added, because it writes into getLayoutParams().
     */
    private void setRoundedImageParam(RoundedImageView roundedImageView, int width, int height) {
        roundedImageView.setCornerRadius(10f);
        roundedImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        roundedImageView.setAdjustViewBounds(true);
        roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Asks the VK users.get method for the user with photo_100 and fills avatar and name from the
     * first item when the request completes. An empty response array leaves both views unchanged,
     * and a missing field only logs the JSONException.
     */
    private void getUserInfo(String id, RoundedImageView photo, TextView name) {
        VKRequest request = new VKRequest("users.get", VKParameters.from("user_id", id, "fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONArray items = response.json.getJSONArray("response");
                    if (items.length() > 0) {
                        String photo100 = items.getJSONObject(0).getString("photo_100");
                        String fn = items.getJSONObject(0).getString("first_name");
                        String ln = items.getJSONObject(0).getString("last_name");
                        Picasso.with(photo.getContext()).load(photo100).into(photo);
                        name.setText(fn + " " + ln);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses an external viewer when the in-app browser setting is off: ACTION_VIEW with a text/html
     * type and NEW_TASK. Otherwise it opens the in-app Browser, which needs context to be an
     * Activity.
     */
    public void openFile(Context context, String url) {
        String googleDocsUrl = url;

        if (!SettingsShared.isBrowserInsideApp()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(googleDocsUrl), "text/html");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            new Browser((Activity) context, url);
        }
    }

    /**
     * Calls the VK execute.video_get_owner_info method and turns the first returned video plus its
     * author into a FeedCard for PostActivity. The video reference is owner_video, with an
     * access-key suffix when one is given. Example: "1", "2", "ab" gives "1_2_ab".
     */
    public void getVideoDataAndClick(Context context, String ownerId, String videoId, String accessKey) {
        String accessKeyFinal = "";
        if (accessKey != null) {
            accessKeyFinal = "_" + accessKey;
        }
        VKRequest request = new VKRequest("execute.video_get_owner_info", VKParameters.from("videos", ownerId + "_" + videoId + accessKeyFinal, "count", "1", "extended", "1"));
        String finalAccessKeyFinal = accessKeyFinal;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject jsonObject = response.json.getJSONObject("response");
                    // The video must exist at response.videos.items[0] and the author at
                    // response.user[0]. Any missing required key throws JSONException and lands in
                    // the catch.
                    JSONObject video = jsonObject.getJSONObject("videos").getJSONArray("items").getJSONObject(0);

                    String videoUrl = video.getString("photo_320");
                    String videoDescription = video.getString("description");
                    String videoName = video.getString("title");
                    String videoViews = video.getString("views");
                    String id = video.getString("id");
                    String userLikes = video.getJSONObject("likes").getString("user_likes");
                    String userRepost = video.getJSONObject("reposts").getString("user_reposted");
                    String authorPhoto = jsonObject.getJSONArray("user").getJSONObject(0).getString("photo_100");
                    String authorName;
                    // A non-null "name" is used as is; otherwise the author name is first_name and
                    // last_name joined by a space.
                    if (!jsonObject.getJSONArray("user").getJSONObject(0).isNull("name")) {
                        authorName = jsonObject.getJSONArray("user").getJSONObject(0).getString("name");
                    } else {
                        authorName = jsonObject.getJSONArray("user").getJSONObject(0).getString("first_name") + " " + jsonObject.getJSONArray("user").getJSONObject(0).getString("last_name");
                    }
                    long date = video.getLong("date");
                    // can_like defaults to "0" when the field is absent or null.
                    String canLike = "0";
                    if (!video.isNull("can_like")) {
                        canLike = video.getString("can_like");
                    }
                    // Counts default to 0 for absent fields, and zero counts become empty strings
                    // below. Example: 0 likes gives "", 12 gives "12".
                    int countLikes = 0;
                    int countReposts = 0;
                    int countComments = 0;

                    if (!video.isNull("likes")) {
                        countLikes = video.getJSONObject("likes").getInt("count");
                    }
                    if (!video.isNull("reposts")) {
                        countReposts = video.getJSONObject("reposts").getInt("count");
                    }
                    if (!video.isNull("comments")) {
                        countComments = video.getInt("comments");
                    }
                    Intent intent = new Intent(context, PostActivity.class);
                    FeedCard feedCard = new FeedCard();
                    feedCard.setType("video");
                    feedCard.setVideoViews(videoViews);
                    feedCard.setSignerName(videoName);
                    feedCard.setVideoWidth(100);
                    feedCard.setVideoHeight(100);
                    feedCard.setVideoImage320(videoUrl);
                    feedCard.setSingleDescription(videoDescription);
                    feedCard.setUserLikes(userLikes);
                    feedCard.setCanLike(canLike);
                    String cl = "";
                    if (countLikes > 0) {
                        cl = String.valueOf(countLikes);
                    }
                    feedCard.setLikes(String.valueOf(cl));
                    String cr = "";
                    if (countReposts > 0) {
                        cr = String.valueOf(countReposts);
                    }
                    feedCard.setReposts(String.valueOf(cr));
                    String cc = "";
                    if (countComments > 0) {
                        cc = String.valueOf(countComments);
                    }
                    feedCard.setComments(String.valueOf(cc));
                    feedCard.setUserReposted(userRepost);
                    feedCard.setPhoto50(authorPhoto);
                    feedCard.setName(authorName);
                    // The post id keeps the same access-key suffix used in the request, for
                    // example "2_ab", so the key travels with the card.
                    feedCard.setPostId(id + finalAccessKeyFinal);
                    feedCard.setOwnerId(ownerId);
                    feedCard.setDate(new TimeFormatter(date).getTimeStringFeed());
                    intent.putExtra("feedCard", feedCard);
                    // NEW_TASK because context is the card's context, which may not be an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();

                    //вывожу сообщение и закрываю
                    Toast.makeText(context, "Нет доступа к видео..", Toast.LENGTH_SHORT).show();
                    // After the short error toast, the screen is closed only when the context is
                    // an AppCompatActivity; any other context just shows the toast.
                    if (context instanceof AppCompatActivity) {
                        ((AppCompatActivity) context).finish();
                    }
                }


            }
        });
    }

    /**
     * Appends a wall-post row with a fixed title and the post text as subtitle. Both the row and
     * the subtitle get their own listener, and each opens ClickPost with the same owner and post
     * ids.
     */
    private void setWallPost(LinearLayout ll, String subtitleStr, String ownerId, String postId) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater inflater2 = (LayoutInflater) ll.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.item_messenger_attach_no_preview, null);
        ll.addView(v);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        image.setImageDrawable(ContextCompat.getDrawable(ll.getContext(), R.drawable.ic_messages_attachment_post));
        title.setText("Запись со стены");
        subtitle.setText(subtitleStr);
        v.setOnClickListener(v1 -> new ClickPost(v.getContext(), ownerId, postId, null));
        subtitle.setOnClickListener(v1 -> new ClickPost(v.getContext(), ownerId, postId, null));
    }


    /**
     * Returning false leaves the long press unconsumed, so the view's own long-click handling,
     * such as a context menu, still runs after the callback.
     */
    private void longClick(View view) {
        view.setOnLongClickListener(v -> {
            if (longClickCall != null) {
                longClickCall.onLongCLick();
            }
            return false;
        });
    }

    /**
     * A single no-argument callback. The receiver learns that some text or media in these cards
     * was long-pressed, but not which one.
     */
    public interface LongClickCall {
        void onLongCLick();
    }
}
