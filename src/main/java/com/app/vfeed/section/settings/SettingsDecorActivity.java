/*
 * Lets the user pick the app theme and custom background images for the side menu and the
 * messenger. Choosing a background runs as a chain of activity results. A dialog starts an image
 * picker with BAR_BACKGROUND or MESSENGER_BACKGROUND as the request code. onActivityResult turns
 * the picked content Uri into a file path and opens EditPhotoActivity with the matching *_EDITED
 * code, and the edited result is saved through SharedHelper and SettingsShared. initUI reads those
 * saved paths back into the two thumbnails and runs again after every handled result; picking a
 * theme flips night mode and restarts the settings screen in a fresh task.
 */
package com.app.vfeed.section.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.post.upoad_viewer_editer.editer.EditPhotoActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.PxToDp;
import com.app.vfeed.utils.SharedHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SettingsDecorActivity extends SlideMenuActivity {

    @BindView(R.id.theme_layout)
    View themeLayout;
    @BindView(R.id.theme)
    TextView themeTv;

    @BindView(R.id.font_size_layout)
    View fontSizeLayout;
    @BindView(R.id.font_size)
    TextView fontSizeTv;

    @BindView(R.id.bar_background_tv)
    View barBackground;

    @BindView(R.id.user_image)
    RoundedImageView userImage;
    @BindView(R.id.user_image_layout)
    View userImageLayout;

    @BindView(R.id.dialog_image_layout)
    View messengerBackground;
    @BindView(R.id.dialog_image)
    RoundedImageView messengerImage;

    /**
     * Request codes for the picker and editor steps; they must stay distinct because
     * onActivityResult routes on them alone, and the *_EDITED values are also passed to the editor
     * as its result extra.
     */
    private final int BAR_BACKGROUND = 234;
    private final int MESSENGER_BACKGROUND = 235;
    private final int BAR_BACKGROUND_EDITED = 236;
    private final int MESSENGER_BACKGROUND_EDITED = 237;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_settings_decor);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        initUI();
    }

    /**
     * Called from onCreate and again after each handled activity result, so it refreshes the
     * thumbnails and sets the same click listeners again each time.
     */
    private void initUI() {

        String ownerPhoto = SharedHelper.getString("menuImageBackground", null);
        String messengerPhoto = SharedHelper.getString("messengerImageBackground", null);

        // Both thumbnails are scaled to a square of 29 dp, converted to pixels for this screen.
        int dp29 = new PxToDp().dpToPx(this, 29);
        // A null value means no background path was ever stored, and only then is the thumbnail
        // left untouched.
        if (ownerPhoto != null)
            Picasso.with(getApplicationContext()).load(new File(ownerPhoto)).resize(dp29, dp29).into(userImage);
        if (messengerPhoto != null)
            Picasso.with(getApplicationContext()).load(new File(messengerPhoto)).resize(dp29, dp29).into(messengerImage);
        if (DisplayMetrics.isNightMode())
            themeTv.setText("Ночная");
        else
            themeTv.setText("Дневная");
        themeLayout.setOnClickListener(view -> dialogTheme());

        // The font size label is fixed and its row only shows a toast; no size is read or stored
        // here.
        fontSizeTv.setText("Обычный");
        messengerBackground.setOnClickListener(view -> dialogBackground(MESSENGER_BACKGROUND));

        fontSizeLayout.setOnClickListener(view -> Toast.makeText(getApplicationContext(), "В разработке", Toast.LENGTH_SHORT).show());

        userImageLayout.setOnClickListener(view -> dialogBackground(BAR_BACKGROUND));

    }

    /**
     * type is BAR_BACKGROUND or MESSENGER_BACKGROUND and serves both as the picker's request code
     * and as the switch key for deletion. The alert layout is reused with its title and OK/cancel
     * buttons hidden and two buttons relabelled for set and delete.
     */
    private void dialogBackground(final int type) {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        builder.setCancelable(true);

        final AlertDialog alert = builder.create();

        TextView title = (TextView) promptsView.findViewById(R.id.title_alert);
        title.setVisibility(View.GONE);
        final TextView setPhoto = (TextView) promptsView.findViewById(R.id.button_repost_in_wall);
        final TextView delete = (TextView) promptsView.findViewById(R.id.button_repost_in_message);
        promptsView.findViewById(R.id.button_cancel_alert).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_ok_alert).setVisibility(View.GONE);

        setPhoto.setText("Установить фон");
        delete.setText("Удалить фон");


        setPhoto.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The request code carries the background type into onActivityResult, which is the
            // only place that learns which image the pick was for.
            startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), type);
            overridePendingTransition(R.anim.nothing, R.anim.nothing);
            alert.cancel();

        });

        delete.setOnClickListener(v -> {
            switch (type) {
                case BAR_BACKGROUND:
                    // Deleting stores an empty string instead of removing the key and clears the
                    // custom flag; only the bar case also calls setAccountData.
                    SharedHelper.set("menuImageBackground", "");
                    SettingsShared.setMenuCustomBackground(false);
                    Picasso.with(getApplicationContext()).load(new File("")).into(userImage);
                    setAccountData();
                    break;
                case MESSENGER_BACKGROUND:
                    SharedHelper.set("messengerImageBackground", "");
                    SettingsShared.setMessengerCustomBackground(false);
                    Picasso.with(getApplicationContext()).load(new File("")).into(messengerImage);
                    break;
            }
            alert.cancel();
        });

        alert.show();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // resultCode is not read; any result with a non-null data Uri goes on, routed by reqCode
        // alone.
        super.onActivityResult(reqCode, resultCode, data);
        if (data != null) {
            if (data.getData() != null) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    Intent intent;
                    switch (reqCode) {
                        case BAR_BACKGROUND:
                            intent = new Intent(this, EditPhotoActivity.class);
                            // The content Uri is resolved to a file path for the editor. When that
                            // yields null (no permission, no rows or no DATA column), the editor
                            // is not started, although the transition override still runs.
                            intent.putExtra("inputUrl", getRealPathFromURI(selectedImageUri));
                            intent.putExtra("result", BAR_BACKGROUND_EDITED);
                            if (getRealPathFromURI(selectedImageUri) != null)
                                startActivityForResult(intent, BAR_BACKGROUND_EDITED);
                            overridePendingTransition(R.anim.nothing, R.anim.nothing);
                            break;
                        case MESSENGER_BACKGROUND:
                            intent = new Intent(this, EditPhotoActivity.class);
                            intent.putExtra("inputUrl", getRealPathFromURI(selectedImageUri));
                            intent.putExtra("result", MESSENGER_BACKGROUND_EDITED);
                            if (getRealPathFromURI(selectedImageUri) != null)
                                startActivityForResult(intent, MESSENGER_BACKGROUND_EDITED);
                            overridePendingTransition(R.anim.nothing, R.anim.nothing);
                            break;
                        case BAR_BACKGROUND_EDITED:
                            // After editing, the returned Uri's string form is stored as the path,
                            // and initUI later loads it with new File, so the editor's result must
                            // carry a file path there.
                            SharedHelper.set("menuImageBackground", selectedImageUri.toString());
                            SettingsShared.setMenuCustomBackground(true);
                            setAccountData();
                            break;
                        case MESSENGER_BACKGROUND_EDITED:
                            SharedHelper.set("messengerImageBackground", selectedImageUri.toString());
                            SettingsShared.setMessengerCustomBackground(true);
                            int dp29 = new PxToDp().dpToPx(this, 29);
                            Picasso.with(getApplicationContext()).load(new File(selectedImageUri.toString())).resize(dp29, dp29).into(messengerImage);
                            break;
                    }

                    // Runs after every reqCode, including the picker steps, which simply reload
                    // the thumbnails from the stored values that have not changed yet.
                    initUI();
                }
            }
        }
    }

    /**
     * Returns the DATA column of the first row for the Uri. It returns null when permission is
     * missing, when the query gives no cursor or no rows, or when the column is absent, which
     * getColumnIndexOrThrow signals with IllegalArgumentException.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String res = null;
        if (isPermission()) {
            Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                        res = cursor.getString(column_index);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns true only if read access to external storage is already granted. Otherwise it asks
     * for that access and returns false at once, so the pick that triggered the request stops and
     * must be repeated after granting.
     */
    private boolean isPermission() {
        boolean res = false;
        boolean hasSendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasSendSms) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    112);
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Reuses a time-picker dialog layout: the title and two rows are hidden, the other two are
     * relabelled day and night, and their radios are set from the current mode.
     */
    private void dialogTheme() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.chat_setting_dialog_set_time, null);

        dialogBuilder.setView(dialogView);

        dialogView.findViewById(R.id.title).setVisibility(View.GONE);
        dialogView.findViewById(R.id.forever).setVisibility(View.GONE);
        dialogView.findViewById(R.id.one_hour).setVisibility(View.GONE);

        ((TextView) dialogView.findViewById(R.id.one_day)).setText("Дневная");
        ((TextView) dialogView.findViewById(R.id.one_week)).setText("Ночная");
        final RelativeLayout layoutDay = (RelativeLayout) dialogView.findViewById(R.id.layout_one_day);
        final RelativeLayout layoutNight = (RelativeLayout) dialogView.findViewById(R.id.layout_one_week);

        final RadioButton radioDay = (RadioButton) dialogView.findViewById(R.id.radio_one_day);
        final RadioButton radioNight = (RadioButton) dialogView.findViewById(R.id.radio_one_week);
        radioDay.setVisibility(View.VISIBLE);
        radioNight.setVisibility(View.VISIBLE);

        if (DisplayMetrics.isNightMode()) {
            radioNight.setChecked(true);
            radioDay.setChecked(false);
        } else {
            radioNight.setChecked(false);
            radioDay.setChecked(true);
        }

        final AlertDialog alertD = dialogBuilder.create();

        layoutDay.setOnClickListener(v -> {
            themeTv.setText("Дневная");
            // changeNightMode is called only when the current mode differs from the chosen one, so
            // picking the current theme still restarts the screen but leaves the mode unchanged.
            if (DisplayMetrics.isNightMode())
                DisplayMetrics.changeNightMode();
            alertD.dismiss();
            changeThemeIntent();
            radioNight.setChecked(false);
            radioDay.setChecked(true);
        });

        layoutNight.setOnClickListener(v -> {
            themeTv.setText("Ночная");
            if (!DisplayMetrics.isNightMode())
                DisplayMetrics.changeNightMode();
            alertD.dismiss();
            changeThemeIntent();
            radioNight.setChecked(true);
            radioDay.setChecked(false);
        });

        alertD.show();
    }

    /**
     * NEW_TASK with CLEAR_TASK clears the existing task before the settings screen starts, so no
     * activity started under the old theme remains in the back stack.
     */
    private void changeThemeIntent() {
        Intent intent = new Intent(this, SettingsMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
