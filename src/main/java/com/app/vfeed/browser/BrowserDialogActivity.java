/*
 * Shows a share dialog for the address passed in the "url" extra, offering a wall post, a private
 * message or another app. The wall and other-app choices start their target and cancel the dialog,
 * and cancelling finishes the activity. The message choice instead waits for a friend picked in
 * ActivityFriendsAttach. It then sends the address through the execute.repost_users request and
 * finishes when that request answers.
 */
package com.app.vfeed.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.vfeed.R;
import com.app.vfeed.post.NewPostActivity;
import com.app.vfeed.section.friends.ActivityFriendsAttach;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.GetDataFromVK;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKResponse;

public class BrowserDialogActivity extends AppCompatActivity {

    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field copy is kept because onActivityResult needs the address after the dialog is
        // gone.
        url = getIntent().getStringExtra("url");
        showDialog(url);
    }

    private void showDialog(String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // The time-choice dialog layout is reused: its forever row is hidden and the other three
        // rows are relabelled as share choices.
        View alertDialogLayout = getLayoutInflater().inflate(R.layout.chat_setting_dialog_set_time, null);
        dialogBuilder.setView(alertDialogLayout);

        alertDialogLayout.findViewById(R.id.forever).setVisibility(View.GONE);

        TextView wall = (TextView) alertDialogLayout.findViewById(R.id.one_hour);
        TextView message = (TextView) alertDialogLayout.findViewById(R.id.one_day);
        TextView another = (TextView) alertDialogLayout.findViewById(R.id.one_week);

        TextView title = (TextView) alertDialogLayout.findViewById(R.id.title);
        title.setText("Поделиться ссылкой");

        wall.setText("Отправить на стену");
        message.setText("Отправить в сообщении");
        another.setText("Другие приложения…");

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);

        wall.setOnClickListener(v -> {
            Intent intent = new Intent(BrowserDialogActivity.this, NewPostActivity.class);
            intent.putExtra("url", url);
            // The post screen starts in a new task, and cancelling the dialog then finishes this
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            alertDialog.cancel();
        });

        message.setOnClickListener(v -> {
            Intent intent = new Intent(this, ActivityFriendsAttach.class);
            startActivityForResult(intent, Variables.RESULT_ATTACH_FRIENDS);
            // Removing the cancel listener first keeps this activity alive, so it can receive the
            // picker's result.
            alertDialog.setOnCancelListener(null);
            alertDialog.cancel();
        });

        another.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
            alertDialog.cancel();
        });

        alertDialog.show();
        // The listener is attached after show, so tapping outside or pressing back also finishes
        // the activity.
        alertDialog.setOnCancelListener(dialogInterface -> finish());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result, as when the picker returns nothing, finishes the activity; data with any
        // other request code leaves it open.
        if (data != null) {
            Bundle bundle = data.getExtras();

            switch (requestCode) {
                case Variables.RESULT_ATTACH_FRIENDS:
                    // The friend id comes from the returned extras under "userId".
                    String userId = bundle.getString("userId");
                    String message = url;
                    String attachment = "";

                    String messageParam = "";
                    // With an empty address the key before it stays blank instead of "message".
                    if (message.length() > 0) {
                        messageParam = "message";
                    }
                    // Flat key-value pairs in order: the chosen user, an empty id_chats value, the
                    // message text and an empty attachment.
                    String[] param = new String[]{
                            "user_ids", userId,
                            "id_chats", "",
                            messageParam, message,
                            "attachment", attachment
                    };
                    GetDataFromVK getDataFromVK = new GetDataFromVK();
                    // Both callbacks show a toast and finish the activity.
                    getDataFromVK.setReqParam("execute.repost_users", param, new GetDataFromVK.GetResponseInterface() {
                        @Override
                        public void getResponseVK(VKResponse response) {
                            Toast.makeText(DisplayMetrics.getContext(), R.string.sent, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            System.out.println(error);
                            Toast.makeText(DisplayMetrics.getContext(), "Не удалось отправить", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    break;
            }
        } else {
            finish();
        }
    }
}
