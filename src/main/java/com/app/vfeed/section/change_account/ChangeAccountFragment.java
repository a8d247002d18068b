/*
 * Lists the VK accounts stored in Realm and lets the user switch the active one, remove one or add
 * one through an OAuth page in a dialog. onCreateView calls getData, which reads the stored
 * accounts, marks the one whose token matches the current VK token as mainUserId and asks
 * users.get for their profiles; the parsed users list then feeds initListview and its Adapter. A
 * row tap goes to setNewMainAccount, which swaps the token, redraws the navigation header and
 * saves the profile into shared settings. The plus menu item opens addNewAccount, whose WebView
 * hands every redirect to checkUrl to capture a new token or restore the old one. users and
 * mainUserId are shared by the adapter, the dialog's dismiss listener and checkUrl.
 */
package com.app.vfeed.section.change_account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.firebase.PushSettings;
import com.app.vfeed.model.Account;
import com.app.vfeed.model.User;
import com.app.vfeed.section.messenger.messenger.background_send_message.ParcelSharedSentMessage;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.AccessToken;
import com.app.vfeed.utils.CropImage;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.ParcelToShared;
import com.app.vfeed.utils.RealmHelper;
import com.app.vfeed.utils.SharedHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeAccountFragment extends Fragment {

    /**
     * Inflated root view; initListview looks up the list in it each time the rows are rebuilt.
     */
    private View view;

    /**
     * mainUserId is the id of the active account: it picks which row shows the check mark and
     * which token is restored when adding an account fails or is abandoned.
     */
    private String mainUserId, oldToken, oldUserId;
    private ArrayList<User> users;
    /**
     * The add-account dialog; checkUrl removes its dismiss listener on success so closing it does
     * not switch back to the old account.
     */
    private AlertDialog dlg;
    private Realm realm;

    /**
     * Guards checkUrl so a token redirect reported more than once, by either
     * shouldOverrideUrlLoading variant, stores and activates the new account only once.
     */
    private boolean isDialogStarted;


    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The friends layout is reused, so it must contain the listview that initListview fills.
        view = inflater.inflate(R.layout.fragment_friends, null);
        getActivity().setTitle("Аккаунты");

        // A non-null "id" argument turns on the back arrow here and, after an account switch,
        // makes setNewMainAccount launch MainActivity.
        if(getArguments() != null && getArguments().getString("id") != null){
            showBackButton();
        }

        getData();
        // Needed so onCreateOptionsMenu runs and the plus item for adding an account appears.
        setHasOptionsMenu(true);
        return view;
    }

    public void showBackButton(){
        if(getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            // The arrow opens LoginActivity instead of popping the back stack.
            toolbar.setNavigationOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class)));
        }
    }

    private void getData(){
        Realm realm = new RealmHelper().initRealm();
        RealmResults<Account> result = realm.where(Account.class).findAll();

        // Ids are joined with a trailing comma, for example "11,22," for two stored accounts.
        String userIds = "";
        for (int i = 0; i < result.size(); i++){
            userIds += result.get(i).getUserId()+",";
            // The account whose stored token equals the SDK's current token becomes the main one;
            // if none match, mainUserId keeps its previous value, possibly null.
            if(VKAccessToken.currentToken() != null && result.get(i).getAccessToken().equals(VKAccessToken.currentToken().accessToken)){
                mainUserId = result.get(i).getUserId();
                oldToken = VKAccessToken.currentToken().accessToken;
            }
        }

        // With no stored accounts the saved ownerId is requested instead, so the current user
        // still appears.
        if(result.size() == 0) userIds += SharedHelper.getString("ownerId", "");
        // The Realm is closed before the request is sent; only the id string built from it is used
        // afterwards.
        realm.close();

        String[] param = {"user_ids", userIds, "fields", "photo_100,crop_photo,photo_100,screen_name"};
        GetDataFromVK getDataFromVK = new GetDataFromVK();
        getDataFromVK.setReqParam("users.get", param, new GetDataFromVK.GetResponseInterface() {
            @Override
            public void getResponseVK(VKResponse response) {
                // The list is recreated on each response, so an earlier list held by the adapter
                // is no longer the one edited.
                users = new ArrayList<User>();

                // If there is no "response" key, users stays empty and the list is not redrawn.
                if (!response.json.isNull("response")) {
                    try {
                        JSONArray array = response.json.getJSONArray("response");
                        for (int i = 0; i < array.length(); i++) {
                            users.add(new User());
                            // A missing id or name throws JSONException, which ends the loop and
                            // skips initListview, so no row is shown.
                            users.get(i).setId(array.getJSONObject(i).getString("id"));
                            users.get(i).setFirstName(array.getJSONObject(i).getString("first_name"));
                            users.get(i).setLastName(array.getJSONObject(i).getString("last_name"));
                            // Avatar falls back from photo_100 to photo_50 and then to a fixed
                            // deactivated-profile image.
                            if(!array.getJSONObject(i).isNull("photo_100"))
                                users.get(i).setPhoto100(array.getJSONObject(i).getString("photo_100"));
                            else if(!array.getJSONObject(i).isNull("photo_50"))
                                users.get(i).setPhoto100(array.getJSONObject(i).getString("photo_50"));
                            else users.get(i).setPhoto100("https://vk.com/images/deactivated_100.png");

                            // The crop image is set only when crop_photo, its photo and photo_604
                            // are all present; otherwise the crop fields stay as User leaves them.
                            if(!array.getJSONObject(i).isNull("crop_photo")
                                    && !array.getJSONObject(i).getJSONObject("crop_photo").isNull("photo")
                                    && !array.getJSONObject(i).getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_604")){

                                users.get(i).setCropPhoto(array.getJSONObject(i).getJSONObject("crop_photo").getJSONObject("photo").getString("photo_604"));
                                users.get(i).setCropPhotoY((float) array.getJSONObject(i).getJSONObject("crop_photo").getJSONObject("crop").getDouble("y"));
                            }

                            // "-" is stored when the profile has no screen_name.
                            String screenName = "-";
                            if(!array.getJSONObject(i).isNull("screen_name"))
                                screenName = array.getJSONObject(i).getString("screen_name");
                            users.get(i).setScreenName(screenName);
                        }
                        initListview(users);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onErrorResponse(String error) {
                System.out.println(error);
            }
        });
    }

    /**
     * Each row map holds name, photo and userId; SimpleAdapter binds only name into text_comment,
     * and Adapter.getView reads the others.
     */
    private void initListview(ArrayList<User> users){
        ArrayList<Map<String, String>> data = new ArrayList<>(users.size());
        for(int i = 0; i < users.size(); i++){
            Map<String, String> m = new HashMap<>();
            m.put("name", users.get(i).getFirstName()+" "+users.get(i).getLastName());
            m.put("photo", users.get(i).getPhoto100());
            m.put("userId", users.get(i).getId());
            data.add(m);
        }
        String[] from = { "name"};
        int[] to = { R.id.text_comment};

        ListView listView = (ListView) view.findViewById(R.id.listview);

        // The VK callback can arrive after the fragment is detached, when getActivity would give
        // no context for the adapter.
        if(isAdded()) {
            Adapter adapter = new Adapter(getActivity(), data, R.layout.share_item_friends, from, to) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Each row tap switches to that row's account; position is the index in users.
                    v.setOnClickListener(v1 -> setNewMainAccount(position));

                    // Removal deletes the stored account, drops it from users and rebuilds the
                    // adapter, because listeners of the other rows hold positions that have now
                    // shifted.
                    v.findViewById(R.id.user_remove).setOnClickListener(v12 -> {
                        AccessToken.removeAccount(users.get(position).getId());
                        v.setVisibility(View.GONE);
                        users.remove(position);
                        initListview(users);
                    });
                    return v;
                }
            };

            listView.setAdapter(adapter);
        }
    }

    private void setNewMainAccount(final int position){
        // Out-of-range positions skip the switch, but the host activity's account display below is
        // still refreshed.
        if(users.size() > position && position >= 0) {
            // The SDK session is ended first, then the stored token of the chosen user id is made
            // current.
            VKSdk.logout();
            AccessToken.set(getActivity(), AccessToken.tokenFromUserId(users.get(position).getId()));

            // mainUserId is updated before the rows are rebuilt so the check mark moves to the
            // chosen account.
            mainUserId = users.get(position).getId();

            initListview(users);

            // Redraws the navigation drawer header with the new account's name and images.
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
            View headerMenu = navigationView.getHeaderView(0);
            TextView textView = (TextView) headerMenu.findViewById(R.id.name);
            ImageView menuPhoto = (ImageView) headerMenu.findViewById(R.id.imageViewMenuPhoto);
            ImageView backgroundUserImage = (ImageView) headerMenu.findViewById(R.id.background_user_image);
            textView.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());

            // In big-image mode the header shows the crop photo, shifted by its stored y value,
            // with a tint overlay, and the small round photo is hidden.
            if (SettingsShared.isMenuBigImage() && users.get(position) != null) {
                backgroundUserImage.setImageBitmap(null);
                headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);

                new CropImage(users.get(position).getCropPhoto(), 0, users.get(position).getCropPhotoY(), 0, 0, bitmap -> {
                    if (backgroundUserImage != null) {
                        backgroundUserImage.setImageBitmap(bitmap);
                        headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
                    }
                });

            } else {
                backgroundUserImage.setImageBitmap(null);
                // Clears any earlier Target so a previous account's load is no longer held by the
                // view.
                menuPhoto.setTag(null);
                // The loaded avatar is blurred and grey-tinted into the header background and also
                // set as the small menu photo.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The load finishes asynchronously, so it is drawn only while the fragment
                        // is still added.
                        if (isAdded()) {
                            Blurry.with(DisplayMetrics.getContext())
                                    .color(Color.argb(66, 120, 120, 120))
                                    .async()
                                    .from(bitmap)
                                    .into(backgroundUserImage);
                            menuPhoto.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                Picasso.with(DisplayMetrics.getContext()).load(users.get(position).getPhoto100()).into(target);
                // Storing the Target in the view's tag keeps a strong reference, since Picasso
                // holds targets only weakly and could drop it before the load completes.
                menuPhoto.setTag(target);
            }

            // Saves the chosen account's id, photos, crop offset and screen name into shared
            // settings for other screens.
            SharedHelper.set("ownerId", users.get(position).getId());
            SharedHelper.set("ownerPhoto", users.get(position).getPhoto100());
            SharedHelper.set("cropPhoto", users.get(position).getCropPhoto());
            SharedHelper.set("cropPhotoY", users.get(position).getCropPhotoY());
            SharedHelper.set("screen_name", users.get(position).getScreenName());

            // Resets the state held by ParcelToShared and ParcelSharedSentMessage and re-registers
            // push settings, all after the new token is set.
            new ParcelToShared().clear(() -> {
            });

            new ParcelSharedSentMessage().deleteAll();

            new PushSettings().register();

            // When opened with an "id" argument, the switch ends by starting MainActivity.
            if(getArguments() != null && getArguments().getString("id") != null){
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            }
        }
        // Lets the host activity redraw its own account title or data.
        if(getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setMenuTitle();
        else if(getActivity() instanceof SlideMenuActivity)
            ((SlideMenuActivity) getActivity()).setAccountData();
    }

    private void addNewAccount(){
        // Ending the SDK session starts the OAuth page without the current account; the old token
        // is restored by id if no new one arrives.
        VKSdk.logout();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // Resets the guard so this dialog's first token redirect is accepted.
        isDialogStarted = false;
        WebView wv = new WebView(getActivity());
        // Implicit OAuth flow: with response_type=token the redirect to blank.html carries the
        // token and user id in the URL.
        wv.loadUrl("https://oauth.vk.com/authorize?client_id=YOUR_CLIENT_ID&display=page" +
                "&redirect_uri=https://oauth.vk.com/blank.html" +
                "&scope=friends,audio,messages,wall,video,offline,docs,groups,photos,notifications,status" +
                "&response_type=token&v=5.62");

        // Both override variants pass the URL to checkUrl and then let the default loading go on;
        // the request-based one does so only from Lollipop on.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkUrl(dlg, url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    checkUrl(dlg, request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }
        });


        RelativeLayout rl = new RelativeLayout(getActivity());

        EditText et = new EditText(getActivity());
        et.setVisibility(View.GONE);
        rl.addView(et);
        rl.addView(wv);

        alert.setView(rl);

        // dlg must be set before any redirect reaches checkUrl, which uses it.
        dlg = alert.show();
        // Closing the dialog without a token re-selects the account matching mainUserId, which
        // restores its token; if nothing matches, no switch happens.
        dlg.setOnDismissListener(dialog -> {
            if (isAdded() && users != null)
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getId().equals(mainUserId)) {
                        setNewMainAccount(i);
                        break;
                    }
                }
        });
    }

    // Extracts the access token and user id from the OAuth redirect URL
    private void checkUrl(AlertDialog alert, String url){
        // Example: "...blank.html#access_token=abc&expires_in=0&user_id=42" gives token "abc" and
        // user id "42".
        if(url.contains("access_token=")) {
            String searshStr = "access_token=";

            // Without this, the cancel below would fire the dismiss listener and switch back to
            // the old account.
            dlg.setOnDismissListener(null);

            int indexStart = url.indexOf(searshStr) + searshStr.length(),
                indexEnd = url.indexOf("&", indexStart);
            String token = null, userId = null;

            // The token needs an "&" after it; if access_token is the last parameter, token stays
            // null and the old token is restored.
            if(indexStart >= 0 && indexEnd >= 0) token = url.substring(indexStart, indexEnd);

            searshStr = "user_id=";
            indexStart = url.indexOf(searshStr) + searshStr.length();

            // The user id is read to the end of the URL, so it relies on user_id being the last
            // parameter.
            if(indexStart >= 0) userId = url.substring(indexStart);

            // On success the new account is stored and made current, the same state resets as in
            // setNewMainAccount run, and MainActivity is started.
            if(token != null && userId != null && !isDialogStarted){
                isDialogStarted = true;

                AccessToken.addNewAccount(token, userId);
                AccessToken.set(getActivity(), token);

                new ParcelToShared().clear(() -> {
                });

                new ParcelSharedSentMessage().deleteAll();

                new PushSettings().register();

                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            }
            else if(!isDialogStarted) AccessToken.set(getActivity(), AccessToken.tokenFromUserId(mainUserId));

            // The progress dialog is shown on both branches while the dialog closes.
            if(getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showProgressDialog(true);
            }

            alert.cancel();
        }

        // On denial or a redirect to the feed the old token is restored; the dismiss listener is
        // still attached here, so closing also re-selects the main account.
        if(url.contains("error=access_denied") || url.contains("vk.com/feed")){
            AccessToken.set(getActivity(), AccessToken.tokenFromUserId(mainUserId));
            alert.cancel();
        }
    }

    /**
     * SimpleAdapter subclass that sets the name text, then loads the avatar and shows either the
     * remove button or the check-mark circles.
     */
    private class Adapter extends SimpleAdapter{
        final String IMAGE = "photo";
        /**
         * These hold only the current getView call's views and are overwritten on every call.
         */
        private ImageView img;
        private ImageView blueCircle;
        private RelativeLayout checkCircle;

        public Adapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are no rows.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // The ImageView in the tag marks a row already set up, so the image lookup and
            // night-mode colouring run once per inflated row.
            img = (ImageView) v.getTag();
            blueCircle = (ImageView) v.findViewById(R.id.blue_circle);
            checkCircle = (RelativeLayout) v.findViewById(R.id.small_circle);

            if (img == null) {
                img = (ImageView) v.findViewById(R.id.image);
                v.setTag(img);

                if(DisplayMetrics.isNightMode()) {
                    TextView textView = (TextView) v.findViewById(R.id.text_comment);
                    textView.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_white_text));
                }
            }

            // Avatar URL comes from the "photo" entry of the row map built in initListview.
            String url = ((Map<String, Object>) getItem(position)).get(IMAGE).toString();

            Picasso.with(v.getContext())
                    .load(url)
                    .into(img);

            // Every marker is hidden first because recycled rows keep the visibility of the row
            // they last showed.
            v.findViewById(R.id.user_remove).setVisibility(View.GONE);
            blueCircle.setVisibility(View.GONE);
            checkCircle.setVisibility(View.GONE);

            // The main account's row gets the check mark and every other row a remove button;
            // while mainUserId is null, neither appears and no row can be removed.
            if(mainUserId != null && ((Map<String, Object>) getItem(position)).get("userId").toString() != null){
                if(!mainUserId.equals(((Map<String, Object>) getItem(position)).get("userId").toString())){
                    v.findViewById(R.id.user_remove).setVisibility(View.VISIBLE);
                }
                else {
                    blueCircle.setVisibility(View.VISIBLE);
                    checkCircle.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Matches the item id created in onCreateOptionsMenu.
            case 100021:
                addNewAccount();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Untitled item shown as a plus icon that is always in the action bar.
        menu.add(0, 100021, 0, "");
        menu.getItem(menu.size()-1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(menu.size()-1).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.plus));
    }
}
