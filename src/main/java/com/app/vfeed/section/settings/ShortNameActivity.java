/*
 * Lets the user choose a new VK short name (screen name) for their account. Each edit of the text
 * field is debounced, checked locally for allowed characters and then checked for availability
 * with utils.resolveScreenName. The result sets a coloured status line, the progress bar and a
 * save action in the toolbar menu. Pressing save sends account.saveProfileInfo and, on success,
 * stores the name under "screen_name" in shared preferences. The menu reference captured in
 * onCreateOptionsMenu is shared state that showPlus needs before it can run.
 */
package com.app.vfeed.section.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.SlideMenuActivity;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.app.vfeed.utils.UserLink;
import com.app.vfeed.utils.Variables;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class ShortNameActivity extends SlideMenuActivity {
    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.check_result)
    TextView checkResult;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.layout_short_name)
    RelativeLayout layoutMain;
    @BindView(R.id.link)
    TextView link;
    @BindView(R.id.line)
    View line;

    /**
     * The save request currently in flight, kept so that a second save can cancel it; availability
     * checks use their own local request and are not tracked here.
     */
    private VKRequest request;
    /**
     * Only the first menu handed to onCreateOptionsMenu is kept; hidePlus checks it for null but
     * showPlus does not.
     */
    private Menu menu;

    /**
     * Item id of the save action added by showPlus and matched in onOptionsItemSelected; any other
     * id goes to the superclass.
     */
    private final int SAVE_BUTTON = 100022;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_name);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initSlideMenu(R.color.transparent, R.color.transparent);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(this.menu == null)
            this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds the menu as one always-visible done icon, then passes the cleared and refilled menu
     * back through onCreateOptionsMenu to the superclass.
     */
    private void showPlus(){
        menu.clear();
        menu.add(0, SAVE_BUTTON, 0, "");
        menu.getItem(menu.size() - 1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(menu.size() - 1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_header_done));
        onCreateOptionsMenu(menu);
    }

    private void hidePlus(){
        if(menu != null) {
            menu.clear();
            onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case SAVE_BUTTON:
                // The save item exists only after setSuccess, and every edit removes it through
                // showPB, so the text saved here is the last text reported as free.
                changeShortName(input.getText().toString());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init(){
        // Prefills the field from the "shortName" intent extra and puts the cursor after the last
        // character.
        if (getIntent().getStringExtra("shortName") != null) {
            input.setText(getIntent().getStringExtra("shortName"));
            input.setSelection(input.getText().length());
        }

        // Tapping anywhere on the main layout toggles the soft keyboard.
        layoutMain.setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        });

        // debounce emits a value only after one second with no newer text, so typing "a", "ab" and
        // "abc" quickly triggers a single check for "abc". debounce delivers on a background
        // scheduler, so observeOn moves the check back to the main thread before it touches views.
        final PublishSubject<String> inputListen = PublishSubject.create();
        inputListen.debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> checkShortName(s) );

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputListen.onNext(s.toString());
                // Each edit at once clears the status colours and hides the save item while the
                // debounced check is pending.
                showPB();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setDescription();
    }

    private void setDescription(){
        String creature = "Вы можете указать свое короткое имя, чтобы другим людям было проще Вас найти или упомянуть в своих записях, указав ";
        creature += "[id" + SharedHelper.getString("ownerId", "") + "|@";
        creature += input.getText().toString();
        creature += "]";
        new UserLink().set(description, creature);

        String creature2 = "Ваша ссылка ВКонтакте:\n";
        creature2 += "https://vk.com/";
        creature2 += input.getText().toString();
        link.setText(creature2);
    }

    private interface GetDataRetrofit{
        @GET
        Observable<Response<String>> checkName(@Url String url);
    }

    private void checkShortName(String name){
        // If the input equals the stored screen_name, no request is sent: the progress bar is
        // hidden and the status line stays cleared from showPB, so no save item appears.
        if(name.equals(SharedHelper.getString("screen_name", ""))){
            hidePB();
            setDescription();
        } else {
            if (!checkSymbols(name)) {
                hidePB();
                setUnacceptableSymbols();
            } else {
                VKRequest request = new VKRequest("utils.resolveScreenName", VKParameters.from("screen_name", name));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // A response can arrive after the user has typed more. Acting only when
                        // the checked name still equals the field text drops stale results, and
                        // the newer check's progress bar is left running.
                        if (!isFinishing() && name.equals(input.getText().toString())) {
                            try {
                                // An empty JSON array means the name resolves to nothing, so it
                                // counts as free; any other value counts as taken. On a
                                // JSONException the error is only logged and the progress bar
                                // stays visible.
                                if(response.json.get("response").toString().equals("[]"))
                                    setSuccess();
                                else
                                    setError();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // A failed check only hides the progress bar and shows no status.
                        if (!isFinishing() && name.equals(input.getText().toString()))
                            hidePB();
                    }
                });
            }
        }
    }

    private void changeShortName(String name){
        // Cancels any earlier save so that only the newest request can report back.
        if(request != null){
            request.cancel();
        }

        request = new VKRequest("account.saveProfileInfo", VKParameters.from("screen_name", name));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (!isFinishing()) {
                    showToast("Новое короткое имя установлено");
                    clearColor();
                    // Records the saved name under the "screen_name" key in the preferences file
                    // named by Variables.PREFERENCES().
                    SharedPreferences preferences = getSharedPreferences(new Variables().PREFERENCES(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("screen_name", name);
                    editor.apply();
                }
            }

            @Override
            public void onError(VKError error) {
                // An error whose text contains "1260" is shown the same way as a taken name,
                // together with a toast.
                if(error.toString().contains("1260") && !isFinishing()){
                    setError();
                    showToast("Не установлено!");
                }

                // retry after a short delay on error code 6
                if(!isFinishing() && error.toString().contains("code: 6")){
                    // The retry goes back through changeShortName with the same name, so it
                    // replaces the tracked request. It can lead to another retry each time the
                    // same error comes back.
                    new Handler().postDelayed(() -> {
                        changeShortName(name);
                    }, 1000);
                }
            }
        });
    }

    /**
     * Removes every ASCII letter and digit and passes only if nothing is left. "ab12" leaves ""
     * and passes, while "ab_1" leaves "_" and fails. An empty name also passes.
     */
    private boolean checkSymbols(String name){
        name = name.replaceAll("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789]", "");
        return name.length() == 0;
    }

    /**
     * Marks the name as taken: red text and underline, and no save item.
     */
    private void setError(){
        hidePB();
        hidePlus();
        checkResult.setVisibility(View.VISIBLE);
        checkResult.setText("Адрес уже занят");
        checkResult.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.red));
        line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.red));
    }

    private void setUnacceptableSymbols(){
        hidePB();
        hidePlus();
        checkResult.setVisibility(View.VISIBLE);
        checkResult.setText("Недопустимые символы");
        checkResult.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.red));
        line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.red));
    }

    /**
     * Marks the name as free: green status, shows the save item and refreshes the mention and link
     * text with the current input.
     */
    private void setSuccess(){
        hidePB();
        showPlus();
        checkResult.setVisibility(View.VISIBLE);
        checkResult.setText("Имя свободно");
        checkResult.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.green_screen_name));
        line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.green_screen_name));

        setDescription();
    }

    /**
     * Returns the status line to its hidden, neutral-coloured state.
     */
    private void clearColor(){
        checkResult.setVisibility(View.GONE);
        checkResult.setTextColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.elevation_line));
        line.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.elevation_line));
    }

    /**
     * Pending state: neutral colours, no save item, spinner visible.
     */
    private void showPB(){
        clearColor();
        hidePlus();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hidePB(){
        progressBar.setVisibility(View.GONE);
    }
}
