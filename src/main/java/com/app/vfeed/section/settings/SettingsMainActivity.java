/*
 * Main settings screen: onCreate inflates the layout, binds the views and builds the slide menu,
 * then initUI fills each control from SettingsShared and attaches handlers that write changes
 * straight back. Two rows open small choice dialogs built from a shared time-picker layout, one
 * for GIF autoplay and one for the menu image size. Each dialog stores the pick, refreshes the
 * matching label and closes itself. The GIF label text set by setGifSwitch is also the state the
 * GIF dialog reads back, so the label strings and the dialog's switch cases must stay identical.
 * Two text rows wipe the image memory cache and the stored messenger data.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.section.messenger.dialogsList.DialogsModel;
import com.app.vfeed.section.messenger.messenger.AttachmentModel;
import com.app.vfeed.section.messenger.messenger.MessengerModel;
import com.app.vfeed.utils.RealmHelper;
import com.app.vfeed.utils.SwitchDarkTheme;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * Главная страница настроек
 */
public class SettingsMainActivity extends SlideMenuActivity {

    /**
     * The views below are filled by ButterKnife.bind in onCreate; they are null until then, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.clear_cashe_picasso)
    TextView clearCachePicasso;
    @BindView(R.id.clear_cashe_messages)
    TextView clearCacheMessages;

    @BindView (R.id.browser_switch)
    SwitchDarkTheme browserSwitch;
    @BindView(R.id.resize_upload_photo)
    SwitchDarkTheme resizeUploadPhotoSwitch;
    @BindView(R.id.gif_auto_play_switch)
    SwitchDarkTheme gifAutoPlaySwitch;

    /**
     * The GIF row and its label; the label text doubles as the mode that dialogUploadPhoto starts
     * from.
     */
    @BindView (R.id.gif_auto_play_layout)
    RelativeLayout gifAutoPlayLayout;
    @BindView (R.id.gif_auto_play_type)
    TextView gifAutoPlayType;
    @BindView (R.id.big_image_layout)
    RelativeLayout bigImageLayout;
    @BindView (R.id.big_image_tv)
    TextView bigImageTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must precede initUI, which uses every bound field.
        ButterKnife.bind(this);

        initSlideMenu(R.color.transparent, R.color.transparent);
        initUI();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // When this screen is the only one in its task, there is nothing to go back to, so
                // MainActivity is started with the "fragment" extra set to "fragment_settings";
                // otherwise the screen just closes and reveals the previous one.
                if (isTaskRoot()) {
                Intent intent;
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment", "fragment_settings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                finish();
            }
                // Home is consumed here; any other item falls through to the parent handler.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Создает вью
     */
    private void initUI () {
        // The label reflects the stored size; dialogBigImage writes the same two strings when the
        // choice changes.
        if(SettingsShared.isMenuBigImage()){
            bigImageTv.setText("Большое");
        } else {
            bigImageTv.setText("Маленькое");
        }
        bigImageLayout.setOnClickListener(view -> dialogBigImage());

        clearCachePicasso.setOnClickListener(view -> {
            // A new Picasso with its own LruCache is built to become the singleton.
            // Picasso.setSingletonInstance throws IllegalStateException once a singleton already
            // exists; the catch keeps that from ending the click, so the clear and the toast still
            // run.
            Picasso.Builder builder = new Picasso.Builder(this);
            LruCache lruCache = new LruCache(this);
            builder.memoryCache(lruCache);
            try {
                Picasso.setSingletonInstance(builder.build());
            } catch(IllegalStateException e){
                e.printStackTrace();
            }
            lruCache.clear();
            showToast("Кеш изображений очищен");
        });

        clearCacheMessages.setOnClickListener(view -> {
            new RealmConfiguration.Builder().build();
            Realm realm;
            realm = new RealmHelper().initRealm();
            // Each model type is deleted in its own transaction, in the order messages,
            // attachments, dialogs; a commit is final, so if a later step throws, the earlier
            // deletions stay. The finally block releases the Realm instance on every path,
            // including a throw.
            try {

            realm.beginTransaction();
            RealmResults <MessengerModel> resultMessengerModel = realm.where(MessengerModel.class)
                    .findAll();
            resultMessengerModel.deleteAllFromRealm();
            realm.commitTransaction();
            realm.beginTransaction();
            RealmResults <AttachmentModel> resultAttachmentModel = realm.where(AttachmentModel.class)
                    .findAll();
            resultAttachmentModel.deleteAllFromRealm();
            realm.commitTransaction();
            realm.beginTransaction();
            RealmResults <DialogsModel> resultDialogsModel = realm.where(DialogsModel.class)
                    .findAll();
            resultDialogsModel.deleteAllFromRealm();
            realm.commitTransaction();

            showToast("Кеш сообщений очищен");
            } finally {
                RealmHelper.release(realm);
            }
        });

        // Each switch gets its stored value before its listener is attached, so the initial
        // setChecked does not write the value back; after that each toggle saves at once.
        browserSwitch.setChecked(SettingsShared.isBrowserInsideApp());
        browserSwitch.setOnCheckedChangeListener((compoundButton, b) -> SettingsShared.setBrowserInsideApp(b));
        resizeUploadPhotoSwitch.setChecked(SettingsShared.isUploadResize());
        resizeUploadPhotoSwitch.setOnCheckedChangeListener((compoundButton, b) -> SettingsShared.setUploadResize(b));
        // The GIF switch and its row both open the dialog instead of saving directly; the switch's
        // checked state is reset from the stored setting by setGifSwitch and by the dialog.
        setGifSwitch();
        gifAutoPlayLayout.setOnClickListener(view -> dialogUploadPhoto());
        gifAutoPlaySwitch.setOnClickListener(view -> dialogUploadPhoto());
    }

