/*
 * Shows the Deezer account screen. onCreate binds the views and calls initUI, which wires the FAQ
 * link and then either offers sign-in through DeezerHelper.auth or goes straight to
 * getAccountData. getAccountData shows the purchase panel and fills the avatar, name and status
 * from the callback passed to DeezerHelper.getAccount. getSubscriptionType then decides again
 * whether the panel stays visible. A completed sign-in saves the session before the account is
 * fetched again, and from then on the button disconnects and leaves the screen.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.MainActivity;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.browser.Browser;
import com.app.vfeed.section.music.deezer.DeezerHelper;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.squareup.picasso.Picasso;

public class SettingsDeezerActvity extends SlideMenuActivity {
    public static final String PAYMENT_DEEZER_URL = "http://www.garlemex.com/?app_id=YOUR_DEEZER_APP_ID";

    @BindView(R.id.user_image_deezer)
    ImageView userImageView;
    @BindView(R.id.user_name_deezer)
    TextView usernameView;
    @BindView(R.id.account_status_deezer)
    TextView accountStatusView;
    @BindView(R.id.faq_deezer)
    TextView faqDeezerView;
    @BindView(R.id.exit_button_deezer)
    TextView exitDeezerButton;
    @BindView(R.id.buy_subscription_layout)
    View buySubscriptionLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_deezer);
        ButterKnife.bind(this);
        initSlideMenu(R.color.transparent, R.color.transparent);

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // When another activity lies below this one in the task, finishing returns to it.
                // As task root, finishing would leave nothing behind, so MainActivity is started
                // with the "fragment" extra naming the settings fragment.
                if (!isTaskRoot()) {
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fragment", "fragment_settings");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        if (!isFinishing()) {

            faqDeezerView.setOnClickListener(view -> new Browser(this, "https://help.example/deezer-faq"));

            // getAccountData runs first, so the label and sign-in listener set after it replace
            // the disconnect ones it installs.
            if (!DeezerHelper.isAuth()) {
                getAccountData();
                exitDeezerButton.setText("Войти");
                exitDeezerButton.setOnClickListener(view -> DeezerHelper.auth(this, new DialogListener() {
                    @Override
                    public void onComplete(Bundle bundle) {
                        // The session is persisted before the refetch, and getAccountData then
                        // switches the button to disconnecting.
                        DeezerHelper.saveStore(SettingsDeezerActvity.this);
                        getAccountData();
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onException(Exception e) { }
                }));

            } else {
                getAccountData();
            }
        }
    }

    /**
     * The purchase panel is shown before the request, and the button is set right away rather than
     * inside the callback.
     */
    private void getAccountData() {
        initSubscription(false);
        DeezerHelper.getAccount(user -> {
            // The avatar loads only for a non-null, non-empty URL.
            if (user.getBigImageUrl() != null && !user.getBigImageUrl().isEmpty()) {
                Picasso.with(SettingsDeezerActvity.this).load(user.getBigImageUrl()).into(userImageView);
            }
            if (user.getName() != null) {
                usernameView.setText(user.getName());
            }

            // getSubscriptionType also toggles the purchase panel, so this call is what hides it
            // for paid accounts.
            accountStatusView.setText(getSubscriptionType(user.getStatus()));

        });
        exitDeezerButton.setText("Выйти");
        exitDeezerButton.setOnClickListener(view -> {
            DeezerHelper.userDisconnect();
            onBackPressed();
        });
    }

    /**
     * Status 0 keeps the panel and yields Freemium only while signed in, otherwise "-". Status 2
     * yields Premium+, and any other code, e.g. 1, counts as subscribed. Both of these hide the
     * panel.
     */
    private String getSubscriptionType(int type) {
        String status = "-";
        switch (type) {
            case 0:
                initSubscription(false);
                if (DeezerHelper.isAuth()) {
                    status = "Подписка Freemium";
                }
                break;
            case 2:
                initSubscription(true);
                status = "Подписка Premium+";
                break;
            default:
                initSubscription(true);
                status = "Подписка оформлена";
                break;
        }

        return status;
    }

    /**
     * true hides the panel. false shows it, and a tap opens PAYMENT_DEEZER_URL and then goes back.
     */
    private void initSubscription(boolean isEnabled) {
        if (isEnabled) {
            buySubscriptionLayout.setVisibility(View.GONE);
        } else {
            buySubscriptionLayout.setVisibility(View.VISIBLE);
            buySubscriptionLayout.setOnClickListener(view -> {
                new Browser(this, PAYMENT_DEEZER_URL);
                onBackPressed();
            });
        }
    }
}
