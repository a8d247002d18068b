/*
 * Shows a modal dialog for editing a status text, pre-filled with the current value, and reports
 * the entered text through the StatusResult callback. Constructing the class opens the dialog at
 * once. Save sends the text with the VK status.set request only when it differs from the starting
 * value. Both buttons toggle the soft keyboard before dismissing.
 */
package com.app.vfeed.activity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.vfeed.R;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class DialogChangeStatus {
    public DialogChangeStatus(Context context, String status, StatusResult result) {
        openDialog(context, status, result);
    }

    public interface StatusResult {
        void onResult(String str);
    }

    private void openDialog(Context context, String status, StatusResult result) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_edittext, null);
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);
        mDialogBuilder.setView(promptsView);
        // Back presses and outside taps do not close the dialog. Only the two buttons do, and each
        // of them toggles the keyboard.
        mDialogBuilder.setCancelable(false);
        AlertDialog alert = mDialogBuilder.create();
        TextView title = promptsView.findViewById(R.id.title_alert);
        title.setText("Статус");
        View ok = promptsView.findViewById(R.id.button_ok_alert);
        View cancel = promptsView.findViewById(R.id.button_cancel_alert);

        EditText et = promptsView.findViewById(R.id.comment_alert);
        et.setText(status);
        // Puts the cursor at the end of the pre-filled text, for example after the fifth character
        // for "Hello".
        et.setSelection(et.getText().length());
        ((TextView) ok).setText("Сохранить");
        ((TextView) cancel).setText("Отмена");

        ok.setOnClickListener(v -> {
            if (!et.getText().toString().equals(status))
                setStatus(context, et.getText().toString());
            // The callback receives the text even when it is unchanged, and it runs before the
            // asynchronous request completes, so it does not signal that saving succeeded.
            result.onResult(et.getText().toString());
            SoftKeyboard.changeState(et);
            alert.cancel();
        });

        cancel.setOnClickListener(view -> {
            SoftKeyboard.changeState(et);
            alert.cancel();
        });
        alert.show();
        // Posted so that the toggle runs after show() and opens the keyboard; the same toggle on
        // either button then closes it.
        et.post(() -> SoftKeyboard.changeState(et));
    }

    private void setStatus(Context context, String status) {
        VKRequest vk = new VKRequest("status.set", VKParameters.from("text", status));
        vk.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {

            }

            @Override
            public void onError(VKError error) {
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                // If the error text contains "code: 6", the same text is re-sent after 1000 ms.
                // Each failed retry checks again whether the activity is finishing before
                // retrying.
                if (error.toString().contains("code: 6"))
                    new Handler().postDelayed(() -> setStatus(context, status), 1000);
                super.onError(error);
            }
        });
    }
}
