/*
 * Shows a dialog for a message that failed to send, offering retry, delete and copy-text actions.
 * It reuses a shared alert layout, hiding its title and OK/cancel buttons and relabelling three
 * other buttons. Each button calls its DialogResult method and then cancels the dialog.
 */
package com.app.vfeed.section.messenger.messenger;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.vfeed.R;

public class DialogSendingError {

    /**
     * The dialog appears as soon as the object is built, and no reference to it is kept;
     * setCancelable(true) also lets back or an outside touch close it without any callback.
     */
    public DialogSendingError(Context context, DialogResult dialogResult) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View promptsView = layoutInflater.inflate(R.layout.alert_dialog_view, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        promptsView.findViewById(R.id.title_alert).setVisibility(View.GONE);
        TextView send_btn = ((TextView) promptsView.findViewById(R.id.button_repost_in_wall));
        TextView delete = ((TextView) promptsView.findViewById(R.id.button_repost_in_message));
        TextView copy = ((TextView) promptsView.findViewById(R.id.button_repost));
        promptsView.findViewById(R.id.button_cancel_alert).setVisibility(View.GONE);
        promptsView.findViewById(R.id.button_ok_alert).setVisibility(View.GONE);

        send_btn.setText("Повторить отправку");
        send_btn.setOnClickListener(v -> {
            dialogResult.onSend();
            alert.cancel();
        });

        delete.setText("Удалить");
        delete.setOnClickListener(v -> {
            dialogResult.onDelete();
            alert.cancel();
        });

        copy.setVisibility(View.VISIBLE);
        copy.setText("Скопировать текст");
        copy.setOnClickListener(v -> {
            dialogResult.onCopyText();
            alert.cancel();
        });

        alert.show();
    }

    public interface DialogResult {
        void onSend();

        void onDelete();

        void onCopyText();
    }

}
