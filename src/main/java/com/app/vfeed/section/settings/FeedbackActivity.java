/*
 * Feedback and help screen with one row per contact channel. The version row shows the app version
 * in a toast, and the two FAQ rows open help pages directly. Every other row first goes through
 * showFaqDialog, which offers to open the FAQ and runs the channel's action only when the user
 * chooses to send a question. The direct-message row fetches the app's group with groups.getById,
 * then opens MessengerActivity with the group's data and a device summary built by
 * getSmartPhoneInfo. Two private callback interfaces link the dialog and the request to these
 * actions.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.data.model.group.Group;
import com.app.vfeed.section.messenger.messenger.MessengerActivity;
import com.app.vfeed.utils.ClickUser;
import com.google.gson.Gson;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackActivity extends SlideMenuActivity {

    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.faq)
    TextView faq;
    @BindView(R.id.faq_vfeed)
    TextView faqVFeed;
    @BindView(R.id.direct)
    TextView direct;
    @BindView(R.id.vk)
    TextView vk;
    @BindView(R.id.twitter)
    TextView twitter;
    @BindView(R.id.mail)
    TextView mail;
    @BindView(R.id.discussion_group)
    TextView discussionGroup;

    /**
     * This FAQ page opens both from the FAQ row and from the dialog's FAQ button.
     */
    private final String FAQ_URL = "https://vk.com/vfeed_android?w=page-164161314_53875102";
    /**
     * The group id is used positive in the groups.getById request and in the topic URL, and
     * negated when a group is opened as a user-like entity.
     */
    private final int VFEED_GROUP_ID = 164161314;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);
        initUI();
    }

    private void initUI() {
        version.setOnClickListener(view -> {
            String versionApp = getVersion();
            // getVersion returns an empty string when the package lookup fails, and in that case
            // no toast is shown.
            if (!versionApp.equals("")) {
                showToast("Версия приложения: " + versionApp);
            }
        });
        faq.setOnClickListener(view -> {
            Intent vk = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/support?act=faqs"));
            // The page opens in an external app through ACTION_VIEW, not through the in-app
            // Browser used by the other FAQ row.
            vk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(vk);

        });
        faqVFeed.setOnClickListener(view -> {
            new Browser(FeedbackActivity.this, FAQ_URL);
        });

        // The progress dialog covers the group request. Both callbacks hide it, and on success it
        // is hidden only after the messenger has been started.
        direct.setOnClickListener(view -> showFaqDialog(() -> {
            showProgressDialog(true);
            getGroupInfo(VFEED_GROUP_ID, new GroupResult() {
                @Override
                public void onSuccess(Group group) {
                    openGroupVFeedMessenger(group);
                    hideProgressDialog();
                }

                @Override
                public void onError() {
                    hideProgressDialog();
                }
            });
        }));

        discussionGroup.setOnClickListener(view -> showFaqDialog(() -> {
            // The topic URL is built from the group id and a fixed topic number appended after an
            // underscore.
            String topicId = "https://vk.com/topic-" + VFEED_GROUP_ID + "_37352097";
            new Browser(FeedbackActivity.this, topicId);
        }));

        mail.setOnClickListener(view -> showFaqDialog(() -> {
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto: feedback@mail.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "VFeed Android question");
            email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n" + getSmartPhoneInfo());
            startActivity(Intent.createChooser(email, "VFeed Android question." + " " + getSmartPhoneInfo()));
        }));

        // The group id is negated here so that ClickUser receives it in the negative form.
        vk.setOnClickListener(view -> showFaqDialog(() -> new ClickUser(FeedbackActivity.this, -VFEED_GROUP_ID, true)));
        twitter.setOnClickListener(view -> showFaqDialog(() -> openTwitter("VFeedApp")));
    }

    /**
     * Builds the string "name (code)", for example versionName 2.1 and versionCode 40 give "2.1
     * (40)". If the package lookup throws, it returns an empty string.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            version = versionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void openGroupVFeedMessenger(Group group) {
        Intent intent = new Intent(this, MessengerActivity.class);
        Bundle bundle = new Bundle();
        // The group id gets a leading minus, so 7 becomes "-7", the same negative form the vk row
        // passes to ClickUser.
        bundle.putString("userID", "-" + group.getId().toString());
        bundle.putString("chatUsersCount", group.getMembersCount().toString());
        bundle.putString("userPhoto", group.getPhoto100());
        bundle.putString("title", group.getName());
        // The empty start message id together with simpleMessage true are passed as extras for
        // MessengerActivity to read.
        bundle.putString("startMessageId", "");
        bundle.putBoolean("simpleMessage", true);
        bundle.putString("deviceInfo", getSmartPhoneInfo());
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Calls groups.getById with members_count added to the requested fields. onSuccess runs only
     * when the response field is a non-empty JSON array, and it receives the first element parsed
     * with Gson. onError runs when that parsing throws or the request itself fails.
     */
    private void getGroupInfo(int groupId, GroupResult groupResult) {

        VKRequest request = new VKRequest("groups.getById", VKParameters.from("group_id", groupId,
                "fields", "members_count"));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Results that arrive after the activity has started finishing are discarded, so
                // neither callback runs in that case.
                if (!FeedbackActivity.this.isFinishing()) {
                    try {
                        if (!response.json.isNull("response"))
                            if (response.json.get("response") instanceof JSONArray) {
                                // Only the first element is used, because the request asks for a
                                // single group id.
                                if (response.json.getJSONArray("response").length() > 0) {
                                    Group group = new Gson().fromJson(response.json.getJSONArray("response").get(0).toString(), Group.class);
                                    groupResult.onSuccess(group);
                                }
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        groupResult.onError();
                    }
                }
            }

            @Override
            public void onError(VKError error) {
                groupResult.onError();
            }

        });

    }

    /**
     * Produces one line such as "Model: maker, model, OS: 28, appVersion: 2.1 (40)". The SDK level
     * is the API integer, not a release name.
     */
    private String getSmartPhoneInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        return "Model: " + manufacturer + ", " + model + ", OS: " + osVersion + ", appVersion: " + getVersion();
    }

    private void openTwitter(String name) {
        Intent intent;
        try {
            // getPackageInfo throws when the app is not installed, so the catch block falls back
            // to the web profile URL.
            getPackageManager()
                    .getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + name));
        }
        // setFlags replaces whatever flags were set before, so both branches end up with only
        // NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reuses a shared alert layout: it hides the repost-in-message view, repurposes the cancel and
     * ok buttons as "send question" and "open FAQ", and shows both. Only the send button runs
     * faqResult. Both buttons close the dialog with cancel, and the dialog can also be dismissed
     * without either action.
     */
    private void showFaqDialog(FaqResult faqResult) {
        LayoutInflater li = LayoutInflater.from(FeedbackActivity.this);
        View promptsView = li.inflate(R.layout.alert_dialog_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
        builder.setView(promptsView);
        builder.setCancelable(true);
        AlertDialog alert = builder.create();

        TextView title = promptsView.findViewById(R.id.title_alert);
        TextView text = promptsView.findViewById(R.id.button_repost_in_wall);
        View layoutRepost = promptsView.findViewById(R.id.button_repost_in_message);
        layoutRepost.setVisibility(View.GONE);
        TextView send = promptsView.findViewById(R.id.button_cancel_alert);
        TextView openFAQ = promptsView.findViewById(R.id.button_ok_alert);
        send.setVisibility(View.VISIBLE);
        openFAQ.setVisibility(View.VISIBLE);


        title.setText("Вы точно прочитали раздел FAQ?");
        text.setText("Вопросы по: музыке, сториз, видео, стикерам, невидимке, боту максиму вы можете почитать в FAQ");
        send.setText("Отправить свой вопрос");
        openFAQ.setText("Открыть FAQ");
        send.setOnClickListener((v) -> {
            faqResult.onClick();
            alert.cancel();
        });
        openFAQ.setOnClickListener((v) -> {
            new Browser(FeedbackActivity.this, FAQ_URL);
            alert.cancel();
        });
        alert.show();
    }

    /**
     * The deferred channel action that showFaqDialog runs when the user chooses to send a
     * question.
     */
    private interface FaqResult {
        void onClick();
    }

    /**
     * Result of getGroupInfo. onSuccess is delivered only when a group could be parsed from the
     * response.
     */
    private interface GroupResult {
        void onSuccess(Group group);

        void onError();
    }
}
