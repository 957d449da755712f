package com.calsalia.ecloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.calsalia.ecloud.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app's host under Robolectric: the stand-in servers on this machine, CommunicationService
 * created and bound as Android binds it and given the intents the app starts it with, a media store
 * over the shadow external storage (MediaStoreProvider), the alarms fired as they fall due, and each
 * screen the app starts brought up in turn and moved through its life as Android moves it.
 */
public final class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final CommunicationService service;
	public Activity screen;
	/** The screens the host brought up, the last on top and resumed, those below it stopped. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private int startId;
	private boolean serviceStopped;

	/**
	 * Robolectric's own WallpaperManager shadow names android.app.wallpaper classes that the SDK 35
	 * android-all lacks; this one (robolectric.properties) leaves WallpaperManager to its own code
	 * (ScheduleDetailActivity asks it for the desired wallpaper height).
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
	}

	public AppHost() throws Exception {
		try {
			new StubServer(9002, 9003, new int[] { 10690, 8080, 8090 }, new File("stubs/stubserver/org.txt"), "127.0.0.1");
		} catch (BindException alreadyServing) {
			// started by an earlier test of this JVM
		}
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		service = Robolectric.setupService(CommunicationService.class);
		Intent bind = new Intent(app, CommunicationService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Android, unlike Robolectric by default, reports no disconnection on unbindService.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/**
	 * Runs the main looper for about this long, while the app's threads talk to the servers; hands
	 * the service its start intents, fires due alarms and ends the finished screens.
	 */
	public void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (started.getComponent() != null && started.getComponent().getClassName().equals(CommunicationService.class.getName())) {
					service.onStartCommand(started, 0, ++startId);
				}
			}
			serviceStopped |= shadowOf(service).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null;
			// Android ends a stopped service once nothing binds it (ECloudApp binds it for good).
			if (serviceStopped && shadowOf(app).getBoundServiceConnections().isEmpty()) {
				serviceStopped = false;
				service.onDestroy();
			}
			// the app sets its alarms (keep-alive, schedule reminders) on the wall clock
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (alarm.triggerAtTime <= System.currentTimeMillis()) {
					alarms.fireAlarm(alarm);
				}
			}
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				if (c.get().isFinishing()) {
					end(c);
				}
			}
			Thread.sleep(10);
		}
	}

	/** The top screen. */
	private ActivityController<? extends Activity> top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	/** Brings up a screen over the top one, which pauses before it shows and stops after. */
	private Activity show(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> below = top();
		if (below != null) {
			below.pause();
		}
		screens.add(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			below.stop();
		}
		screen = top().get();
		System.out.println("screen: " + type.getSimpleName());
		return screen;
	}

	/** A finished screen pauses (if on top), the one below resumes, and it stops and is destroyed. */
	private void end(ActivityController<? extends Activity> c) {
		boolean onTop = c == top();
		screens.remove(c);
		if (onTop) {
			c.pause();
			if (top() != null) {
				top().restart().resume();
				screen = top().get();
			}
			c.stop();
		}
		c.destroy();
	}

	/** Runs until the app starts a screen, and brings it up; null if none within the time (of the wall clock: a slow machine's threads get it whole). */
	public Activity next(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			}
			run(50);
		}
		return null;
	}

	/** The launcher's start: WelcomeActivity, then the screen it leads to. */
	public Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, WelcomeActivity.class));
		show(WelcomeActivity.class, launcher);
		return next(10000);
	}

	/** Types the name and password into the log-in screen, taps 登录, and brings up the next screen. */
	public Activity logIn(String name, String password) throws Exception {
		EditText nameEdit = (EditText) screen.findViewById(R.id.username_edit);
		EditText passwordEdit = (EditText) screen.findViewById(R.id.password_edit);
		nameEdit.setText(name);
		passwordEdit.setText(password);
		passwordEdit.requestFocus();
		shadowOf(screen).setCurrentFocus(passwordEdit);
		screen.findViewById(R.id.signin_button).performClick();
		return next(40000);
	}
}
