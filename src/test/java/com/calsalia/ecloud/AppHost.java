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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calsalia.ecloud.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The app's host under Robolectric: the stand-in servers on this machine, CommunicationService
 * created and bound as Android binds it and given the intents the app starts it with, a media store
 * over the shadow external storage (MediaStoreProvider), the alarms fired as they fall due, each
 * screen the app starts brought up in turn and moved through its life as Android moves it, a finished
 * screen's result handed to the screen that asked for it, and the camera (a device that isn't here)
 * played: other apps' intents are printed and passed over.
 */
public final class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final CommunicationService service;
	public Activity screen;
	/** The screens the host brought up, the last on top and resumed, those below it stopped. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/** Each screen started for a result, with the request: who asked, its fragment target and its code. */
	private final Map<Activity, Request> requests = new HashMap<Activity, Request>();
	/** The other apps' intents the app started, in turn. */
	public final List<Intent> others = new ArrayList<Intent>();
	/** The app's starts not yet brought up, in the order started. */
	private final List<Intent> started = new ArrayList<Intent>();
	private int startId;
	private boolean serviceStopped;
	/** The host of this JVM's previous test, whose app still holds its connection. */
	private static AppHost last;

	/**
	 * Robolectric's own WallpaperManager shadow names android.app.wallpaper classes that the SDK 35
	 * android-all lacks; this one (robolectric.properties) leaves WallpaperManager to its own code
	 * (ScheduleDetailActivity asks it for the desired wallpaper height).
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
	}

	private static final class Request {
		final Activity from;
		final String who;
		final int code;

		Request(Activity from, String who, int code) {
			this.from = from;
			this.who = who;
			this.code = code;
		}
	}

	public AppHost() throws Exception {
		// The previous test's app goes offline first: else the server's kick, when this test logs in
		// as the same user, has that app start its screens (LoginDialogActivity) here.
		if (last != null) {
			Field online = CommunicationService.class.getDeclaredField("mStarted");
			online.setAccessible(true);
			online.setBoolean(last.service, false);
			Method disconnect = CommunicationService.class.getDeclaredMethod("disconnect");
			disconnect.setAccessible(true);
			disconnect.invoke(last.service);
		}
		last = this;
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
				// Robolectric records bindService's intents here too: the app binds with none of the actions it starts with
				if (started.getAction() != null && started.getComponent() != null && started.getComponent().getClassName().equals(CommunicationService.class.getName())) {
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

	/**
	 * Brings up a screen over the top one, which pauses before it shows and stops after. As Android,
	 * NEW_TASK|CLEAR_TASK ends the task's screens, and CLEAR_TOP those above the last screen of this
	 * class and that one too, unless SINGLE_TOP: then it takes the intent (onNewIntent) and resumes.
	 */
	private Activity show(Class<? extends Activity> type, Intent intent, Request request) {
		ActivityController<? extends Activity> below = top();
		int flags = intent.getFlags();
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		int from = (flags & task) == task ? 0 : screens.size();
		for (int i = 0; (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < screens.size(); i++) {
			from = screens.get(i).get().getClass() == type ? i : from;
		}
		ActivityController<? extends Activity> same = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && from < screens.size()
				&& screens.get(from).get().getClass() == type ? screens.get(from) : null;
		List<ActivityController<? extends Activity>> gone = new ArrayList<ActivityController<? extends Activity>>(
				screens.subList(same == null ? from : from + 1, screens.size()));
		for (ActivityController<? extends Activity> c : gone) {
			c.get().finish();
		}
		if (below != null) {
			below.pause();
		}
		screens.removeAll(gone);
		if (same == null) {
			screens.add(Robolectric.buildActivity(type, intent).setup());
		} else {
			(same == below ? same : same.restart()).newIntent(intent).resume();
		}
		if (below != null && below != same) {
			below.stop();
		}
		for (ActivityController<? extends Activity> c : gone) {
			end(c);
		}
		screen = top().get();
		if (request != null && same == null) {
			requests.put(screen, request);
		}
		System.out.println("screen: " + type.getSimpleName());
		return screen;
	}

	/**
	 * A finished screen pauses (if on top), the one below comes back, the screen that asked for its
	 * result gets it, the one below resumes, and the finished one stops and is destroyed.
	 */
	private void end(ActivityController<? extends Activity> c) {
		boolean onTop = c == top();
		screens.remove(c);
		ActivityController<? extends Activity> below = onTop ? top() : null;
		if (onTop) {
			c.pause();
		}
		if (below != null) {
			below.restart();
		}
		answer(requests.remove(c.get()), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		if (below != null) {
			below.resume();
			screen = below.get();
		}
		if (onTop) {
			c.stop();
		}
		c.destroy();
	}

	/** Hands a result to the screen that asked for it, if it is still there. */
	private static void answer(Request request, int result, Intent data) {
		if (request != null && !request.from.isDestroyed()) {
			shadowOf(request.from).internalCallDispatchActivityResult(request.who, request.code, result, data);
		}
	}

	/** The top screen's request for this intent's result, as Robolectric recorded it; null if started for none. */
	private Request request(Intent intent) throws Exception {
		ShadowInstrumentation instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation());
		Method find = ShadowInstrumentation.class.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
		find.setAccessible(true);
		Object asked = find.invoke(instrumentation, intent);
		Field who = asked.getClass().getDeclaredField("target");
		Field code = asked.getClass().getDeclaredField("requestCode");
		who.setAccessible(true);
		code.setAccessible(true);
		return code.getInt(asked) < 0 ? null : new Request(screen, (String) who.get(asked), code.getInt(asked));
	}

	/**
	 * Plays the camera app, a device that isn't here: a shot (a clip) is written where the app asked,
	 * or handed back where it asked nowhere, and a crop is the picture scaled to the size asked; the
	 * screen that asked goes under while it works and gets RESULT_OK (RESULT_CANCELED from next where
	 * it can't write where the app asked).
	 */
	private void camera(Intent intent, Request request) throws Exception {
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && out == null) {
			data.putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			OutputStream shot = app.getContentResolver().openOutputStream(out);
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", shot);
			shot.close();
		} else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
			if (out == null) {
				File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/VID_" + System.currentTimeMillis() + ".mp4");
				clip.getParentFile().mkdirs();
				clip.createNewFile();
				out = MediaStore.scanFile(app.getContentResolver(), clip);
				data.setData(out);
			}
			OutputStream clip = app.getContentResolver().openOutputStream(out);
			clip.write("a short clip".getBytes("UTF-8"));
			clip.close();
		} else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
			Bitmap picture = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(intent.getData()));
			data.putExtra("data", Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", picture.getWidth()),
					intent.getIntExtra("outputY", picture.getHeight()), true));
		} else {
			return;
		}
		give(request, Activity.RESULT_OK, data);
	}

	/** The screen that asked goes under while the other app works, and gets its answer. */
	private void give(Request request, int result, Intent data) {
		if (request != null) {
			top().pause().stop().restart();
			answer(request, result, data);
			top().resume();
		}
	}

	/**
	 * Runs until the app starts one of its screens, and brings it up; null if none within the time (of
	 * the wall clock: a slow machine's threads get it whole). The camera's intents are played on the
	 * way, any other app's are printed and passed over. Several starts come up in the order started
	 * (Robolectric hands back the last first).
	 */
	public Activity next(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			int at = started.size();
			for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
				started.add(at, i);
			}
			Intent intent = started.isEmpty() ? null : started.remove(0);
			ResolveInfo own = intent == null ? null : app.getPackageManager().resolveActivity(intent, 0);
			if (own != null && own.activityInfo.packageName.equals(app.getPackageName())) {
				return show(Class.forName(own.activityInfo.name).asSubclass(Activity.class), intent, request(intent));
			} else if (intent != null) {
				System.out.println("other app: " + intent.toUri(0));
				others.add(intent);
				Request request = request(intent);
				try {
					camera(intent, request);
				} catch (FileNotFoundException unwritable) {
					// the camera can't write where the app asked (its folder missing)
					give(request, Activity.RESULT_CANCELED, null);
				}
			}
			run(50);
		}
		return null;
	}

	/** The launcher's start: WelcomeActivity, then the screen it leads to. */
	public Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, WelcomeActivity.class));
		show(WelcomeActivity.class, launcher, null);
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
