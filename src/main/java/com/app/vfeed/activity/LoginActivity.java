package com.app.vfeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.vfeed.R;
import com.app.vfeed.firebase.PushSettings;
import com.app.vfeed.model.Account;
import com.app.vfeed.section.messenger.messenger.background_send_message.ParcelSharedSentMessage;
import com.app.vfeed.utils.AccessToken;
import com.app.vfeed.utils.ParcelToShared;
import com.app.vfeed.utils.RealmHelper;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * VK sign-in screen. It goes on to MainActivity at once when a valid token is already stored (after
 * an account switch); a failed or cancelled sign-in leaves it open with the login button.
 */
public class LoginActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (VKSdk.isLoggedIn()) {
			openMain(null);
			return;
		}
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_button).setOnClickListener(v -> VKSdk.login(this, MainActivity.scope));
		// Stored accounts can be picked in ChangeAccountFragment instead of signing in again.
		if (new RealmHelper().initRealm().where(Account.class).findAll().size() > 0) {
			findViewById(R.id.accounts_button).setVisibility(View.VISIBLE);
			findViewById(R.id.accounts_button).setOnClickListener(v -> openMain("change_account_fragment"));
		}
		if (savedInstanceState == null) VKSdk.login(this, MainActivity.scope);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken token) {
				// Stored as ChangeAccountFragment stores an added account; an older row of the same
				// user is dropped first so its stale token is not picked on a later switch.
				AccessToken.removeAccount(token.userId);
				AccessToken.addNewAccount(token.accessToken, token.userId);
				new ParcelToShared().clear(() -> {
				});
				new ParcelSharedSentMessage().deleteAll();
				new PushSettings().register();
				openMain(null);
			}

			@Override
			public void onError(VKError error) {
			}
		})) super.onActivityResult(requestCode, resultCode, data);
	}

	private void openMain(String fragment) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("login", true);
		if (fragment != null) intent.putExtra("fragment", fragment);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
