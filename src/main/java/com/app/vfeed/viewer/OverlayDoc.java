/*
 * Overlay drawn over the document image viewer. It inflates view_image_overlay and wires a back
 * button and a popup menu. The menu items save the image through DownloadManager, open a share
 * sheet, or send a docs.add request. The five-argument constructor sets the document fields before
 * init() builds the menu, and setImageViewer must be called for the back button to dismiss the
 * viewer rather than the activity. The context is cast to Activity or AppCompatActivity for back
 * handling, permissions and the share dialog.
 */
package com.app.vfeed.viewer;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.share_controller.CustomBottomSheetDialogFragment;
import com.app.vfeed.utils.MySpinnerButton;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.File;
import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class OverlayDoc extends RelativeLayout {

    private TextView tvDescription;
    /**
     * Null until setImageViewer is called; the back button checks it.
     */
    private ImageViewer imageViewer;
    private MySpinnerButton mySpinnerButton;
    private RelativeLayout menuButton;
    /**
     * Read by init() to decide whether the third menu item exists; it stays false for the
     * attribute constructors.
     */
    private boolean isOwner;
    /**
     * Saved by the first menu item, whatever page is shown.
     */
    private String imageUrl;
    private String ownerId;
    private String docId;

    public void setImageViewer(ImageViewer imageViewer) {
        this.imageViewer = imageViewer;
    }

    /**
     * The fields are assigned before init() so the menu sees isOwner.
     */
    public OverlayDoc(Context context, boolean isOwner, String imageUrl, String ownerId, String docId) {
        super(context);
        this.isOwner = isOwner;
        this.imageUrl = imageUrl;
        this.ownerId = ownerId;
        this.docId = docId;
        init();
    }

    /**
     * Used when inflated from a layout; imageUrl, ownerId and docId stay null.
     */
    public OverlayDoc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayDoc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_image_overlay, this);
        // Hides the counts section of the inflated layout.
        view.findViewById(R.id.counts_layout).setVisibility(GONE);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        // Until setImageViewer is called, back goes to the host, which must be an Activity for the
        // cast.
        view.findViewById(R.id.back_button).setOnClickListener(v -> {
            if (imageViewer != null) {
                imageViewer.onDismiss();
            } else {
                ((Activity) getContext()).onBackPressed();
            }
        });
        menuButton = (RelativeLayout) view.findViewById(R.id.menu_button);
        mySpinnerButton = (MySpinnerButton) view.findViewById(R.id.spinner);

        // Item ids are list indexes: 0 save, 1 share, 2 add to documents. The third item exists
        // only when isOwner is false.
        ArrayList<String> data = new ArrayList<>();
        data.add("Сохранить           ");
        data.add("Поделиться           ");
        if (!isOwner) {
            data.add("Добавить в документы");
        }
        createPopupMenu(view.findViewById(R.id.menu_button), data);
    }

    private void createPopupMenu(View button, ArrayList<String> data) {
        button.setOnClickListener(v -> {
            // A new popup is built on each tap from the same labels.
            PopupMenu popup = new PopupMenu(button.getContext(), button);
            for (int i = 0; i < data.size(); i++) {
                popup.getMenu().add(0, i, 0, data.get(i));
            }
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case 0:
                        saveFileToSD(imageUrl);
                        break;
                    case 1:
                        share(docId);
                        break;
                    // Adds the document by owner_id and doc_id; the toast is shown from onComplete
                    // only.
                    case 2:
                        VKRequest request = new VKRequest("docs.add",
                                VKParameters.from("owner_id", ownerId, "doc_id",
                                        docId));
                        request.executeWithListener(new VKRequest.VKRequestListener() {
                            @Override
                            public void onComplete(VKResponse response) {
                                Toast.makeText(getContext(), "Сохранено", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
                // Returning true marks the menu click as handled.
                return true;
            });

            popup.show();
        });
    }


    /**
     * The dialog tag carries the item, e.g. ownerId 5 and id 7 give "doc5_7". The host context
     * must be an AppCompatActivity.
     */
    private void share(String id) {
        String type = "doc";
        CustomBottomSheetDialogFragment fragment = new CustomBottomSheetDialogFragment();
        fragment.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), type + ownerId + "_" + id);
    }

    /**
     * The text is shown in capitals.
     */
    public void setDescription(String description) {
        tvDescription.setAllCaps(true);
        tvDescription.setText(description);
    }

    private void saveFileToSD(String url) {
        // Without the write permission, the save is skipped and the permission is requested
        // instead, so the user has to choose save again after granting it.
        if (checkPermissionSave()) {
            // Every save uses the same public Pictures/vk folder and file name "vk_image.jpg". Roaming
            // downloads are not allowed.
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vk");

            // Creates Pictures/vk if missing; the result of mkdirs is not checked.
            if (!direct.exists()) {
                direct.mkdirs();
            }

            DownloadManager mgr = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Each file name carries System.currentTimeMillis(), so saves made at different
            // moments get different names.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Demo")
                    .setDescription("")
                    // Android 10 and later take only a standard directory here.
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "vk/vk_image_" + System.currentTimeMillis() + ".jpg");
            // The toast appears when the download is queued, not when it finishes.
            mgr.enqueue(request);
            Toast.makeText(getContext(), "Сохранено на диске", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkPermissionSave() {
        int result = ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // 112 is the request code for the permission result; this method returns false at
            // once, without waiting for the answer.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{WRITE_EXTERNAL_STORAGE}, 112);
            return false;
        }
    }

    /**
     * Any back key event reaching this view, down or up, finishes the host activity and is
     * consumed, so it is not passed on to the parent handler.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((Activity) getContext()).finish();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

}
