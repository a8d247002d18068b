/*
 * Screen with a pin switch and a fingerprint switch whose state comes from SharedHelper: a
 * non-null "pin" string means the pin is on, and a "fingerprint" boolean holds the other. Turning
 * pin on opens PinCodeActivity for a result, turning it off clears both keys. Turning fingerprint
 * on opens PinCodeActivity with a "fingerprint" extra, turning it off clears only that flag.
 * onResume first silences the listeners, syncs both switches to the stored keys, then calls initUI
 * to attach the real listeners again.
 */
package com.app.vfeed.section.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.Switch;

import com.app.vfeed.R;
import com.app.vfeed.activity.BaseActivity;
import com.app.vfeed.utils.SharedHelper;

public class SettingsPinActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.settings_pin_activity);

        initUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        switch (id) {
            // The action-bar up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((Switch)findViewById(R.id.pin)).setOnCheckedChangeListener((buttonView, isChecked) -> {});
        ((Switch)findViewById(R.id.fingerprint)).setOnCheckedChangeListener((buttonView, isChecked) -> {});

        // The no-op listeners set just above keep these setChecked calls from opening the PIN
        // screen or clearing keys while the switches are synced.
        if (SharedHelper.getString("pin", null) == null)
            ((Switch)findViewById(R.id.pin)).setChecked(false);
        else
            ((Switch)findViewById(R.id.pin)).setChecked(true);

        if (SharedHelper.getBoolean("fingerprint", false))
            ((Switch)findViewById(R.id.fingerprint)).setChecked(true);
        else
            ((Switch)findViewById(R.id.fingerprint)).setChecked(false);

        // initUI puts the real listeners back only after the switches match the stored state.
        initUI();
    }

    private void initUI(){
        // This runs before the listeners below are attached, so checking the switch here cannot
        // start PinCodeActivity.
        if (SharedHelper.getString("pin", null) != null)
            ((Switch)findViewById(R.id.pin)).setChecked(true);

        ((Switch)findViewById(R.id.pin)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The result, sent under request code 8181, reaches onActivityResult, which does not
            // check the code.
            if (isChecked)
                startActivityForResult(new Intent(SettingsPinActivity.this, PinCodeActivity.class), 8181);
            else {
                // Unchecking the fingerprint switch below also fires its own listener, which
                // writes the fingerprint flag false once more.
                SharedHelper.set("pin", null);
                SharedHelper.set("fingerprint", false);
                ((Switch)findViewById(R.id.fingerprint)).setChecked(false);
            }
        });

        ((Switch)findViewById(R.id.fingerprint)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                Intent intent = new Intent(new Intent(SettingsPinActivity.this, PinCodeActivity.class));
                intent.putExtra("fingerprint", true);
                // Started without a result, so the switch stays on here until onResume re-reads
                // the stored flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                SharedHelper.set("fingerprint", false);
            }
        });
    }

    // trigger when child Activity result sent
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; only an explicit "pin" extra of false reverts,
        // while a missing extra defaults to true and changes nothing. The setChecked(false) below
        // fires the pin listener, which clears the same two keys too.
        if (data != null)
            if (!data.getBooleanExtra("pin", true)) {
                ((Switch)findViewById(R.id.pin)).setChecked(false);
                SharedHelper.set("pin", null);
                SharedHelper.set("fingerprint", false);
            }
    }
}
