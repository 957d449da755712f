package com.calsalia.ecloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calsalia.ecloud.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app's host under Robolectric: the stand-in servers on this machine, CommunicationService
 * created and bound as Android binds it, and each screen the app starts brought up in turn.
 */
public final class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final CommunicationService service;
	public Activity screen;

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
	}

	/** Runs the main looper for about this long, while the app's threads talk to the servers. */
	public void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Runs until the app starts a screen, and brings it up; null if none within the time. */
	public Activity next(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, intent).setup().get();
				System.out.println("screen: " + type.getSimpleName());
				return screen;
			}
			run(50);
		}
		return null;
	}

	/** The launcher's start: WelcomeActivity, then the screen it leads to. */
	public Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, WelcomeActivity.class));
		screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		System.out.println("screen: WelcomeActivity");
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
