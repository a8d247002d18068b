package com.app.vfeed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.vfeed.activity.LoginActivity;
import com.app.vfeed.activity.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonElement;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: the replacement server in-process, the VK sign-in page's answer, the main
 * looper run while the app's background calls come back, and what the screen shows.
 */
public final class Host {
    private static StubServer server;

    private Host() { }

    /** The replacement server, started once and pointed at by this JVM's HTTPS settings; its store fresh. */
    public static synchronized StubServer server() {
        // Android creates the manifest's content providers as the process starts; Robolectric leaves that to the host
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.app.vfeed.firebaseinitprovider");
        // play-services-basement's manifest merges this entry into the app's on a real build; the manifest here lacks it
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.metaData == null) info.metaData = new android.os.Bundle();
        info.metaData.putInt("com.google.android.gms.version", 12451000);
        try {
            if (server == null) server = new StubServer(new File("stubs/server/data.json"), 0).install();
            else server.store.reload();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running server's store as it is now (server() gives it fresh). */
    public static stubserver.Store store() {
        return server == null ? server().store : server.store;
    }

    /** The next call of the VK API method fails with the error code (6: too many requests; 10: server error). */
    public static void fail(String method, int code) {
        synchronized (store()) {
            if (!store().root.has("errors")) store().root.add("errors", new com.google.gson.JsonObject());
            store().root.getAsJsonObject("errors").addProperty(method, code);
        }
    }

    /** The access token the store holds for an account. */
    public static String token(long userId) {
        for (JsonElement e : server().store.list("accounts"))
            if (e.getAsJsonObject().get("user_id").getAsLong() == userId) return e.getAsJsonObject().get("access_token").getAsString();
        throw new IllegalArgumentException("no account " + userId);
    }

    /**
     * Answers the VK sign-in that an activity started with VKSdk.login, as the SDK's sign-in page does: the token
     * data for the given account goes to the SDK, which keeps the token, and the activity gets RESULT_OK.
     */
    public static void signIn(Activity activity, long userId) throws Exception {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putExtra("extra-token-data",
                "access_token=" + token(userId) + "&user_id=" + userId + "&expires_in=0");
        final int[] result = {0};
        Method process = VKSdk.class.getDeclaredMethod("processActivityResult", Context.class, int.class, Intent.class, VKCallback.class);
        process.setAccessible(true);
        process.invoke(null, activity, Activity.RESULT_OK, data, new VKCallback<VKAccessToken>() {
            @Override public void onResult(VKAccessToken res) { result[0] = Activity.RESULT_OK; }
            @Override public void onError(VKError error) { result[0] = Activity.RESULT_CANCELED; }
        });
        waitFor(() -> result[0] != 0);
        shadowOf(activity).receiveResult(started, result[0], new Intent());
    }

    /**
     * Starts the app as Android does, from its launcher activity, with the server fresh; signs in with the given
     * account when the app asks (no stored session), and returns the screen it comes to, MainActivity.
     */
    public static Activity startApp(long account) throws Exception {
        server();
        Activity screen = launch();
        for (Activity next; (next = startNext(screen)) != null; ) {
            screen = next;
            if (screen instanceof LoginActivity) signIn(screen, account);
            if (screen instanceof MainActivity) break;
        }
        run(1000);
        return screen;
    }

    /**
     * Starts the launcher activity as Android does when a process starts. Robolectric clears the app's stored data
     * before each test, but the VK SDK's in-memory copy of the token (a static) outlives it (see below), and the
     * activities of the test before go (their timers still call the server).
     */
    public static Activity launch() throws Exception {
        for (ActivityController<?> c : built)
            try { pause(c.get()); c.stop().destroy(); } catch (Throwable ignored) { }
        built.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // A new process reads the token from storage. With none stored (a new test), the SDK's token object of the
        // test before expires rather than goes: calls its leftovers still make carry it (where the fresh store knows it:
        // a password change makes one it doesn't), where a call with no token would get error 5, on which the SDK drops
        // whatever token it holds by then, the next sign-in's too.
        Field current = VKAccessToken.class.getDeclaredField("sCurrentToken");
        current.setAccessible(true);
        VKAccessToken before = (VKAccessToken) current.get(null);
        current.set(null, null);
        if (before != null && store().userOfToken(before.accessToken) != 0 && VKAccessToken.tokenFromSharedPreferences(RuntimeEnvironment.getApplication(), "VK_SDK_ACCESS_TOKEN_PLEASE_DONT_TOUCH") == null) {
            before.expiresIn = 1;
            before.created = 0;
            current.set(null, before);
        }
        task.clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.vfeed");
        Activity splash = build(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        task.add(splash);
        return splash;
    }

    /** The activities of the app's task, bottom to top, as far as the host started them. */
    private static final List<Activity> task = new ArrayList<>();
    private static final List<ActivityController<?>> built = new ArrayList<>();

    private static Activity build(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        built.add(c);
        return c.setup().get();
    }

    /**
     * Presses Back on an activity, Android listing the app's running task (its live activities, this one on top)
     * to ActivityManager.getRunningTasks as it does for an app's own task.
     */
    public static void back(Activity activity) {
        task.removeIf(a -> a.isFinishing() || a.isDestroyed() || a == activity);
        task.add(activity);
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.numActivities = task.size();
        info.baseActivity = task.get(0).getComponentName();
        info.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(info));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.isFinishing()) {
            pause(activity);
            task.remove(activity);
            if (!task.isEmpty()) resume(task.get(task.size() - 1));
        }
    }

