/*
 * Hosts the app's main screen: a navigation drawer whose menu items, or a "fragment" intent extra
 * at launch, swap section fragments into the single frame_layout container through fragmentInit.
 * While the activity is resumed it polls the account.getCounters request every three seconds and
 * shows the counts as drawer badges and a ring for unread messages; polling starts in onResume and
 * is disposed in onPause. The drawer header is filled from a users.get request whose owner id,
 * name and photos are also saved to SharedHelper. onActivityResult sets pendingFragment and
 * attachmentModel, and onResume consumes them to open the dialogs list.
 */
package com.app.vfeed.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.vfeed.R;
import com.app.vfeed.activity.util.HideNavigationViewScrollBar;
import com.app.vfeed.model.NotificationCounter;
import com.app.vfeed.model.User;
import com.app.vfeed.post.AttachmentModel;
import com.app.vfeed.section.change_account.ChangeAccountFragment;
import com.app.vfeed.section.communities.GroupsPagerFragment;
import com.app.vfeed.section.docs.DocsFragment;
import com.app.vfeed.section.favorites.FavePagerFragment;
import com.app.vfeed.section.friends.FragmentFriendsPager;
import com.app.vfeed.section.messenger.dialogsList.DialogsFragment;
import com.app.vfeed.section.music.MusicPagerFragment;
import com.app.vfeed.section.newsFeed.NewsFeedFragment;
import com.app.vfeed.section.photo.PhotoPagerFragment;
import com.app.vfeed.section.reply.ReplyFragment;
import com.app.vfeed.section.settings.SettingsFragment;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.section.video.VideoMainFragment;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.CropImage;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.SharedHelper;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Kept so the menu listener and header click handlers can close the drawer; onBackPressed
	 * looks the layout up again by id.
	 */
	private DrawerLayout drawer;
	private View headerMenu;

	private User mainUser = new User();

	private final String FRAGMENT_LIKE = "Like";
	/**
	 * The result code checked in onActivityResult.
	 */
	private final int FWD_MESSAGE = 991;

	private FragmentTransaction fTrans;
	private ActionBarDrawerToggle toggle;
	/**
	 * Last drawer slide offset seen by onDrawerSlide; each new offset is compared with it to tell
	 * opening from closing.
	 */
	private float slideOffsetValue = 0;
	private AttachmentModel attachmentModel;
	// 1: open dialogs with a forwarded attachment on resume, 2: open dialogs on resume
	private int pendingFragment;
	/**
	 * Repeating 3-second counter poll, disposed in stopNotificationCounterTimer.
	 */
	private Disposable notificationCounterTimer;
	/**
	 * Single immediate counter fetch made on each resume, disposed together with the timer.
	 */
	private Disposable notificationCounterFirstCheck;
	static final String[] scope = new String[]{
			"audio",
			"messages",
			"friends",
			"wall",
			"video",
			"offline",
			"docs",
			"groups",
			"photos",
			"notifications",
			"status"
	};
	@BindView(R.id.nav_view) NavigationView navigationView;
	@BindView(R.id.notification_count_menu_ring) View notificationCounterRing;

	/**
	 * Carried across activity recreation under the bundle key "123".
	 */
	public int newsFeedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Binding must come before initMenu, which reads the bound navigationView.
		ButterKnife.bind(this);
		initMenu();
		// initUI runs after initMenu because fragmentInit and the header click handlers use the
		// drawer field that initMenu sets.
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Case 1 passes the forwarded attachment to the dialogs list as the serializable
		// "attachmentModel" argument; case 2 opens it with an empty argument bundle. Each resets
		// pendingFragment to 0 so a later resume does not open it again.
		if(pendingFragment == 1){
			DialogsFragment fr = new DialogsFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("attachmentModel", attachmentModel);
			fr.setArguments(bundle);

			fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(R.id.frame_layout, fr);
			fTrans.commit();
			pendingFragment = 0;
		}
		if(pendingFragment == 2){
			DialogsFragment fr = new DialogsFragment();

			Bundle bundle = new Bundle();
			fr.setArguments(bundle);

			fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(R.id.frame_layout, fr);
			fTrans.commit();
			pendingFragment = 0;
		}
		// Started on every resume and stopped in onPause, so counters are only polled while this
		// screen is in the foreground.
		startNotificationCounterTimer();

	}

	@Override
	protected void onPause() {
		super.onPause();
		stopNotificationCounterTimer();
	}

	/**
	 * The null checks cover a call before any start. Hiding the ring leaves no unread marker on
	 * screen while nothing is polling.
	 */
	public void stopNotificationCounterTimer(){
		if (notificationCounterFirstCheck != null)notificationCounterFirstCheck.dispose();
		if (notificationCounterTimer != null)notificationCounterTimer.dispose();
		if (notificationCounterRing != null)notificationCounterRing.setVisibility(View.GONE);
	}

	public void startNotificationCounterTimer(){

		// Shows counts right away instead of waiting for the interval's first tick three seconds
		// later.
		notificationCounterFirstCheck = checkNotificationCounters()
				.subscribe(notificationCounter -> {
					// Skips view updates once the activity is finishing.
					if (!isFinishing())setNotifiRoundVisibility(notificationCounter);
				}, throwable -> Log.e("error", throwable.toString()));

		// Each tick starts a fresh request. take(1) completes the inner stream after its one
		// counter, because the subject never completes on its own. A failed request is logged and
		// replaced by an empty stream, so the outer timer keeps running: if the request at 3 s
		// fails, the one at 6 s still goes out. Results are moved to the main thread before views
		// are touched.
		notificationCounterTimer = Observable.interval(3, TimeUnit.SECONDS)
				.timeInterval()
				.flatMap(longTimed -> checkNotificationCounters().take(1)
						.doOnError(throwable -> Log.e("error", throwable.toString()))
						.onErrorResumeNext(Observable.<NotificationCounter>empty()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(notificationCounter -> {
					if (!isFinishing())setNotifiRoundVisibility(notificationCounter);
				}, throwable -> Log.e("error", throwable.toString()));
	}

	/**
	 * The ring depends only on the unread message count (0 hides it); all four counts go to the
	 * drawer badges.
	 */
	private void setNotifiRoundVisibility(NotificationCounter notificationCounter) {
		notificationCounterRing.setVisibility(notificationCounter.getMessages() == 0 ? View.GONE : View.VISIBLE);
		setMenuCounter(notificationCounter);
	}

	/**
	 * Each call creates its own subject and sends one request. A JSON object under "response" is
	 * parsed with Gson into a NotificationCounter; any other value yields a counter from the
	 * no-argument constructor. A JSON error or request error is passed on as onError. A
	 * PublishSubject does not replay, so only observers already subscribed when the listener fires
	 * receive the value.
	 */
	private Observable<NotificationCounter>checkNotificationCounters(){
		PublishSubject<NotificationCounter> inputListen = PublishSubject.create();

		// The filter names the four counter groups that setMenuCounter reads.
		VKRequest request = new VKRequest("account.getCounters",
				VKParameters.from("filter", "messages,friends,notifications,groups"));
		request.executeWithListener(
				new VKRequest.VKRequestListener() {
					@Override
					public void onComplete(VKResponse response) {
						try {
							if (response.json.get("response") instanceof JSONObject) {
								NotificationCounter counter = new GsonBuilder().create()
										.fromJson(response.json.getJSONObject("response").toString(),
												NotificationCounter.class);
								inputListen.onNext(counter);
							} else {
								inputListen.onNext(new NotificationCounter());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							inputListen.onError(new Throwable(e.toString()));
						}

					}

					@Override
					public void onError(VKError error) {
						super.onError(error);
						inputListen.onError(new Throwable(error.toString()));
					}
				}
		);
		return inputListen;
	}

	private void setMenuCounter(NotificationCounter notificationCounter) {
		setItemMenuCount(R.id.messages, notificationCounter.getMessages());
		setItemMenuCount(R.id.friends, notificationCounter.getFriends());
		setItemMenuCount(R.id.groups, notificationCounter.getGroups());
		setItemMenuCount(R.id.reply, notificationCounter.getNotifications());
	}

	/**
	 * Writes the count into the "text" view of the menu item's action view, formatted by
	 * CheckBigNumbers. The badge is hidden for zero or negative counts. In night mode the badge
	 * background is swapped for the dark drawable; in day mode the layout's own background stays.
	 */
	private void setItemMenuCount(int id, int count) {
		TextView view = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.text);

		view.setText(String.valueOf(new CheckBigNumbers().change(count)));
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		if(DisplayMetrics.isNightMode()){
			view.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(), R.drawable.menu_counter_dark));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so the choice made here is acted on in onResume
		// rather than by a fragment commit here. Result code FWD_MESSAGE expects
		// data carrying an "attachmentModel" extra; any other result turns a still-pending 1 into
		// 2, which opens dialogs without the attachment.
		if(resultCode == FWD_MESSAGE){
			pendingFragment = 1;
			attachmentModel = (AttachmentModel) data.getExtras().getSerializable("attachmentModel");
		}else if(pendingFragment == 1){
			pendingFragment = 2;
		}
		// Runs after every result, just as fragmentInit calls it after each section switch.
		initPlayerView();
	}

	public void initMenu() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Links the toolbar's drawer button to the drawer; syncState below makes the icon match
		// the drawer's current open or closed state.
		toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// The offset runs from 0 (closed) to 1 (open). A growing offset means opening and
				// darkens the status bar. A shrinking offset, or 0, restores the normal or night
				// color. For example, 0.2 then 0.5 set the dark color, and a following 0.4
				// restores the primary dark color. Both branches store the offset so the next call
				// compares against the latest value.
				if (slideOffset > slideOffsetValue) {
					setStatusBarColor(R.color.status_bar_dark);
					slideOffsetValue = slideOffset;
				}
				if (slideOffset < slideOffsetValue || slideOffset == 0) {
					int barColorId = R.color.colorPrimaryDark;
					if(DisplayMetrics.isNightMode())barColorId = R.color.night_mode_status_bar;

					setStatusBarColor(barColorId);
					slideOffsetValue = slideOffset;
				}

			}
		};

		drawer.addDrawerListener(toggle);
		toggle.syncState();
		navigationView.setNavigationItemSelectedListener(this);
		setNavigateTextColorNightMode(navigationView);
	}

	private void initUI() {
		// headerMenu must be set before setMenuTitle, whose users.get callback fills it.
		headerMenu = navigationView.getHeaderView(0);
		// Sends account.setOffline when the screen opens.
		setOfflineStatus(true);
		setMenuTitle();

		Intent intent = getIntent();
		// The "fragment" extra picks the starting section; a value matching no case commits no
		// fragment, and a missing extra opens the news feed.
		if (intent.getStringExtra("fragment")!=null) {
			switch (intent.getStringExtra("fragment")) {
				case "fragment_message":
					fragmentInit(new DialogsFragment(), null);
					break;
				case "Like":
					fragmentInit(new ReplyFragment(), null);
					break;
				case "fragment_reply":
					fragmentInit(new ReplyFragment(), null);
					break;
				case "fragment_newsfeed":
					fragmentInit(new NewsFeedFragment(), null);
					break;
				case "fragment_dialog":
					fragmentInit(new DialogsFragment(), null);
					break;
				case "Friends":
					// The intent's "ownerId" becomes the fragment's "id" argument; if that extra
					// is absent the id is null and no arguments are set.
					fragmentInit(new FragmentFriendsPager(), intent.getStringExtra("ownerId"));
					break;
				case "change_account_fragment":
					String id = null;
					// With the "login" flag the fragment gets an "id" argument set to an empty
					// string; without it, no arguments at all.
					if (getIntent().getBooleanExtra("login", false)) id = "";
					fragmentInit(new ChangeAccountFragment(), id);
					break;
				case "fragment_music":
					fragmentInit(new MusicPagerFragment(), null);
					break;
				case "fragmentVideo":
					fragmentInit(new VideoMainFragment(), null);
					break;
				case "Photos_all":
					fragmentInit(new PhotoPagerFragment(), null);
					break;
				case "fragment_favorites":
					fragmentInit(new FavePagerFragment(), null);
					break;
				case "fragment_docs":
					fragmentInit(new DocsFragment(), null);
					break;
				case "fragment_settings":
					fragmentInit(new SettingsFragment(), null);
					break;
				case "fragment_groups":
					fragmentInit(new GroupsPagerFragment(), null);
					break;
			}
		} else {
			fragmentInit(new NewsFeedFragment(), null);
		}
	}

	/**
	 * Arguments are attached only for a non-null id. The commit is skipped while finishing, and an
	 * IllegalStateException from commit is printed, so the switch is dropped instead of crashing.
	 * Each switch also reruns setMenuTitle, which sends another users.get request, and
	 * initPlayerView.
	 */
	private void fragmentInit(Fragment fragment, String id) {
		if (id!=null) {
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			fragment.setArguments(bundle);
		}
		fTrans = getSupportFragmentManager().beginTransaction();
		fTrans.replace(R.id.frame_layout, fragment);
		try { if(!isFinishing()) fTrans.commit(); }catch (IllegalStateException e){e.printStackTrace();}
		setMenuTitle();
		initPlayerView();
	}

	public void setOfflineStatus(boolean status) {
		String requestName;
		// true sends account.setOffline and false sends account.setOnline; the listener ignores
		// the response.
		if (status) {
			requestName = "account.setOffline";
		} else requestName = "account.setOnline";
		VKRequest request2 = new VKRequest(requestName);
		request2.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
			}
		});

	}

	public void setMenuTitle() {
		// The footer's accounts icon opens the account switcher, closes the drawer and restores
		// the status bar color.
		navigationView.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_accounts_view).setOnClickListener(
				(View v) -> {
					fragmentInit(new ChangeAccountFragment(), null);
					drawer.closeDrawer(GravityCompat.START);
					setStatusBarColor(R.color.colorPrimaryDark);
				}
		);
		navigationView.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_daymode_view).setOnClickListener(
				(View v) -> {
					// Flips night mode, then starts a new MainActivity with CLEAR_TASK and
					// NEW_TASK, which clears the current task so the whole screen is rebuilt with
					// the new colors.
					DisplayMetrics.changeNightMode();
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
		);
		// Night mode recolors the drawer background and both footer icons.
		if(DisplayMetrics.isNightMode()){
			findViewById(R.id.nav_view).setBackgroundColor(ContextCompat.getColor(this, R.color.night_mode_left_menu_background));
			((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_accounts)).setColorFilter(getResources().getColor(R.color.night_mode_white_text));
			((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView().findViewById(R.id.ic_sidebar_daymode)).setColorFilter(getResources().getColor(R.color.night_mode_white_text));
		}

		// The fields requested are the avatar, crop data, online flag and screen name read in the
		// callback.
		VKRequest request = VKApi.users().get(VKParameters.from("fields", "photo_100, crop_photo, online, screen_name"));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				String firstN = null, surname = null, photo = null, cropPhoto = null;
				float cropPhotoY = 0;
				boolean isOnline = false;
				String ownerId;

				final TextView textView = (TextView) headerMenu.findViewById(R.id.name);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						clickMenuPhoto();
					}
				});
				try {
					// The first user's id is saved as "ownerId"; clickMenuPhoto opens a profile
					// only after this has been stored.
					ownerId = response.json.getJSONArray("response").getJSONObject(0).getString("id");
					SharedHelper.set("ownerId", ownerId);
					SharedHelper.set("ownerPhoto", response.json.getJSONArray("response").getJSONObject(0).getString("photo_100"));
					// Falls back to "-" when screen_name is null.
					String shortName = "-";
					if (!response.json.getJSONArray("response").getJSONObject(0).isNull("screen_name"))
						shortName = response.json.getJSONArray("response").getJSONObject(0).getString("screen_name");
					SharedHelper.set("screen_name", shortName);

					JSONArray response3 = response.json.getJSONArray("response");
					if (response3.length() > 0) {
						firstN = response3.getJSONObject(0).getString("first_name");
						surname = response3.getJSONObject(0).getString("last_name");
						SharedHelper.set("ownerName", firstN + " " + surname);
						photo = response3.getJSONObject(0).getString("photo_100");
						// The cropped photo is used only when crop_photo, its photo object and
						// photo_604 are all non-null; its URL and vertical crop offset are saved
						// for later screens.
						if ((!response3.getJSONObject(0).isNull("crop_photo")) &&
								(!response3.getJSONObject(0).getJSONObject("crop_photo").isNull("photo")) &&
								(!response3.getJSONObject(0).getJSONObject("crop_photo").getJSONObject("photo").isNull("photo_604"))) {
							cropPhoto = response3.getJSONObject(0).getJSONObject("crop_photo").getJSONObject("photo").getString("photo_604");
							cropPhotoY = (float) response3.getJSONObject(0).getJSONObject("crop_photo").getJSONObject("crop").getDouble("y");
							SharedHelper.set("cropPhoto", cropPhoto);
							SharedHelper.set("cropPhotoY", cropPhotoY);
						}

						// getString also turns a numeric 1 into "1", so both number and string
						// forms count as online.
						if (!response3.getJSONObject(0).isNull("online"))
							if (response3.getJSONObject(0).getString("online").equals("1")) isOnline = true;
						final ImageView menuPhoto = (ImageView) headerMenu.findViewById(R.id.imageViewMenuPhoto);
						final ImageView backgroundUserImage = (ImageView) headerMenu.findViewById(R.id.background_user_image);
						headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);
						// Path of a custom menu background image, read only by the
						// custom-background branch below.
						final String uri = SharedHelper.getString("menuImageBackground", "");
						new HideNavigationViewScrollBar((NavigationView) findViewById(R.id.nav_view));
						setNavigateTextColorNightMode(navigationView);
						// The header has three modes: a custom background image, a large cropped
						// profile photo, or the default blurred avatar.
						if (SettingsShared.isMenuCustomBackground()) {

							// Custom mode shows the tint, makes the header transparent and the
							// drawer semi-transparent, and loads the saved file into
							// bar_background, while the avatar goes into the round photo view.
							backgroundUserImage.setImageBitmap(null);
							headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
							headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.VISIBLE);
							headerMenu.findViewById(R.id.main_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
							findViewById(R.id.nav_view).setBackgroundColor(getResources().getColor(R.color.blackAlpha));
							final ImageView viewBackground = (ImageView) findViewById(R.id.bar_background);
							viewBackground.setVisibility(View.VISIBLE);
							menuPhoto.setTag(null);
							Target target = new Target() {
								@Override
								public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
									if (!isFinishing()) {
										menuPhoto.setImageBitmap(bitmap);
									}

								}

								@Override
								public void onBitmapFailed(Drawable errorDrawable) {

								}

								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {
								}
							};
							Picasso.with(DisplayMetrics.getContext()).load(photo).into(target);
							// keep a strong reference so the target is not garbage collected
							menuPhoto.setTag(target);

							menuPhoto.setOnClickListener(view -> clickMenuPhoto());
							try {
								Picasso.with(getApplicationContext()).load(new File(uri)).into(viewBackground);
							} catch (RealmError e) {
								e.printStackTrace();
							}
						} else if (SettingsShared.isMenuBigImage()&& cropPhoto != null) {
							backgroundUserImage.setImageBitmap(null);
							// Final copies are needed because cropPhoto and cropPhotoY are
							// reassigned above, so the lambdas cannot capture them directly.
							final String finalCropPhoto = cropPhoto;
							final float finalCropPhotoY = cropPhotoY;
							try {
								// Looks for a cached bitmap stored under the crop photo URL. On a
								// miss, CropImage builds one from the URL using the vertical
								// offset and the result is cached. Both paths hide the small photo
								// card, show the tint and make the image open the profile.
								new SharedHelper().getSavedUserImage(cropPhoto,
										savedBitmap -> {
											if (backgroundUserImage != null) {
												if (savedBitmap != null)
													backgroundUserImage.setImageBitmap(savedBitmap);
												else {
													new CropImage(finalCropPhoto, 0, finalCropPhotoY, 0, 0, bitmap -> {
														backgroundUserImage.setImageBitmap(bitmap);
														new SharedHelper().setSavedUserImage(finalCropPhoto, bitmap);
													});
												}
												headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);
												headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
												backgroundUserImage.setOnClickListener(view -> clickMenuPhoto());
											}
										});
							} catch (RealmFileException e) {
								e.printStackTrace();
								new CropImage(finalCropPhoto, 0, finalCropPhotoY, 0, 0, bitmap -> {
									backgroundUserImage.setImageBitmap(bitmap);
									new SharedHelper().setSavedUserImage(finalCropPhoto, bitmap);
								});
								headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);
								headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
								backgroundUserImage.setOnClickListener(view -> clickMenuPhoto());
							}catch (IllegalStateException e){
								e.printStackTrace();
								new CropImage(finalCropPhoto, 0, finalCropPhotoY, 0, 0, bitmap -> {
									backgroundUserImage.setImageBitmap(bitmap);
									new SharedHelper().setSavedUserImage(finalCropPhoto, bitmap);
								});
								headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);
								headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
								backgroundUserImage.setOnClickListener(view -> clickMenuPhoto());
							}
						} else {
							// Default mode shows the round avatar and uses the same bitmap,
							// blurred asynchronously with a grey overlay, as the header
							// background.
							headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.VISIBLE);
							backgroundUserImage.setImageBitmap(null);
							menuPhoto.setTag(null);
							Target target = new Target() {
								@Override
								public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
									if (!isFinishing()) {
										Blurry.with(DisplayMetrics.getContext())
												.color(Color.argb(66, 120, 120, 120))
												.async()
												.from(bitmap)
												.into(backgroundUserImage);
										menuPhoto.setImageBitmap(bitmap);
									}

								}

								@Override
								public void onBitmapFailed(Drawable errorDrawable) {

								}

								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {
								}
							};
							Picasso.with(DisplayMetrics.getContext()).load(photo).into(target);
							menuPhoto.setTag(target);
							menuPhoto.setOnClickListener(view -> clickMenuPhoto());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a JSONException, using whatever values were parsed before it.
				mainUser.setFirstName(firstN);
				mainUser.setLastName(surname);
				mainUser.setPhoto100(photo);
				mainUser.setOffline(!isOnline);

				textView.setText(firstN + " " + surname);
				final TextView onlineStatus = (TextView) headerMenu.findViewById(R.id.online);
				// Shows the literal text "offline" or "online" from the parsed flag.
				if (!isOnline) onlineStatus.setText("offline");
				else onlineStatus.setText("online");

				getAccountInfo();
			}
		});
	}

	private void getAccountInfo() {
	}

	private void clickMenuPhoto() {
		// Without a saved owner id nothing happens.
		if (SharedHelper.getString("ownerId", "").length() > 0) {
			new ClickUser(this, SharedHelper.getString("ownerId", ""));
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// An open drawer is closed first and the status bar reset; back only navigates when the
		// drawer is already shut.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			int barColorId = R.color.colorPrimaryDark;
			if(DisplayMetrics.isNightMode())barColorId = R.color.black;

			setStatusBarColor(barColorId);
		} else {
			// When this is the only activity in its task and another section is showing, back
			// returns to the news feed instead of leaving the app; otherwise the default back
			// action runs.
			if (isLastActivityAtStack() && !isNewsFeedActive()) {
				fragmentInit(new NewsFeedFragment(), null);
			}
			else super.onBackPressed();
		}
	}

	private boolean isNewsFeedActive() {
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

		if (currentFragment instanceof NewsFeedFragment)
			return true;

		return false;
	}

	/**
	 * Checks the top running task: true only if it holds a single activity and that activity is
	 * this class. A SecurityException is treated as being the last activity.
	 */
	private boolean isLastActivityAtStack() {
		ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		try {
			List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
			if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()))
				return true;
			else
				return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return true;
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each drawer item replaces the current section; an id that matches no case still closes
		// the drawer below.
		switch (item.getItemId()) {
			case R.id.news_feed: {
				fragmentInit(new NewsFeedFragment(), null);
				break;
			}
			case R.id.messages:
				fragmentInit(new DialogsFragment(), null);
				break;
			case R.id.reply: {
				fragmentInit(new ReplyFragment(), null);
				break;
			}
			case R.id.groups: {
				fragmentInit(new GroupsPagerFragment(), null);
				break;
			}
			case R.id.settings: {
				fragmentInit(new SettingsFragment(), null);
				break;
			}
			case R.id.photo: {
				fragmentInit(new PhotoPagerFragment(), null);
				break;
			}
			case R.id.friends:
				fragmentInit(new FragmentFriendsPager(), null);
				break;
			case R.id.music: {
				fragmentInit(new MusicPagerFragment(), null);
				break;
			}
			case R.id.video: {
				fragmentInit(new VideoMainFragment(), null);
				break;
			}
			case R.id.docs: {
				fragmentInit(new DocsFragment(), null);
				break;
			}
			case R.id.liked: {
				fragmentInit(new FavePagerFragment(), null);
				break;
			}
		}
		drawer.closeDrawer(GravityCompat.START);
		int barColorId = R.color.colorPrimaryDark;
		if(DisplayMetrics.isNightMode())barColorId = R.color.black;

		setStatusBarColor(barColorId);

		// Returning true marks the tapped item as selected in the NavigationView.
		return true;
	}

	/**
	 * Takes a color resource id, not a color value. On versions before Lollipop nothing changes;
	 * from Lollipop on, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to
	 * take effect.
	 */
	private void setStatusBarColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, color));
		}
	}

	@NonNull
	private static ArrayList<String> preparingScopeList(String... scope) {
		ArrayList<String> scopeList = new ArrayList<>(Arrays.asList(scope == null ? new String[0] : scope));
		if (!scopeList.contains("offline")) scopeList.add("offline");
		return scopeList;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		newsFeedPosition = savedInstanceState.getInt("123");
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super, under the same key that onRestoreInstanceState reads.
		outState.putInt("123", newsFeedPosition);
		super.onSaveInstanceState(outState);
	}
}
