/*
 * Base activity that builds a navigation drawer, fills its header with the stored account photo
 * and name, and keeps counter badges on four menu items current from the VK account.getCounters
 * request. A subclass calls initSlideMenu after setting its layout. addMenu assigns navigationView
 * and headerMenu, and setAccountData and setItemMenuCount rely on both. Counters are fetched once
 * on each resume and then every 3 seconds until pause. Menu choices start MainActivity with a
 * "fragment" extra. The status bar switches between a dark color while the drawer opens and the
 * caller's day or night color while it closes.
 */
package com.app.vfeed.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.vfeed.R;
import com.app.vfeed.activity.util.HideNavigationViewScrollBar;
import com.app.vfeed.model.NotificationCounter;
import com.app.vfeed.section.messenger.messenger.SlideMenuListener;
import com.app.vfeed.section.settings.SettingsShared;
import com.app.vfeed.utils.CheckBigNumbers;
import com.app.vfeed.utils.ClickUser;
import com.app.vfeed.utils.CropImage;
import com.app.vfeed.utils.DisplayMetrics;
import com.app.vfeed.utils.InitWebViewVideo;
import com.app.vfeed.utils.SharedHelper;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideMenuActivity extends BaseActivity implements
				NavigationView.OnNavigationItemSelectedListener {
	
	private FragmentTransaction fTrans;
	private NavigationView navigationView;
	private SlideMenuListener slideMenuListener;
	private ActionBarDrawerToggle toggle;
	private DrawerLayout drawer;
	/**
	 * Color resource ids, not color values; setStatusBarColor resolves them through
	 * ContextCompat.getColor.
	 */
	private int colorStatusBarDay;
	private int colorStatusBarNight;
	/**
	 * Last slide offset seen, used to tell opening from closing.
	 */
	private float slideOffsetValue = 0;
	private View headerMenu;
	/**
	 * Holds only the periodic polling subscription, so onPause can stop it.
	 */
	private Disposable notificationCounterTimer;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!(this instanceof PostActivity))
			InitWebViewVideo.destroy();
		// Each resume starts a new polling subscription, and onPause disposes it, so polling runs
		// only while the activity is in the foreground.
		startNotificationCounterTimer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (notificationCounterTimer != null)
			notificationCounterTimer.dispose();
	}
	
	private void startNotificationCounterTimer() {
		// Immediate one-off fetch, so the badges do not wait for the first 3-second tick. Its
		// result is dropped once the activity is finishing.
		checkNotificationCounters().subscribe(notificationCounter -> {
			if (!isFinishing())
				setMenuCounter(notificationCounter);
		}, throwable -> {
			Log.e("error", throwable.toString());
		});
		// Each tick sends a fresh request. take(1) ends that inner stream after one counter, and
		// onErrorResumeNext turns a failed request into an empty stream, so one error does not end
		// the timer. Results are moved to the main thread before the views change.
		notificationCounterTimer = Observable.interval(3, TimeUnit.SECONDS).timeInterval()
				.flatMap(longTimed -> checkNotificationCounters().take(1)
						.onErrorResumeNext(Observable.<NotificationCounter>empty()))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(notificationCounter -> {
					if (!isFinishing())
						setMenuCounter(notificationCounter);
				}, throwable -> Log.e("error", throwable.toString()));
	}
	
	private Observable<NotificationCounter> checkNotificationCounters() {
		// A PublishSubject passes on only values emitted after a subscription, so callers
		// subscribe straight away, as both callers here do.
		PublishSubject<NotificationCounter> inputListen = PublishSubject.create();
		VKRequest request = new VKRequest("account.getCounters",
				VKParameters.from("filter", "messages,friends,notifications,groups"));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				try {
					// When "response" is not a JSON object, a default-constructed counter is
					// emitted instead. A missing "response" key throws JSONException, which
					// reaches subscribers as an error.
					if (response.json.get("response") instanceof JSONObject) {
						NotificationCounter counter = new GsonBuilder().create()
								.fromJson(response.json.getJSONObject("response").toString(),
										NotificationCounter.class);
						inputListen.onNext(counter);
					} else
						inputListen.onNext(new NotificationCounter());
				} catch (JSONException e) {
					e.printStackTrace();
					inputListen.onError(new Throwable(e.toString()));
				}
			}
			
			@Override
			public void onError(VKError error) {
				inputListen.onError(new Throwable(error.toString()));
				super.onError(error);
			}
		});
		return inputListen;
	}
	
	private void setMenuCounter(NotificationCounter notificationCounter) {
		setItemMenuCount(R.id.messages, notificationCounter.getMessages());
		setItemMenuCount(R.id.friends, notificationCounter.getFriends());
		setItemMenuCount(R.id.groups, notificationCounter.getGroups());
		// The reply item shows the notifications count.
		setItemMenuCount(R.id.reply, notificationCounter.getNotifications());
	}
	
	private void setItemMenuCount(int id, int count) {
		// Every counted menu item needs an action view containing a TextView with id text.
		TextView view = (TextView) navigationView.getMenu().findItem(id).getActionView().findViewById(R.id.text);
		view.setText(String.valueOf(new CheckBigNumbers().change(count)));
		// The badge is hidden for zero or negative counts: 0 gives GONE, 5 gives VISIBLE.
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// In night mode the badge gets the dark background; day mode keeps the layout's own
		// background.
		if (DisplayMetrics.isNightMode())
			view.setBackground(ContextCompat.getDrawable(DisplayMetrics.getContext(), R.drawable.menu_counter_dark));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		switch (id) {
		// The toolbar home button finishes the activity rather than opening the drawer.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public void initSlideMenu(int colorStatusBarDay, int colorStatusBarNight) {
		// Order matters: addMenu must run first, because it assigns the navigationView and
		// headerMenu used by setAccountData.
		addMenu(colorStatusBarDay, colorStatusBarNight);
		setAccountData();
		setToolbar();
	}

	private void fragmentInit(String fragment) {
		// Every drawer target goes through MainActivity, with the screen named in the "fragment"
		// extra.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("fragment", fragment);
		startActivity(intent);
	}

	// Установить фото аккаунта в слайдерное меню
	public void setAccountData() {
		String ownerPhotoUrl = SharedHelper.getString("ownerPhoto", "");
		// A null cropPhoto means there is no source for the big header photo. cropPhotoY is the
		// vertical offset handed to CropImage.
		String cropPhoto = SharedHelper.getString("cropPhoto", null);
		float cropPhotoY = SharedHelper.getFloat("cropPhotoY", 0f);
		ImageView menuPhoto = (ImageView) headerMenu.findViewById(R.id.imageViewMenuPhoto);
		ImageView backgroundUserImage = (ImageView) headerMenu.findViewById(R.id.background_user_image);
		String menuBackgroundPath = SharedHelper.getString("menuImageBackground", "");
		//Скрыть скрол видимости
		new HideNavigationViewScrollBar((NavigationView) findViewById(R.id.nav_view));
		
		//Режимы текущего меню фото
		if (!SettingsShared.isMenuCustomBackground()) {
			// Without a custom background, the nav background and footer icons follow night or day
			// mode. With a custom background they are set further down instead.
			if (DisplayMetrics.isNightMode()) {
				findViewById(R.id.nav_view).setBackgroundColor(
								ContextCompat.getColor(this, R.color.night_mode_left_menu_background));
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_accounts)).setColorFilter(
								getResources().getColor(R.color.night_mode_white_text));
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_daymode)).setColorFilter(
								getResources().getColor(R.color.night_mode_white_text));
			} else {
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_accounts)).setColorFilter(
								getResources().getColor(R.color.gray));
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_daymode)).setColorFilter(
								getResources().getColor(R.color.gray));
				findViewById(R.id.nav_view).setBackgroundColor(
								getResources().getColor(R.color.vk_white));
			}
		}
		//Для темноцвека у элементов пункт специальная функция
		setNavigateTextColorNightMode(navigationView);

		//С кастомным фоном в меню
		if (SettingsShared.isMenuCustomBackground()) {
			//Убираем фон у большого фото в меню
			backgroundUserImage.setImageBitmap(null);
			// In custom-background mode the tint and the small photo card are shown, the header
			// goes transparent, and the nav gets a translucent black so the image behind shows
			// through.
			headerMenu.findViewById(R.id.background_user_image_tint).setVisibility(View.VISIBLE);
			headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.VISIBLE);
			headerMenu.findViewById(R.id.main_layout).setBackgroundColor(
							getResources().getColor(R.color.transparent));
			findViewById(R.id.nav_view).setBackgroundColor(
							getResources().getColor(R.color.blackAlpha));
			
			//Установка фонового изображения
			ImageView viewBackground = (ImageView) findViewById(R.id.bar_background);
			viewBackground.setVisibility(View.VISIBLE);
			//Выставляем кликлистенер на маленькой фотке
			menuPhoto.setTag(null);
			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// Skips setting the bitmap when the load finishes after the activity has begun
					// finishing.
					if (!SlideMenuActivity.this.isFinishing())
						menuPhoto.setImageBitmap(bitmap);
				}
				
				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}
				
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			if (target != null && DisplayMetrics.getContext() != null && ownerPhotoUrl != null &&
							!ownerPhotoUrl.isEmpty())
				Picasso.with(DisplayMetrics.getContext()).load(ownerPhotoUrl).into(target);
			// Picasso keeps targets only weakly, so storing the target as the view's tag keeps it
			// reachable until the load completes.
			menuPhoto.setTag(target);
			menuPhoto.setOnClickListener(v -> clickMenuPhoto());
			//Фоновое изображение в меню
			Picasso.with(getApplicationContext()).load(new File(menuBackgroundPath)).into(viewBackground);
		} else {
			//Заканчиваем вносить изменения в режиме кастомного фона
			
			//Режим Большое фото, установка фона
			if (SettingsShared.isMenuBigImage() && cropPhoto != null) {
				// Big-photo mode needs both the setting and a stored cropPhoto; otherwise the
				// small-photo branch runs.
				backgroundUserImage.setImageBitmap(null);
				String cropPhotoCopy = cropPhoto;
				float cropY = cropPhotoY;
				try {
					// Uses the cached cropped bitmap when one exists. Otherwise CropImage crops
					// cropPhoto at offset cropY, and the result is cached so later calls skip the
					// crop.
					new SharedHelper().getSavedUserImage(cropPhoto, savedBitmap -> {
						if (backgroundUserImage != null) {
							if (savedBitmap != null)
								backgroundUserImage.setImageBitmap(savedBitmap);
							else
								new CropImage(cropPhotoCopy, 0, cropY, 0, 0,
												bitmap -> {
													backgroundUserImage.setImageBitmap(bitmap);
													new SharedHelper().setSavedUserImage(cropPhotoCopy, bitmap);
												});
							// In big-photo mode the small card is hidden, the tint is shown, and
							// the whole background image opens the user's page.
							headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.GONE);
							headerMenu.findViewById(R.id.background_user_image_tint)
											.setVisibility(View.VISIBLE);
							//Выставляем кликлистенер на большом фото на всю площадь меню
							backgroundUserImage.setOnClickListener(v -> clickMenuPhoto());
						}
					});
				} catch (RealmFileException e) {
					// A failed cache lookup is only logged, and the header background stays empty.
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				//Если маленькое фото
				headerMenu.findViewById(R.id.cardViewMenuPhoto).setVisibility(View.VISIBLE);
				backgroundUserImage.setImageBitmap(null);
				//Пока нет картинки сбрасываем кликлестнеры
				menuPhoto.setTag(null);
				// On load, a blurred copy under a translucent grey overlay fills the header
				// background, and the sharp bitmap goes into the small avatar.
				Target target = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						if (!SlideMenuActivity.this.isFinishing()) {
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
				//Если есть фото в базе
				if (ownerPhotoUrl != null && !ownerPhotoUrl.isEmpty()) {
					// The click listener is attached only when a photo URL is stored, so the
					// avatar is not clickable without one.
					Picasso.with(this).load(ownerPhotoUrl).into(target);
					menuPhoto.setTag(target);
					//Выставляем кликлестнер на маленькой фотке
					menuPhoto.setOnClickListener(v -> clickMenuPhoto());
				}
			}
		}
		
		//Текст в меню, имя и онлайн
		TextView textView = (TextView) headerMenu.findViewById(R.id.name);
		// The name also opens the user's own page.
		textView.setOnClickListener(v -> clickMenuPhoto());
		// The name comes from the stored ownerName, or empty if none is saved. The status line
		// below is always the literal "online".
		textView.setText(SharedHelper.getString("ownerName", ""));
		((TextView) headerMenu.findViewById(R.id.online)).setText("online");
	}

	// Вносим изменения в Toolbar
	private void setToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// In night mode the toolbar is recolored, except in UserPageActivity and
		// GroupPageActivity, which keep their own toolbar background.
		if (DisplayMetrics.isNightMode() && !(this instanceof UserPageActivity) && !(this instanceof GroupPageActivity))
			toolbar.setBackgroundColor(ContextCompat.getColor(DisplayMetrics.getContext(), R.color.night_mode_toolbar_background));
	}

	//Script menu
	private void addMenu(int colorStatusBarDay, int colorStatusBarNight) {
		// Kept so the drawer callbacks, menu selection and back handling can restore the caller's
		// colors.
		this.colorStatusBarDay = colorStatusBarDay;
		this.colorStatusBarNight = colorStatusBarNight;
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawer, R.drawable.ic_ab_done,
						R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				//Открываем меню
				if (slideOffset > slideOffsetValue) {
					setStatusBarColor(R.color.status_bar_dark);
					slideOffsetValue = slideOffset;
				}
				//Закрываем меню
				if (slideOffset < slideOffsetValue ||
								slideOffset == 0) {
					int barColorId = colorStatusBarDay;
					if (DisplayMetrics.isNightMode())
						barColorId = colorStatusBarNight;
					setStatusBarColor(barColorId);
					slideOffsetValue = slideOffset;
				}
				//Обработчик
				if (slideMenuListener != null)
					if (slideOffset == 0) slideMenuListener.close();
					else slideMenuListener.open();
			}
		};

		// Setup runs only when the activity is not finishing and the layout has a drawer.
		// Otherwise navigationView and headerMenu stay null.
		if (!isFinishing() && drawer != null && toggle != null) {
			drawer.addDrawerListener(toggle);
			toggle.syncState();
			navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			// The first header view is the one setAccountData fills.
			headerMenu = navigationView.getHeaderView(0);
			navigationView.getMenu().findItem(R.id.footer).getActionView()
					.findViewById(R.id.ic_sidebar_accounts_view)
					.setOnClickListener(v -> {
						// The accounts button opens the account-switch screen and restores the day
						// status bar color.
						fragmentInit("change_account_fragment");
						drawer.closeDrawer(GravityCompat.START);
						setStatusBarColor(colorStatusBarDay);
					});
			navigationView.getMenu().findItem(R.id.footer).getActionView()
					.findViewById(R.id.ic_sidebar_daymode_view)
					.setOnClickListener(v -> {
						// Flips night mode, then restarts MainActivity in a cleared task so every
						// screen is rebuilt with the new colors.
						DisplayMetrics.changeNightMode();
						Intent intent = new Intent(this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					});
			//Для темого фона
			if (DisplayMetrics.isNightMode()) {
				// Night styling for the nav background and footer icons; setAccountData applies
				// the same styling again when no custom background is set.
				findViewById(R.id.nav_view).setBackgroundColor(
								ContextCompat.getColor(this, R.color.night_mode_left_menu_background));
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_accounts)).setColorFilter(
								getResources().getColor(R.color.night_mode_white_text));
				((ImageView) navigationView.getMenu().findItem(R.id.footer).getActionView()
						.findViewById(R.id.ic_sidebar_daymode)).setColorFilter(
								getResources().getColor(R.color.night_mode_white_text));
			}
			setNavigateTextColorNightMode(navigationView);
		}
	}

	//Слушитель сворачивания/разворачивания меню
	public void setSlideMenuListener(SlideMenuListener slideMenuListener) {
		this.slideMenuListener = slideMenuListener;
	}

	public View getHeaderMenu() {return headerMenu;}

	//Клик на аватарке в меню открываем себя
	public void clickMenuPhoto() {
		// Does nothing when no ownerId is stored; otherwise ClickUser is created with this
		// activity and that id.
		if (SharedHelper.getString("ownerId", "").length() > 0)
			new ClickUser(this, SharedHelper.getString("ownerId", ""));
	}
	
	//Menu
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		
		// Ids not listed here start nothing, but the drawer still closes and the status bar is
		// restored. Returning true marks the item as selected.
		switch (item.getItemId()) {
			case R.id.video:
				fragmentInit("fragmentVideo");
				break;
			case R.id.news_feed:
				fragmentInit("fragment_newsfeed");
				break;
			case R.id.reply:
				fragmentInit("fragment_reply");
				break;
			case R.id.messages:
				fragmentInit("fragment_message");
				break;
			case R.id.music:
				fragmentInit("fragment_music");
				break;
			case R.id.friends:
				fragmentInit("Friends");
				break;
			case R.id.groups:
				fragmentInit("fragment_groups");
				break;
			case R.id.photo:
				fragmentInit("Photos_all");
				break;
			case R.id.liked:
				fragmentInit("fragment_favorites");
				break;
			case R.id.docs:
				fragmentInit("fragment_docs");
				break;
			case R.id.settings:
				fragmentInit("fragment_settings");
				break;
			default:
				break;
		}

		drawer.closeDrawer(GravityCompat.START);
		int barColorId = colorStatusBarDay;
		if (DisplayMetrics.isNightMode())
			barColorId = colorStatusBarNight;
		setStatusBarColor(barColorId);
		return true;
	}

	//Работа с цветом строки статус
	public void setStatusBarColor(int color) {
		// Status bar coloring needs Lollipop or later, so older versions return early.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;
		Window window = getWindow();
		// The window must draw the system bar backgrounds for the status bar color to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, color));
	}

	//Нажатие на кнопку назад: закрываем меню и
	//устанваливаем цвета строки статус
	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise, if this activity is the only one in its task,
		// back opens the news feed instead of leaving the app.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			//устанваливаем цвета строки статус
			int barColorId = colorStatusBarDay;
			if (DisplayMetrics.isNightMode())
				barColorId = colorStatusBarNight;
			setStatusBarColor(barColorId);
		} else {
			if (isLastActivityAtStack()) fragmentInit("fragment_newsfeed");
			else super.onBackPressed();
		}
	}

	//Проверка, является ли активити последней в стеке
	private boolean isLastActivityAtStack() {
		boolean result;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		try {
			// Checks only the first task. For example, numActivities 1 with a top activity of this
			// class returns true.
			List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);
			if (taskList.get(0).numActivities == 1 &&
							taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()))
				return true;
			result = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			// When the task list cannot be read, the activity counts as last, so back opens the
			// news feed.
			result = true;
		}
		return result;
	}
	
}