    /** A VK session for an account, as after its sign-in (for tests of parts below the start). */
    public static void session(long userId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (!VKSdk.isCustomInitialize()) VKSdk.customInitialize(app, 1000001, "5.68");
        Intent data = new Intent().putExtra("extra-token-data",
                "access_token=" + token(userId) + "&user_id=" + userId + "&expires_in=0");
        final boolean[] done = {false};
        Method process = VKSdk.class.getDeclaredMethod("processActivityResult", Context.class, int.class, Intent.class, VKCallback.class);
        process.setAccessible(true);
        process.invoke(null, app, Activity.RESULT_OK, data, new VKCallback<VKAccessToken>() {
            @Override public void onResult(VKAccessToken res) { done[0] = true; }
            @Override public void onError(VKError error) { done[0] = true; }
        });
        waitFor(() -> done[0]);
    }

    /** The device's position, as its location providers report it to the listeners the app registered. */
    public static void position(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's calls come back on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the next activity the app asked for (from an activity, or from the application context). */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = from == null ? null : shadowOf(from).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        // Android hands the started activity a copy of the intent (it goes through the system as a parcel)
        android.os.Parcel parcel = android.os.Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) task.clear();
        if (from != null) pause(from);
        Activity started = build(type, next);
        task.add(started);
        return started;
    }

    /**
     * Hands a finished activity's result to the one that started it for a result, as Android does, and brings the
     * caller back on top. One started as a new task gave its caller RESULT_CANCELED at its start instead (Android
     * cuts that link), and gives nothing now.
     */
    public static void returnResult(Activity caller, Activity started) {
        pause(started);
        if ((started.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
            shadowOf(caller).receiveResult(started.getIntent(), Activity.RESULT_CANCELED, null);
        else shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        resume(caller);
    }

    /** Android pauses the activity on top as another starts over it or it finishes. */
    private static void pause(Activity a) {
        for (ActivityController<?> c : built) if (c.get() == a && a.isResumed()) c.pause();
    }

    /** Android resumes the activity that comes back on top. */
    private static void resume(Activity a) {
        for (ActivityController<?> c : built) if (c.get() == a && !a.isResumed() && !a.isFinishing()) c.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> screen(Activity activity) {
        List<float[]> at = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), at, texts);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) order.add(i);
        order.sort((a, b) -> at.get(a)[1] != at.get(b)[1] ? Float.compare(at.get(a)[1], at.get(b)[1]) : Float.compare(at.get(a)[0], at.get(b)[0]));
        List<String> out = new ArrayList<>();
        for (int i : order) out.add(texts.get(i));
        return out;
    }

    private static void collect(View v, List<float[]> at, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            at.add(new float[]{xy[0], xy[1]});
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), at, texts);
    }

    /** The shown view whose text (trimmed) is the given one, or null. */
    public static TextView text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for the text to show in the window of the activity. */
    public static void shows(Activity a, String text) {
        try {
            waitFor(() -> text(a.getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + screen(a));
        }
    }

    /** Waits for the text to show, then taps it (or the nearest of its parents that takes taps). */
    public static void tap(Activity a, String text) {
        shows(a, text);
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the shown text within the view (e.g. a dialog's window), or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View v = text(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        run(500);
    }

    /**
     * Shows the page of the tab with the given title: the pager next to the tabs goes to it as a swipe takes it (a
     * tap's smooth scroll runs as frames draw, which none do here).
     */
    public static void tab(Activity a, String title) {
        shows(a, title);
        View v = text(a.getWindow().getDecorView(), title);
        while (!(v instanceof TabLayout)) v = (View) v.getParent();
        TabLayout tabs = (TabLayout) v;
        ViewPager pager = null;
        for (View p = tabs; pager == null; ) pager = find(p = (View) p.getParent(), ViewPager.class);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.contentEquals(tabs.getTabAt(i).getText())) pager.setCurrentItem(i, false);
        run(1000);
    }

    /** The first view of the type in the tree (depth first), or null. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Picks a drawer item of the main screen. */
    public static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        run(1000);
    }

    /** Picks the toolbar menu item with the given title, once it has that title. */
    public static void menu(Activity a, String title) {
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        try {
            waitFor(() -> item(menu, title) != null);
        } catch (AssertionError e) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) titles.append('|').append(menu.getItem(i).getTitle());
            throw new AssertionError("no " + title + " in the menu " + titles);
        }
        menu.performIdentifierAction(item(menu, title).getItemId(), 0);
        run(500);
    }

    /** Picks the item with the given title in the last popup menu shown. */
    public static void popup(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = item(popup.getMenu(), title);
        if (item == null) throw new AssertionError("no menu item " + title);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        run(1500);
    }

    /** The item of the menu with the given title, or null. */
    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        return null;
    }

    /** The texts of the dialog shown last (e.g. the photo viewer), none once it is gone. */
    public static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), new ArrayList<>(), out);
        return out;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    /** What the platform's player finds at an address: the audio file the server serves there, and its length (WAV). */
    public static ShadowMediaPlayer.MediaInfo audio(DataSource source) {
        try {
            Field address = DataSource.class.getDeclaredField("dataSource");
            address.setAccessible(true);
            HttpURLConnection c = (HttpURLConnection) new URL((String) address.get(source)).openConnection();
            if (c.getResponseCode() != 200) return null;
            byte[] head = new byte[44];
            try (InputStream in = c.getInputStream()) {
                for (int n = 0; n < 44; ) n += in.read(head, n, 44 - n);
            }
            return new ShadowMediaPlayer.MediaInfo((int) (le(head, 40) * 1000 / le(head, 28)), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
    }
}
