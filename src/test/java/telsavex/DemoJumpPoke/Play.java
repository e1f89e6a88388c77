package telsavex.DemoJumpPoke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/** What a player does with the phone, shared by the game's tests. */
class Play {
	MainActivity activity;
	BaseApplication app;
	FakeGL gl;

	/** Starts the game; full seeds the shared provider with the maker's games first. */
	Play(boolean full) throws Exception {
		// Three provider rows, demo_used among them, launch the full version; fewer rows leave the
		// demo.
		if (full) {
			provide("demo_used", "0");
			provide("OtherGame", "500");
			provide("ThirdGame", "300");
		}
		activity = Phone.launch();
		app = (BaseApplication) activity.getApplication();
		gl = Phone.loaded(activity);
	}

	/** Stops the rope's timer thread, which would otherwise tick on into the next test. */
	void stop() throws Exception {
		java.util.Timer timer = (java.util.Timer) GameTest.field(activity, "URopeTimer");
		// The timer is null when no round has started.
		if (timer != null) timer.cancel();
	}

	static void provide(String name, String score) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("name_tw", name);
		row.put("name_cn", name);
		row.put("score", score);
		RuntimeEnvironment.getApplication().getContentResolver().insert(AppsProvider.CONTENT_URI, row);
	}

	/** Opens the menu and presses one of its buttons. */
	void menu(int button) {
		PopupWindow popup = Phone.tap(activity);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		Phone.idle();
	}

	/** Lets fake time pass on the main thread. */
	static void pass(long ms) {
		// Runs the main-looper tasks that fall due within ms of fake time. The rope timer thread
		// does not advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets real time pass (the rope's timer thread) until cond holds. */
	static void until(BooleanSupplier cond, long ms) throws InterruptedException {
		// Polls every 5 ms of real time and idles the main looper on each pass so work posted from
		// the timer thread runs. Fails with "timed out" after ms.
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Phone.idle();
		}
	}

	/** Presses Start from the given level and waits out the countdown. */
	void startLevel(int level) {
		// failedlevel picks the level that Start resumes from.
		app.failedlevel = level;
		menu(R.id.pop_start);
		// 4 s covers the countdown dialog.
		pass(4000);
	}

	/** Plays the rope level: one small jump keeps the roach over the rope while no fake time passes. */
	void clearLevel() throws InterruptedException {
		shake(0, 4);
		// The level counts as cleared once the balloon round has begun.
		until(() -> activity.renderer.getPokeBallStatus(), 30000);
	}

	/** One accelerometer reading at rest, then one of the given tilt and lift. */
	void shake(float x, float y) {
		sensor(0, 0);
		sensor(x, y);
	}

	void sensor(float x, float y) {
		SensorManager sm = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
			.setValues(new float[] { x, y, 0 }).setTimestamp(System.nanoTime()).build());
		Phone.idle();
	}

	/** Draws one frame and returns its GL calls. */
	FakeGL frame() {
		FakeGL frame = new FakeGL();
		activity.renderer.onDrawFrame(frame.gl);
		return frame;
	}

	/** The balloon in a frame: {side, height}, side 1 at x 2.85 and -1 at x -2.85; null when none. */
	float[] balloon() {
		// "glTranslatef " is 13 characters, so charAt(13) is the sign of x and field 2 is the
		// height: "glTranslatef -2.85 14.0 …" gives {-1, 14.0}.
		for (String call : frame().calls)
			if (call.startsWith("glTranslatef 2.85 ") || call.startsWith("glTranslatef -2.85 "))
				return new float[] { call.charAt(13) == '-' ? -1 : 1, Float.parseFloat(call.split(" ")[2]) };
		return null;
	}

	/**
	 * Plays a balloon round to its end, jumping with the hand on the balloon's side (hit) or the
	 * other, when the balloon will be in reach at the jump's peak three ticks later (it moves
	 * half a unit a tick between 11.5 and 15.5 and turns at the ends).
	 */
	void balloonRound(boolean hit) {
		float last = 0;
		// At most 1200 ticks of 100 ms, which is 120 s of fake time.
		for (int t = 0; t < 1200 && activity.renderer.getPokeBallStatus(); t++) {
			pass(100);
			float[] b = balloon();
			// Needs an earlier sighting to know the step, and jumps only from the ground.
			if (b != null && last != 0 && activity.renderer.GetJumpHeight() == 0) {
				float inc = b[1] - 13.5f, step = b[1] - last;
				// Walks three ticks ahead, turning at 13.5 ± 2. At 12.0 falling by 0.5: -1.5 to
				// -2.0, turn, -1.5, then -1.0, which is within 0.5, so it jumps.
				for (int i = 0; i < 3 && step != 0; i++) {
					if ((step < 0 && inc <= -2) || (step > 0 && inc >= 2)) step = -step;
					inc += step;
				}
				// A balloon that is not moving is jumped at when it is at 14 or lower.
				if (step == 0 ? b[1] <= 14 : inc <= 0.5f)
					shake(hit ? -3 * b[0] : 3 * b[0], 6);
			}
			last = b == null ? 0 : b[1];
		}
	}
}