    /**
     * включает кнопку GIF
     */
    private void setGifSwitch() {

        // Maps the two stored flags to three labels: autoplay off gives "Никогда" whatever the
        // Wi-Fi flag says, autoplay on with the Wi-Fi flag gives "При Wi-Fi подключении", and on
        // without it gives "Всегда". The unbraced outer if owns the inner if/else, so the default
        // label stays only when autoplay is off.
        gifAutoPlaySwitch.setChecked(SettingsShared.isGifAutoPlay());
        gifAutoPlayType.setText("Никогда");
        if(SettingsShared.isGifAutoPlay())
            if(SettingsShared.isGifAutoPlayWiFi()){
                gifAutoPlayType.setText("При Wi-Fi подключении");
            } else {
                gifAutoPlayType.setText("Всегда");
            }
    }

    /**
     * Производит выбор настроек авто-воспроизведения gif
     * 1. Всегда
     * 2. При WiFi
     * 3. Никогда
     */
    private void dialogUploadPhoto() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The set-time dialog layout is reused: its title and "forever" row are hidden, and the
        // hour, day and week rows become always, Wi-Fi and never.
        View dialogView = getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);

        TextView always = dialogView.findViewById(R.id.one_hour);
        TextView wiFi = dialogView.findViewById(R.id.one_day);
        TextView never = dialogView.findViewById(R.id.one_week);

        RelativeLayout alwaysLayout = dialogView.findViewById(R.id.layout_one_hour);
        RelativeLayout wiFiLayout = dialogView.findViewById(R.id.layout_one_day);
        RelativeLayout neverLayout = dialogView.findViewById(R.id.layout_one_week);

        always.setText("Всегда");
        wiFi.setText("При Wi-Fi подключении");
        never.setText("Никогда");

        RadioButton alwaysRB = dialogView.findViewById(R.id.radio_one_hour);
        RadioButton wiFiRB = dialogView.findViewById(R.id.radio_one_day);
        RadioButton neverRB = dialogView.findViewById(R.id.radio_one_week);

        alwaysRB.setVisibility(View.VISIBLE);
        wiFiRB.setVisibility(View.VISIBLE);
        neverRB.setVisibility(View.VISIBLE);

        // The starting choice comes from the label text, not from SettingsShared, so it depends on
        // setGifSwitch having run and on these cases matching its strings exactly; any other text
        // falls to never. The switch is also set here, restoring the shown state if the click that
        // opened the dialog flipped it.
        switch (gifAutoPlayType.getText().toString()) {
            case ("Всегда"):
                alwaysRB.setChecked(true);
                wiFiRB.setChecked(false);
                neverRB.setChecked(false);
                gifAutoPlaySwitch.setChecked(true);
                break;
            case ("При Wi-Fi подключении"):
                alwaysRB.setChecked(false);
                wiFiRB.setChecked(true);
                neverRB.setChecked(false);
                gifAutoPlaySwitch.setChecked(true);
                break;
            default:
                alwaysRB.setChecked(false);
                wiFiRB.setChecked(false);
                neverRB.setChecked(true);
                gifAutoPlaySwitch.setChecked(false);
                break;
        }
        AlertDialog alertDialog = dialogBuilder.create();

        // Each row stores both flags first, then setGifSwitch refreshes the switch and label
        // before the dialog closes.
        alwaysLayout.setOnClickListener(view -> {
            SettingsShared.setGifAutoPlay(true);
            SettingsShared.setGifAutoPlayWiFi(false);
            setGifSwitch();
            // All three radio buttons are set explicitly, so only the chosen one shows checked.
            alwaysRB.setChecked(true);
            wiFiRB.setChecked(false);
            neverRB.setChecked(false);
            alertDialog.cancel();
        });

        // Example: Wi-Fi stores true and true, which setGifSwitch turns into the label "При Wi-Fi
        // подключении" with the switch on.
        wiFiLayout.setOnClickListener(view -> {
            SettingsShared.setGifAutoPlay(true);
            SettingsShared.setGifAutoPlayWiFi(true);
            setGifSwitch();
            alwaysRB.setChecked(false);
            wiFiRB.setChecked(true);
            neverRB.setChecked(false);
            alertDialog.cancel();
        });

        neverLayout.setOnClickListener(view -> {
            // Never clears both flags; with autoplay off, setGifSwitch ignores the Wi-Fi flag
            // anyway.
            SettingsShared.setGifAutoPlay(false);
            SettingsShared.setGifAutoPlayWiFi(false);
            setGifSwitch();
            alwaysRB.setChecked(false);
            wiFiRB.setChecked(false);
            neverRB.setChecked(true);
            alertDialog.cancel();
        });

        alertDialog.show();
    }



    /**
     * диалог настрйоки большого изображения
     */
    private void dialogBigImage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Same reused layout as the GIF dialog, but the hour row is hidden too, leaving the day
        // row for the big image and the week row for the small one.
        View dialogView = getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);
        dialogView.findViewById(R.id.one_hour).setVisibility(View.GONE);

        TextView big = dialogView.findViewById(R.id.one_day);
        TextView small = dialogView.findViewById(R.id.one_week);

        big.setText("Большое");
        small.setText("Маленькое");

        RelativeLayout layoutBig = dialogView.findViewById(R.id.layout_one_day);
        RelativeLayout layoutSmall = dialogView.findViewById(R.id.layout_one_week);

        RadioButton radioBig = dialogView.findViewById(R.id.radio_one_day);
        RadioButton radioSmall = dialogView.findViewById(R.id.radio_one_week);

        radioBig.setVisibility(View.VISIBLE);
        radioSmall.setVisibility(View.VISIBLE);

        // Unlike the GIF dialog, the radio buttons start from SettingsShared directly rather than
        // from the label.
        if(SettingsShared.isMenuBigImage()){
            radioSmall.setChecked(false);
            radioBig.setChecked(true);
        } else {
            radioSmall.setChecked(true);
            radioBig.setChecked(false);
        }
        AlertDialog alertDialog = dialogBuilder.create();

        // The new value is stored and shown in bigImageTv before initSlideMenu is called again with
        // the same colours as in onCreate.
        layoutBig.setOnClickListener(v ->{
            SettingsShared.setMenuBigImage(true);
            bigImageTv.setText("Большое");
            radioSmall.setChecked(false);
            radioBig.setChecked(true);
            initSlideMenu(R.color.transparent, R.color.transparent);
            alertDialog.cancel();
        });

        // Same steps as the big handler, with false and the small label.
        layoutSmall.setOnClickListener(v ->{
            SettingsShared.setMenuBigImage(false);
            bigImageTv.setText("Маленькое");
            radioSmall.setChecked(true);
            radioBig.setChecked(false);
            initSlideMenu(R.color.transparent, R.color.transparent);
            alertDialog.cancel();
        });

        alertDialog.show();
    }
}
