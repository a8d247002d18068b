/*
 * Builds and shows a long-press menu for one comment as soon as it is constructed: reply, copy
 * text, copy link and, when allowed, delete. Each choice cancels the dialog first. Reply and
 * delete are forwarded to the listener, while the copy choices write to the clipboard and show a
 * toast. The fields keep the constructor arguments for the click lambdas, and the link choice may
 * rewrite type.
 */
package com.app.vfeed.comments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.model.Comment;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;

public class DialogLongItemClick {

    private int position;
    private String type;
    private Comment comment;
    private String ownerId;
    private String postId;
    private boolean canDeleteGroupComment;

    private DialogResultListener dialogResultListener;

    /**
     * All fields are set before createDialog, which the lambdas depend on.
     */
    public DialogLongItemClick(Activity activity, Comment comment, int position, String ownerId, String postId, String type, boolean canDeleteGroupComment, DialogResultListener dialogResultListener) {
        super();
        this.ownerId = ownerId;
        this.postId = postId;
        this.position = position;
        this.type = type;
        this.comment = comment;
        this.canDeleteGroupComment = canDeleteGroupComment;
        this.dialogResultListener = dialogResultListener;
        createDialog(activity);
    };

    private void createDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        View alertDialogLayout = activity.getLayoutInflater().inflate(R.layout.alert_dialog_item_comment, null);
        dialogBuilder.setView(alertDialogLayout);

        TextView response = (TextView) alertDialogLayout.findViewById(R.id.response);
        TextView copyText = (TextView) alertDialogLayout.findViewById(R.id.copy_text);
        TextView copyLink = (TextView) alertDialogLayout.findViewById(R.id.copy_link);
        TextView delete = (TextView) alertDialogLayout.findViewById(R.id.delete);

        response.setText("Ответить");
        copyText.setText("Скопировать текст");
        copyLink.setText("Копировать ссылку");

        // && binds before ||, so delete shows when the author id equals the saved "ownerId" or
        // when group deletion is allowed; otherwise the view keeps its layout visibility.
        if (comment.getFromId() != null && comment.getFromId().equals(SharedHelper.getString("ownerId", ""))
                || canDeleteGroupComment) {
            delete.setText("Удалить");
            delete.setVisibility(View.VISIBLE);
        }

        if (DisplayMetrics.isNightMode()){
            // In night mode a layout without a main view ends the method here, before any listener
            // is set or the dialog shown.
            if (alertDialogLayout == null
                    || alertDialogLayout.findViewById(R.id.main) == null) {
                return;
            }

            alertDialogLayout.findViewById(R.id.main).setBackgroundColor(activity.getResources().getColor(R.color.night_mode_toolbar_background));

            response.setTextColor(activity.getResources().getColor(R.color.night_mode_white_text));
            copyText.setTextColor(activity.getResources().getColor(R.color.night_mode_white_text));
            copyLink.setTextColor(activity.getResources().getColor(R.color.night_mode_white_text));
            delete.setTextColor(activity.getResources().getColor(R.color.night_mode_white_text));
        }

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        response.setOnClickListener(v -> {
            alertDialog.cancel();
            dialogResultListener.onResponse();
        });

        copyText.setOnClickListener(v -> {
            alertDialog.cancel();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty, and only the comment text is copied.
            ClipData clip = ClipData.newPlainText("", comment.getTextComment());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity,  "Скопироавно в буфер обмена", Toast.LENGTH_SHORT).show();
        });

        copyLink.setOnClickListener(v -> {
            alertDialog.cancel();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null type or "post" becomes "wall", and the value stays in the field for later taps.
            if (type == null || type.equals("post")) {
                type = "wall";
            }
            // For example, type post, ownerId 12, postId 34 and comment id 5 give wall12_34 with
            // reply=5 in the query.
            ClipData clip = ClipData
                    .newPlainText("", "https://vk.com/"+type+ownerId+"_"+postId+"?reply="+comment.getId());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity,  "Скопироавно в буфер обмена", Toast.LENGTH_SHORT).show();
        });

        // Deletion itself is left to the listener; this class only reports the choice.
        delete.setOnClickListener(v -> {
            alertDialog.cancel();
            dialogResultListener.onDelete();
        });

        alertDialog.show();
    }

    /**
     * Receives the menu choices; onResponse and onDelete run after the dialog has been cancelled.
     */
    public interface DialogResultListener {
        void onResponse();
        void onDelete();
        void onResponseFromGroup();
    }
}
