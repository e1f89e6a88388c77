package telsavex.DemoJumpPoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the phone: starts the launcher MainActivity under Robolectric with what a phone
 * gives it (known media, an accelerometer, a 720x1280 GL surface through FakeGL) and taps it.
 * Its one test is the README's start command; the game's tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static final int WIDTH = 720, HEIGHT = 1280;

	/** Launches MainActivity and returns once its loading dialog shows. */
	public static MainActivity launch() {
		// Every media source reports 1000 ms and prepares at once, unlike a phone, which reads the
		// real length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Waits for the loading thread, then plays the GL host's part once: the scene is drawn. */
	public static FakeGL loaded(MainActivity activity) throws Exception {
		BaseApplication app = (BaseApplication) activity.getApplication();
		java.lang.reflect.Field rope = OpenGLRenderer.class.getDeclaredField("rope");
		rope.setAccessible(true);
		for (int i = 0; i < 600 && (rope.get(activity.renderer) == null || app.isWaiting()); i++) {
			Thread.sleep(20);
			idle();
		}
		FakeGL gl = new FakeGL();
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
		activity.renderer.onDrawFrame(gl.gl);
		return gl;
	}

	/** Runs what is due on the main thread now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger lifted at the screen's centre; returns the popup shown, if any. */
	public static PopupWindow tap(MainActivity activity) {
		long now = SystemClock.uptimeMillis();
		// Only the lift is sent; a real touch delivers ACTION_DOWN first.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, WIDTH / 2, HEIGHT / 2, 0));
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		Dialog loading = ShadowDialog.getLatestDialog();
		System.out.println("Loading dialog: " + ((TextView) loading.findViewById(R.id.dialogTitle)).getText());
		loaded(activity);
		ViewGroup menu = (ViewGroup) tap(activity).getContentView();
		for (int i = 0; i < menu.getChildCount(); i++)
			System.out.println("Menu button: " + ((TextView) menu.getChildAt(i)).getText());
	}
}
