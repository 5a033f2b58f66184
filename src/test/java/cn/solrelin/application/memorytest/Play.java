package cn.solrelin.application.memorytest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a player does to the app in Robolectric, the phone's stand-in. */
public class Play {

	/** The phone's media: every sound is known and lasts half a second. */
	public static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Opens the start screen from the launcher's intent. */
	public static MainActivity startScreen() {
		media();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.solrelin.application.memorytest");
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Taps a start screen button and opens the test that it starts. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(int button) throws Exception {
		MainActivity main = startScreen();
		main.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread's due messages until done holds, as the count-down threads post. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Moves the clock on for the delayed messages. */
	public static void after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the menu, which shows the restart popup. */
	public static PopupWindow menu(Activity activity) {
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the menu and taps the popup's restart button; returns the popup. */
	public static PopupWindow restart(Activity activity, int button) {
		PopupWindow popup = menu(activity);
		popup.getContentView().findViewById(button).performClick();
		return popup;
	}

	/** Taps restart while the test refuses it, then closes the popup with Back. */
	public static void restartRefusedThenBack(Activity activity, int button) {
		PopupWindow popup = restart(activity, button);
		assertTrue("restart refused", popup.isShowing());
		back(activity);
		assertFalse(popup.isShowing());
		assertFalse(activity.isFinishing());
	}

	public static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
