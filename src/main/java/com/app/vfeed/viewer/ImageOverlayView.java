/*
 * Draws the overlay that sits above a full-screen photo viewer. It shows the photo's caption, its
 * like, comment and repost counters, and a popup menu of photo actions. A caller passes
 * identifiers through setPhotoId, which rebuilds the menu and fetches photo and author details
 * with one VK request. The parsed response fills shared fields such as counts, like state, author,
 * date and size. Those fields then drive the like toggle, the counter labels and the FeedCard
 * handed to the comment screen. Menu choices queue a DownloadManager save, copy a link, copy to an
 * album, open the album, file a report or delete the photo.
 */
package com.app.vfeed.viewer;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.activity.PostActivity;
import com.app.vfeed.model.FeedCard;
import com.app.vfeed.section.photo.PhotoAlbumActivity;
import com.app.vfeed.share_controller.CustomBottomSheetDialogFragment;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.ExpandableTextView;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.MySpinnerButton;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.TimeFormatter;
import com.app.vfeed.utils.UserLink;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the one-argument constructor calls init. Views built by the two XML constructors get no
 * inflated children, and every field that init fills from findViewById stays null.
 */
public class ImageOverlayView extends RelativeLayout {

    /**
     * Set together with longText by setFM. The caption tap wired in setExpandView opens the
     * full-text dialog only when this is non-null.
     */
    private FragmentManager fragmentManager;
    private ExpandableTextView longtextView;
    private String longText;
    private TextView expandTextButton;
    private RelativeLayout menuButton;
    /**
     * userLike and userRepost hold the flag strings from the response and are copied into the
     * FeedCard. canLike falls back to "1" when the response has no can_likes value.
     */
    private String userLike, userRepost, canLike;
    private String singleDescription, descriptionStr;
    private TextView tvDescription;
    /**
     * Counters stay zero until the photo request parses. setCounts shows zero or negative values
     * as empty text, and the comment screen receives them as empty strings.
     */
    private int countLikes = 0, countComments = 0, countReposts = 0;
    private long photoDate;
    private ImageViewer imageViewer;
    private String authorPhoto, authorName;
    /**
     * The like call to send on the next tap, either likes.add or likes.delete. It is assigned in
     * the same branch that attaches the like listener, so clickLike never runs while it is null.
     */
    private String request;
    private MySpinnerButton mySpinnerButton;
    /**
     * Display size for the FeedCard. Width is the screen width and height keeps the photo's aspect
     * ratio; both stay 0 when the response has no width.
     */
    private int height, width;
    /**
     * Index passed back through deletePhotoListener after a completed delete.
     */
    private int position;
    private DeletePhotoListener deletePhotoListener;
    /**
     * Photo id as returned in the response. The comment screen opens only after it is set.
     */
    private String itemId;
    /**
     * Lets the delete entry appear even when the owner id differs from the stored one.
     */
    private boolean groupAdmin;
    private String photoId;
    /**
     * Report dialog created by ban. The cancel button and both report callbacks close it through
     * this field.
     */
    private AlertDialog alert;
    private String ownerId;
    private String albumId;
    private String url;
    private String photoText;

    /**
     * Shows the text in tvDescription, which exists only after init, so this needs the
     * one-argument constructor.
     */
    public void setDescription(String description) {
        descriptionStr = description;
        tvDescription.setText(description);
    }


    /**
     * The only constructor that inflates the layout and attaches the click handlers.
     */
    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    /**
     * The back key is consumed here and finishes the host activity, bypassing the viewer's own
     * dismissal. The context must be an Activity or the cast throws ClassCastException. Other keys
     * use normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handled = true;
            ((Activity) getContext()).finish();
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Does not call init, so children, listeners and the menu are absent.
     */
    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the popup listener that addMenu installed. A later setPhotoId call runs addMenu
     * again and puts the popup listener back.
     */
    public void menuButtonClickListener(OnClickListener onClickListener) {
        menuButton.setOnClickListener(onClickListener);
    }

