/*
 * Routes the app on launch: with a restored VK session it opens MainActivity, otherwise
 * LoginActivity, each in a fresh task, and then starts time correction. When online, stored parcel
 * data is cleared before MainActivity starts. setTimerOrderNew reruns the routing every 5 seconds
 * once a connection appears, showing a toast while offline. onPause cancels that timer.
 */
package com.app.vfeed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.vfeed.utils.OnlineCheck;
import com.app.vfeed.utils.ParcelToShared;
import com.app.vfeed.utils.TimeFormatter;
import com.vk.sdk.VKSdk;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
	
	private Timer timerOrderNew;
	private TimerTask timerTaskOrderNew;
	private static final String NIGHT_MODE = "nightMode";
	//Handler Toast
	Handler handlerToast = new Handler() {
		// Created on the main thread, so the toast sent from the timer thread through
		// sendEmptyMessage is shown there.
		@Override
		public void handleMessage(Message msg) {
			Toast questionToast = Toast.makeText(getApplicationContext(),
							"Нет соединения интернет",
							Toast.LENGTH_LONG);
			questionToast.show();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	//Авторизация или переход на главную страницу
	private void initUI() {
		// True when a saved VK session can be restored.
		if (VKSdk.wakeUpSession(getApplicationContext())) {
			if (OnlineCheck.isOnline()) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Online, MainActivity starts only from the callback passed to
				// ParcelToShared.clear.
				new ParcelToShared()
						.clear(() -> {
							startActivity(intent);
						});
			} else {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		//И запускаем коррекцию времени
		if (timerTaskOrderNew != null) {
			// Cancels the retry timer once routing has run, so a timer tick that called initUI
			// stops further ticks.
			timerOrderNew.cancel();
			timerTaskOrderNew.cancel();
		}
		new TimeFormatter(0L).setTimeCorrection();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (timerTaskOrderNew != null) {
			timerOrderNew.cancel();
			timerTaskOrderNew.cancel();
		}
		super.onPause();
	}
	
	// Таймер повторной проверки соединения
	public void setTimerOrderNew() {
		try {
			timerOrderNew = new Timer();
			timerTaskOrderNew = new TimerTask() {
				public void run() {
					if (OnlineCheck.isOnline()) initUI();
					else handlerToast.sendEmptyMessage(0);
				}
			};
			// The first check comes after 5 seconds and then repeats every 5 seconds. An
			// IllegalStateException from scheduling is ignored.
			timerOrderNew.schedule(timerTaskOrderNew, 5000, 5000);
		} catch (IllegalStateException ignore) {
		}
	}
	
}