    /**
     * When set, the back button and a finished delete dismiss this viewer instead of pressing back
     * on the activity.
     */
    public void setImageViewer(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    /**
     * Inflates the overlay into this layout and attaches the repost, comment and back handlers. It
     * then builds the menu, which at this point has only the five base entries because ownerId is
     * still null.
     */
    private void init() {
        View view;
        try {
            view = inflate(getContext(), R.layout.view_image_overlay, this);
        } catch (OutOfMemoryError error) {
            Intent i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(i);
            return;
        }
        // Opens the share sheet only after a photo id is known and only inside an
        // AppCompatActivity. The tag is built as photo plus owner, underscore and photo id; owner
        // -5 and photo 77 give photo-5_77.
        view.findViewById(R.id.repost_layout).setOnClickListener((View v) -> {
            if (photoId != null && getContext() instanceof AppCompatActivity) {
                CustomBottomSheetDialogFragment bottomSheetFragment = new CustomBottomSheetDialogFragment();
                bottomSheetFragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "photo" + ownerId + "_" + photoId);
            }
        });
        // Builds a photo-type FeedCard from the fields that setPhotoId's response filled and opens
        // PostActivity. Taps before itemId is parsed do nothing.
        findViewById(R.id.set_comment).setOnClickListener((View v) -> {
            if (itemId != null) {
                Intent intent = new Intent(getContext(), PostActivity.class);
                FeedCard feedCard = new FeedCard();
                feedCard.setType("photo");
                feedCard.setSinglePhotoUrl(url);
                feedCard.setSingleDescription(singleDescription);
                // A like flag missing from the response is sent as "0" and also kept in the field.
                if (userLike == null) {
                    userLike = "0";
                }
                feedCard.setUserLikes(userLike);
                feedCard.setCanLike(canLike);
                // Zero counts become empty strings, so a photo with 3 likes and no reposts carries
                // "3" for likes and "" for reposts.
                String cl = "";
                if (countLikes > 0) {
                    cl = String.valueOf(countLikes);
                }
                feedCard.setLikes(cl);
                String cr = "";
                if (countReposts > 0) {
                    cr = String.valueOf(countReposts);
                }
                feedCard.setReposts(cr);
                String cc = "";
                if (countComments > 0) {
                    cc = String.valueOf(countComments);
                }
                feedCard.setComments(cc);
                feedCard.setUserReposted(userRepost);
                feedCard.setPhoto50(authorPhoto);
                feedCard.setName(authorName);
                feedCard.setPostId(itemId);
                feedCard.setPhotoId(itemId);
                feedCard.setPhotoOwnerId(ownerId);
                feedCard.setPhotoAlbumId(albumId);
                feedCard.setPhotoText(photoText);
                feedCard.setOwnerId(ownerId);
                feedCard.setPhoto604(url);
                feedCard.setWidth(width);
                feedCard.setHeight(height);
                // photoDate holds the raw date value from the response and is formatted here into
                // the feed's time string.
                feedCard.setDate(new TimeFormatter(photoDate).getTimeStringFeed());
                intent.putExtra("feedCard", feedCard);
                // NEW_TASK lets startActivity succeed even when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        longtextView = view.findViewById(R.id.text_image_view);
        expandTextButton = view.findViewById(R.id.button_toggle_image_view);
        tvDescription = view.findViewById(R.id.tvDescription);
        ImageView imageButton = view.findViewById(R.id.back_button);
        imageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefers dismissing the attached viewer and falls back to the activity's back
                // handling.
                if (imageViewer != null) {
                    imageViewer.onDismiss();
                } else {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        // menuButton must be found before addMenu runs, because createPopupMenu skips a null
        // button.
        menuButton = view.findViewById(R.id.menu_button);
        mySpinnerButton = view.findViewById(R.id.spinner);
        addMenu();
    }

    /**
     * Menu item ids are list indexes, so the switch in createPopupMenu depends on this order: 0
     * save, 1 copy link, 2 save to album, 3 open album, 4 report, and 5 delete when present.
     */
    private void addMenu() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Сохранить");
        strings.add("Копировать ссылку");
        strings.add("Сохранить в альбом");
        strings.add("Перейти к альбому");
        strings.add("Пожаловаться");
        // Delete is added only when an owner id and a listener exist and either the owner matches
        // the stored ownerId or groupAdmin is true. The call from init therefore never adds it.
        if (ownerId != null && deletePhotoListener != null && (ownerId.equals(SharedHelper.getString("ownerId", "")) || groupAdmin)) {
            strings.add("Удалить");
        }
        createPopupMenu(menuButton, strings);
    }

    /**
     * Each click builds a new PopupMenu from the captured list. A changed list takes effect only
     * after addMenu runs again.
     */
    private void createPopupMenu(View button, ArrayList<String> strings) {
        if (button != null) {
            button.setOnClickListener((v -> {
                PopupMenu popup = new PopupMenu(DisplayMetrics.getContext(), button);
                for (int i = 0; i < strings.size(); i++) {
                    popup.getMenu().add(0, i, 0, strings.get(i));
                }
                popup.setOnMenuItemClickListener((MenuItem item) -> {
                    switch (item.getItemId()) {
                        case 0:
                            // Without the write permission, checkPermissionSave requests it and
                            // nothing is saved. The toast reports that the download was handed to
                            // DownloadManager, not that the file exists.
                            if (ownerId != null && checkPermissionSave()) {
                                saveFileToSD();
                                Toast.makeText(getContext(), "Сохранено на диске", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            if (ownerId != null) {
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", "https://vk.com/photo" + ownerId + "_" + photoId);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(getContext(), "Скопировано", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            if (ownerId != null) {
                                // photos.copy gets the owner and photo ids. Errors are ignored,
                                // and only success shows a toast.
                                String[] mass = new String[]{"owner_id", ownerId, "photo_id", photoId};
                                new GetDataFromVK().setReqParam("photos.copy", mass, new GetDataFromVK.GetResponseInterface() {
                                    @Override
                                    public void getResponseVK(VKResponse response) {
                                        Toast.makeText(getContext(), "Сохранено в альбоме", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onErrorResponse(String error) {

                                    }
                                });
                            }
                            break;
                        case 3:
                            // This entry has no owner check, so album_id and ownerId are passed as
                            // they are, null included.
                            Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                            intent.putExtra("album_id", albumId);
                            intent.putExtra("ownerId", ownerId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            break;
                        case 4:
                            // Reporting needs an owner id because the report request sends it.
                            if (ownerId != null) {
                                ban();
                            }
                            break;
                        // Index 5 exists only when addMenu added the delete entry.
                        case 5:
                            deletePhoto();
                            break;


                        // Any other index shows its label as a toast.
                        default:
                            Toast.makeText(getContext(), strings.get(item.getItemId()), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Returning true marks the click as handled for every entry.
                    return true;
                });
                popup.show();
            }));
        }
    }

    /**
     * Sends photos.delete through VKRequest directly. On completion it reports the position to the
     * listener, then closes the viewer or presses back, and finally shows a toast. Only onComplete
     * is handled, so nothing here reacts to a failed call.
     */
    private void deletePhoto() {
        Toast.makeText(DisplayMetrics.getContext(), "Удаление фотографии", Toast.LENGTH_SHORT).show();
        VKRequest request = new VKRequest("photos.delete", VKParameters.from("owner_id", ownerId, "photo_id", photoId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (deletePhotoListener != null) {
                    deletePhotoListener.onDelete(position);
                }
                if (imageViewer != null) {
                    imageViewer.onDismiss();
                } else {
                    ((Activity) getContext()).onBackPressed();
                }
                Toast.makeText(DisplayMetrics.getContext(), "Фото удалено", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If the permission is missing, this only requests it and downloads nothing; the user must
     * pick "save" again. The Pictures/vk folder must exist or be created before the download is queued.
     */
    private void saveFileToSD() {
        if (checkPermissionSave()) {
            // The folder lives under the public Pictures directory on external storage.
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vk");
            if (direct.exists() || direct.mkdirs()) {
                DownloadManager mgr = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // url is the value stored by setPhotoId.
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);
                // Downloads may use Wi-Fi or mobile data, but not roaming.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Demo")
                        .setDescription("")
                        // Android 10 and later take only a standard directory here.
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "vk/vk_image_" + System.currentTimeMillis() + ".jpg");
                // Queuing returns at once; DownloadManager writes the file in the background.
                mgr.enqueue(request);

            }
        }
    }


    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it asks for the
     * permission with request code 112 and returns false, so the caller must retry after the user
     * answers. The request needs an Activity context.
     */
    private boolean checkPermissionSave() {
        int result = ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE);
        boolean perm;
        if (result == PackageManager.PERMISSION_GRANTED) {
            perm = true;
        } else {
            perm = false;
        }
        if (!perm) {
            ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{WRITE_EXTERNAL_STORAGE}, 112);
            return false;
        }
        return true;
    }

    /**
     * Supplies the manager and the full text for the caption dialog. That text can differ from the
     * text setExpandView displays.
     */
    public void setFM(FragmentManager _fragmentManager, String text) {
        fragmentManager = _fragmentManager;
        longText = text;
    }

    /**
     * Shows the caption through UserLink in at most two lines and hides the toggle button. A tap
     * opens TextDialog with longText only when the shown text is over 88 characters and setFM
     * supplied a manager.
     */
    public void setExpandView(String textString) {
        singleDescription = textString;
        new UserLink().set(longtextView, textString);
        expandTextButton.setVisibility(GONE);
        longtextView.setMaxLines(2);
        // Measured on the view's text after UserLink has set it, not on textString itself.
        if (longtextView.getText().length() > 88) {
            longtextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentManager != null) {
                        new TextDialog().show(fragmentManager, longText);
                    }
                }
            });
        }
    }

    /**
     * A dialog anchored to the bottom, holding the caption in a height-limited scroll view above a
     * close button. The text arrives as the show tag. It is stored right after super.show, which
     * only commits the transaction, so the field is set before onCreateDialog builds the content.
     */
    public static class TextDialog extends BottomSheetDialogFragment {
        private String text;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Set the Layout Params for the ScrollView with the max height
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            MaxHeightScrollView maxHeightScrollView = new MaxHeightScrollView(getActivity());
            // Margins are raw pixels: 64 left and right, 48 top and bottom.
            AppBarLayout.LayoutParams scrollViewParams = new AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            scrollViewParams.setMargins(64, 48, 64, 48);
            maxHeightScrollView.setLayoutParams(scrollViewParams);

            TextView tv = new TextView(getActivity());
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            tv.setTextSize(15);
            new UserLink().set(tv, text);

            // A Button with a transparent background and no all-caps, so it reads as plain text.
            TextView button = new Button(getActivity());
            button.setText("Закрыть");
            button.setAllCaps(false);
            button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            maxHeightScrollView.addView(tv);
            ll.addView(maxHeightScrollView);
            ll.addView(button);
            // Create the dialog
            final Dialog dialog = new Dialog(getActivity());


            // Show the dialog at the bottom without dimming the background
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing the bit with AND of its complement removes only the dim flag and keeps the
            // other window flags.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            dialog.setContentView(ll);
            // The drawable replaces the default window background and gives the dialog its shape.
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.text_comment_viewer));

            // Set after the content so the dialog spans the full screen width and wraps its
            // height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            return dialog;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            super.show(manager, tag);
            // The tag doubles as the text, so the fragment tag is the whole caption.
            text = tag;
        }
    }

    /**
     * Stores the identifiers and rebuilds the menu so the delete entry can appear. For a non-null
     * owner it requests execute.photos_getById_owner_info, passing owner_photo as photos and the
     * owner without a leading minus as owner_id. Owner -42 and photo 7 give photos -42_7 and
     * owner_id 42.
     */
    public void setPhotoId(String _albumId, String _ownerId, String _photoId, String _url, boolean _groupAdmin, int _position, DeletePhotoListener _deletePhotoListener) {
        groupAdmin = _groupAdmin;
        position = _position;
        this.deletePhotoListener = _deletePhotoListener;
        albumId = _albumId;
        url = _url;
        ownerId = _ownerId;
        photoId = _photoId;
        addMenu();
        if (ownerId != null) {
            String ownerIdString = ownerId;
            if (ownerId.substring(0, 1).equals("-")) {
                ownerIdString = ownerId.substring(1);
            }
            String[] mass = new String[]{"photos", ownerId + "_" + photoId, "owner_id", ownerIdString};
            new GetDataFromVK().setReqParam("execute.photos_getById_owner_info", mass, new GetDataFromVK.GetResponseInterface() {
                @Override
                public void getResponseVK(VKResponse response) {
                    // Responses that arrive after the context is gone or the activity is finishing
                    // are dropped before any view is touched.
                    if (getContext() == null || (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())) {
                        return;
                    }
                    try {
                        // Takes the first entry of the photos array. A missing required key such
                        // as date or id throws JSONException, which stops the parse and leaves the
                        // later fields and the counter labels unchanged.
                        JSONObject jsonObject = response.json.getJSONObject("response").getJSONArray("photos").getJSONObject(0);
                        if (!jsonObject.isNull("can_likes")) {
                            canLike = jsonObject.getString("can_likes");
                        } else {
                            canLike = "1";
                        }
                        if (!jsonObject.isNull("width")) {
                            // Scales height to the screen width in integer steps. With a 1080
                            // screen and a 2000x1500 photo: 1000*1080/2000 = 540, 540*1500 =
                            // 810000, and 810000/1000 = 810.
                            height = 1000 * DisplayMetrics.getWidth() / jsonObject.getInt("width") * jsonObject.getInt("height") / 1000;
                            width = DisplayMetrics.getWidth();
                        }
                        if (!jsonObject.isNull("text")) {
                            photoText = jsonObject.getString("text");
                        }
                        if (!jsonObject.isNull("likes")) {
                            JSONObject jsonObjectLikes = jsonObject.getJSONObject("likes");
                            if (!jsonObjectLikes.isNull("user_likes")) {
                                userLike = jsonObjectLikes.getString("user_likes");
                                // A value of 1 shows the filled icon and queues likes.delete. Any
                                // other value shows the outline icon and queues likes.add.
                                if (jsonObjectLikes.getInt("user_likes") == 1) {
                                    ((ImageView) findViewById(R.id.imageLike)).setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like2));
                                    ((ImageView) findViewById(R.id.imageLike)).setColorFilter(getResources().getColor(R.color.image_overlay_like_image));
                                    ((TextView) findViewById(R.id.countLikes)).setTextColor(ContextCompat.getColor(getContext(), R.color.image_overlay_like_counter));
                                    request = "likes.delete";
                                } else {
                                    ((ImageView) findViewById(R.id.imageLike)).setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like_3));
                                    ((ImageView) findViewById(R.id.imageLike)).setColorFilter(null);
                                    ((TextView) findViewById(R.id.countLikes)).setTextColor(ContextCompat.getColor(getContext(), R.color.vk_white));
                                    request = "likes.add";
                                }

                                // The like tap is attached only here, so the like button stays
                                // inert when user_likes is absent.
                                findViewById(R.id.layout_like).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickLike();
                                    }
                                });
                            } else {
                                userLike = "0";
                            }
                            // Read outside the user_likes check, so the count is set whenever
                            // likes is present.
                            countLikes = jsonObject.getJSONObject("likes").getInt("count");
                        }
                        if (!jsonObject.isNull("reposts")) {
                            userRepost = jsonObject.getJSONObject("reposts").getString("user_reposted");
                            countReposts = jsonObject.getJSONObject("reposts").getInt("count");
                        }
                        if (!jsonObject.isNull("comments")) {
                            countComments = jsonObject.getJSONObject("comments").getInt("count");
                        }
                        // date and id are required, and itemId is set before the author block. The
                        // comment screen can therefore open even if author parsing then fails.
                        photoDate = jsonObject.getLong("date");
                        itemId = jsonObject.getString("id");

                        // Uses name when present; otherwise first_name and last_name are joined
                        // with a space.
                        JSONObject jsonObjectUser = response.json.getJSONObject("response").getJSONArray("user").getJSONObject(0);
                        if (!jsonObjectUser.isNull("name")) {
                            authorName = jsonObjectUser.getString("name");
                        } else {
                            authorName = jsonObjectUser.getString("first_name") + " " + jsonObjectUser.getString("last_name");
                        }
                        authorPhoto = jsonObjectUser.getString("photo_100");
                        // Counter labels are refreshed only after the whole response parsed.
                        setCounts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String error) {

                }
            });
        }
    }

    /**
     * Splits a photoId of the form id_key into item_id and access_key; 123_abc gives 123 and abc.
     * Without an underscore, or with nothing after it as in 123_, the whole value goes out as
     * item_id with an empty key.
     */
    private void clickLike() {
        String id = photoId;
        String accessKey = "";
        if (photoId.contains("_")) {
            if (photoId.length() > photoId.indexOf("_") + 1) {
                id = photoId.substring(0, photoId.indexOf("_"));
                accessKey = photoId.substring(photoId.indexOf("_") + 1);
            }
        }
        String[] mass = new String[]{"type", "photo", "owner_id", ownerId, "item_id", id, "access_key", accessKey};
        // The request is sent and the icon and counter change at once, without waiting. Both
        // result and error callbacks are empty.
        new GetDataFromVK().setReqParam(request, mass, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
        // Swaps the queued request for the next tap and moves countLikes by one in the matching
        // direction.
        if (request.equals("likes.add")) {
            ((ImageView) findViewById(R.id.imageLike)).setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like2));
            ((ImageView) findViewById(R.id.imageLike)).setColorFilter(getResources().getColor(R.color.image_overlay_like_image));
            ((TextView) findViewById(R.id.countLikes)).setTextColor(ContextCompat.getColor(getContext(), R.color.image_overlay_like_counter));
            request = "likes.delete";
            countLikes++;
        } else {
            ((ImageView) findViewById(R.id.imageLike)).setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like_3));
            ((ImageView) findViewById(R.id.imageLike)).setColorFilter(null);
            ((TextView) findViewById(R.id.countLikes)).setTextColor(ContextCompat.getColor(getContext(), R.color.vk_white));
            request = "likes.add";
            countLikes--;
        }
        setCounts();
    }

    /**
     * Each counter is shown through CheckBigNumbers when above zero and cleared otherwise.
     */
    private void setCounts() {
        if (countLikes > 0) {
            ((TextView) findViewById(R.id.countLikes)).setText(new CheckBigNumbers().change(countLikes));
        } else {
            ((TextView) findViewById(R.id.countLikes)).setText("");
        }
        if (countComments > 0) {
            ((TextView) findViewById(R.id.countComments)).setText(new CheckBigNumbers().change(countComments));
        } else {
            ((TextView) findViewById(R.id.countComments)).setText("");
        }
        if (countReposts > 0) {
            ((TextView) findViewById(R.id.countRePost)).setText(new CheckBigNumbers().change(countReposts));
        } else {
            ((TextView) findViewById(R.id.countRePost)).setText("");
        }
    }

    /**
     * Builds the report dialog from alert_dialog_view, hides its two repost buttons and adds seven
     * reason rows under layout_root. It keeps the dialog in alert, which the cancel button and
     * report callbacks close. All views use mySpinnerButton's context.
     */
    private void ban() {
        LayoutInflater li = LayoutInflater.from(mySpinnerButton.getContext());
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mySpinnerButton.getContext());
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.cancel();
                    }
                });

        alert = alertDialogBuilder.create();
        alert.show();
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int dp16 = new PxToDp().dpToPx(mySpinnerButton.getContext(), 16);
        // Margins are 16dp on three sides and one and a half times that on the left. The single
        // LayoutParams object is shared by the title and every row.
        lParams.setMargins(3 * dp16 / 2, dp16, dp16, dp16);
        TextView titleAlert = promptsView.findViewById(R.id.title_alert);

        TextView buttonRepostWall = (TextView) promptsView.findViewById(R.id.button_repost_in_wall);
        buttonRepostWall.setVisibility(GONE);
        TextView buttonRepostMessage = (TextView) promptsView.findViewById(R.id.button_repost_in_message);
        buttonRepostMessage.setVisibility(GONE);
        LinearLayout llVert = promptsView.findViewById(R.id.layout_root);
        TextView spam = new TextView(mySpinnerButton.getContext());
        TextView abuse = new TextView(mySpinnerButton.getContext());
        TextView forAdults = new TextView(mySpinnerButton.getContext());
        TextView drugs = new TextView(mySpinnerButton.getContext());
        TextView porno = new TextView(mySpinnerButton.getContext());
        TextView violence = new TextView(mySpinnerButton.getContext());
        TextView suicide = new TextView(mySpinnerButton.getContext());

        llVert.addView(spam);
        llVert.addView(abuse);
        llVert.addView(forAdults);
        llVert.addView(drugs);
        llVert.addView(porno);
        llVert.addView(violence);
        llVert.addView(suicide);

        titleAlert.setText("Пожаловаться");
        titleAlert.setLayoutParams(lParams);

        // Each row pairs a label with its own reason code. The code is fixed by these calls, not
        // by the row order.
        setItem(spam, lParams, "Спам", "0");
        setItem(abuse, lParams, "Оскорбление", "6");
        setItem(forAdults, lParams, "Материал для взрослых", "5");
        setItem(drugs, lParams, "Пропаганда наркотиков", "4");
        setItem(porno, lParams, "Детская порнография", "1");
        setItem(violence, lParams, "Экстремизм/Насилие", "2");
        setItem(suicide, lParams, "Призыв к суициду", "8");
    }

    /**
     * Styles one reason row with the shared params, 16sp black sans-serif text, then attaches the
     * report request to it.
     */
    private void setItem(TextView textView, LinearLayout.LayoutParams lParams, String s, String reportString) {
        textView.setText(s);
        textView.setLayoutParams(lParams);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.black));
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        clickReport(reportString, textView);
    }

    /**
     * The position parameter here is the reason code and shadows the field. The request sends
     * owner, photo and reason; success shows a toast and closes the dialog, while an error only
     * closes it.
     */
    private void clickReport(String position, TextView textView) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] mass = new String[]{"owner_id", ownerId, "photo_id", photoId, "reason", position};
                new GetDataFromVK().setReqParam("photos.report", mass, new GetDataFromVK.GetResponseInterface() {
                    @Override
                    public void getResponseVK(VKResponse response) {
                        Toast.makeText(textView.getContext(), "Жалоба отправлена", Toast.LENGTH_SHORT).show();
                        alert.cancel();
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        alert.cancel();
                    }
                });
            }
        });
    }

    /**
     * Hides the placeholder image view.
     */
    public void setImageHolderVisibility() {
        ((ImageView) findViewById(R.id.image)).setVisibility(GONE);
    }

    /**
     * Loads url into the placeholder with Picasso and calls the listener only on success. A failed
     * load makes no callback, and the listener must be non-null when the load succeeds.
     */
    public void setImageHolder(String url, OnPicassoLoadListener onPicassoLoadListener) {
        Picasso.with(getContext()).load(url).into(((ImageView) findViewById(R.id.image)), new Callback() {
            @Override
            public void onSuccess() {
                onPicassoLoadListener.onSuccess();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Single callback fired by setImageHolder once Picasso has shown the image.
     */
    public interface OnPicassoLoadListener {
        void onSuccess();
    }
}
