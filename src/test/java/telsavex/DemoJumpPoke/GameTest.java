/*
 * Drives the game under Robolectric through Play, which launches MainActivity, presses menu
 * buttons, feeds accelerometer readings and draws frames into a FakeGL that records each GL call
 * as a string. Main-thread work advances on fake time with Play.pass. Rope ticks run on a real
 * Timer thread, so tests wait for them by polling with Play.until. Private state such as
 * mediaPlayer, mShakeDetector or press_size is read by reflection through field, and started
 * intents are taken from the activity's shadow queue.
 */
package telsavex.DemoJumpPoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Each test sets this, and the After method cancels its rope timer; a test that replaces it
	 * must stop the earlier Play itself, as the phase-two test does.
	 */
	private Play p;

	@After
	public void stop() throws Exception {
		if (p != null) p.stop();
	}

	/**
	 * getDeclaredField searches only the object's own class, not its superclasses, so the field
	 * must be declared there; a wrong name throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean playing(MainActivity a) throws Exception {
		return shadowOf((MediaPlayer) field(a, "mediaPlayer")).isReallyPlaying();
	}

	static Intent started(MainActivity a) {
		// Each call removes the intent it returns, so the next call sees the following start, or
		// null once none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void startRestoresSettingsAndPlaysMusic() throws Exception {
		// Preferences are written before launch so that startup reads them; the colour is stored
		// as 0x102030 and is expected back fully opaque as 0xFF102030.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
			.edit().putInt("Total Points", 40).putInt("torture sound", 2).putInt("reward background", 0x102030)
			.putInt("Starting", 1).commit();
		p = new Play(false);
		assertFalse(p.app.isWaiting());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(playing(p.activity));
		assertEquals(40, p.app.points);
		assertEquals(2, p.app.sd_select);
		assertEquals(0xFF102030, p.app.bgcolor);
		assertTrue(p.app.fromstart);
	}

	@Test
	public void sceneDrawsParkRoachRopeAndMuteSign() throws Exception {
		p = new Play(false);
		FakeGL f = p.frame();
		// FakeGL strings are matched exactly: the idle scene is expected to issue 14 element draws
		// and 10 translations to depth -7.5.
		assertEquals(14, f.count("glDrawElements"));
		assertEquals(10, f.count("glTranslatef 0.0 0.0 -7.5"));
		assertEquals(1, f.count("glDrawArrays 3 441 21"));
		assertEquals(3, f.count("glDrawArrays 6 0 361"));
		assertEquals(0, f.count("glTranslatef -7.8 11.0 0.0"));
		// Toggling the music adds two element draws and one translation to (-7.8, 11, 0); that
		// translation is absent from the idle frame.
		p.activity.settingBackgroundMusic();
		f = p.frame();
		assertEquals(16, f.count("glDrawElements"));
		assertEquals(1, f.count("glTranslatef -7.8 11.0 0.0"));
		FlatPlane sky = new FlatPlane(f.gl, p.activity, 2, 2, 10, 10, 2, 0, 0, R.drawable.park1);
		sky.drawFlatPlane(f.gl, new float[3], new float[] { 1, 1, 1 }, null, "Player", Phone.WIDTH);
		assertEquals(1, f.count("glDeleteTextures"));
	}

	@Test
	public void tapOpensMenuAndAboutMailsContact() throws Exception {
		p = new Play(false);
		p.menu(R.id.pop_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.contact).performClick();
		Intent chooser = started(p.activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void muteButtonStopsAndRestartsMusic() throws Exception {
		p = new Play(false);
		p.menu(R.id.pop_mute);
		assertTrue(p.activity.isMute);
		assertFalse(playing(p.activity));
		p.menu(R.id.pop_mute);
		assertTrue(playing(p.activity));
	}

	@Test
	public void startShowsPhaseCountsDownAndTurnsRope() throws Exception {
		p = new Play(false);
		p.menu(R.id.pop_start);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("Phase 1", ((TextView) wait.findViewById(R.id.viewmessage)).getText().toString());
		// Fake time drives the countdown. After one second the title reads "Level 1 starts in …",
		// and one second later its text sorts lower, as a text ending in 2 sorts below one ending
		// in 3.
		Play.pass(1000);
		TextView title = wait.findViewById(R.id.dialogTitle);
		String count = title.getText().toString();
		assertTrue(count, count.startsWith("Level 1 starts in "));
		Play.pass(1000);
		assertTrue(title.getText().toString().compareTo(count) < 0);
		Play.pass(2000);
		assertFalse(wait.isShowing());
		assertFalse(p.activity.isStop);
		// The rope moves on the real timer thread, so real time is polled until the call seen once
		// in the idle scene no longer appears.
		Play.until(() -> p.frame().count("glDrawArrays 3 441 21") == 0, 2000);
	}

	@Test
	public void shakeJumpsAndRopeHitAtBottomEndsGame() throws Exception {
		p = new Play(false);
		// failedlevel 4 makes Start begin at that level; a lift of 4 with no tilt gives a jump of
		// 1.25 that lands within one second of fake time.
		p.startLevel(4);
		p.shake(0, 4);
		assertEquals(1.25f, p.activity.renderer.GetJumpHeight(), 0);
		Play.pass(1000);
		assertEquals(0f, p.activity.renderer.GetJumpHeight(), 0);
		// Once the roach is back on the ground, the rope's next hit stops the game, opens
		// GameOverActivity with type 0 and leaves failedlevel at 4.
		Play.until(() -> p.activity.isStop, 5000);
		Intent over = started(p.activity);
		assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
		assertEquals(0, over.getIntExtra("type", -1));
		assertEquals(4, p.app.failedlevel);
	}

	@Test
	public void clearedLevelAddsPointsAndBalloonsDecideTheNext() throws Exception {
		p = new Play(true);
		assertFalse(p.app.bDemo);
		p.startLevel(8);
		p.clearLevel();
		// Points start at zero, so clearing from level 8 is expected to add exactly 15 × 9 = 135
		// before the balloon round adds more.
		assertEquals(15 * 9, p.app.points);
		p.balloonRound(true);
		assertTrue(shadowOf(p.activity.sounds).wasResourcePlayed(R.raw.ball_explosion));
		assertEquals(9, p.activity.renderer.jump_level);
		assertTrue(p.app.points > 15 * 9);
		assertTrue(p.app.isWaiting());
		Play.pass(4000);
		assertFalse(p.activity.isStop);
	}

	@Test
	public void balloonsMissedWithTheWrongHandEndTheGame() throws Exception {
		p = new Play(true);
		p.startLevel(8);
		p.clearLevel();
		p.balloonRound(false);
		assertEquals(0, started(p.activity).getIntExtra("type", -1));
		assertEquals(8, p.app.failedlevel);
	}

	@Test
	public void demoEndsAfterLevelFiveWithSwirlThenTarget() throws Exception {
		p = new Play(false);
		// In the demo, level 4 leads after the balloons to the swirl view; 15 seconds later the
		// end screen opens with type 1 and jump_level is back at 0.
		p.startLevel(4);
		p.clearLevel();
		p.balloonRound(true);
		assertTrue(content(p.activity) instanceof SwirlView);
		Play.pass(15000);
		assertEquals(1, started(p.activity).getIntExtra("type", -1));
		assertEquals(0, p.activity.renderer.jump_level);
	}

	@Test
	public void fullVersionGoesOnToPhaseTwoWithRopeAndBalloons() throws Exception {
		// The full version goes on from level 9 through the swirl to phase 2 after 30 seconds.
		// Four more seconds start a ball round, and with no jumps the timer thread ends it as a
		// failure with the ball gone.
		p = new Play(true);
		p.startLevel(9);
		p.clearLevel();
		p.balloonRound(true);
		assertTrue(content(p.activity) instanceof SwirlView);
		Play.pass(30000);
		assertEquals(2, p.activity.phase_num);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("Phase 2", ((TextView) wait.findViewById(R.id.viewmessage)).getText().toString());
		Play.pass(4000);
		assertTrue(p.activity.renderer.getPokeBallStatus());
		Play.until(() -> p.activity.isStop, 6000);
		assertEquals(0, started(p.activity).getIntExtra("type", -1));
		assertFalse(p.activity.renderer.getPokeBallStatus());
	}

	static android.view.View content(MainActivity a) {
		// The first child of the content frame is the view the activity last set as content: the
		// GL surface or a reward screen.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void touch(android.view.View v, int action, float x, float y) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void rewardScreensPlayTheChosenSoundForTheirTime() throws Exception {
		p = new Play(false);
		// Sound choice 1 is expected to play femalesigh on each reward type once it is pressed;
		// type 2 reacts to a move, the others to a second down.
		p.app.sd_select = 1;
		for (int type = 0; type < 3; type++) {
			p.app.bSingleDisplayed = true;
			p.activity.playRewards(type, 10);
			android.view.View reward = content(p.activity);
			assertFalse(reward instanceof GLSurfaceView);
			touch(reward, MotionEvent.ACTION_DOWN, 360, 640);
			touch(reward, type == 2 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, 360, 700);
			SoundPool sounds = (SoundPool) field(reward, "sounds");
			Play.until(() -> shadowOf(sounds).wasResourcePlayed(R.raw.femalesigh), 2000);
			touch(reward, MotionEvent.ACTION_UP, 360, 640);
			Play.pass(type == 0 ? 30000 : 10000);
			assertTrue(content(p.activity) instanceof GLSurfaceView);
			assertFalse(p.app.bSingleDisplayed);
		}
	}

	static float pressed(android.view.View reward) {
		// Reflection errors become an AssertionError so that the call fits inside a
		// BooleanSupplier, which cannot throw checked exceptions.
		try {
			return (Float) field(reward, "press_size");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static MotionEvent press(int action, float y, float size) {
		return MotionEvent.obtain(0, 0, action, 360, y, 1, size, 0, 1, 1, 0, 0);
	}

	@Test
	public void rewardScreensFollowThePressAndDoWithoutAMissingPicture() throws Exception {
		p = new Play(false);
		p.app.reward_file = new java.io.File(p.activity.getCacheDir(), "gone.png").getPath();
		for (int type = 0; type < 3; type++) {
			p.app.bSingleDisplayed = true;
			p.activity.playRewards(type, 10);
			android.view.View reward = content(p.activity);
			MotionEvent down = press(MotionEvent.ACTION_DOWN, 640, 0.2f);
			reward.onTouchEvent(down);
			// Recycling returns the event to the pool, and the next obtain may hand back that same
			// object with size 0.9. The later check for 0.2 therefore expects the view to hold its
			// own copy of the down event.
			down.recycle();
			press(MotionEvent.ACTION_DOWN, 0, 0.9f);
			if (type < 2) {
				assertEquals(0.2f, ((MotionEvent) field(reward, "motion_event")).getSize(), 0.01f);
				reward.onTouchEvent(press(MotionEvent.ACTION_MOVE, 650, 0.5f));
				// press_size is polled in real time until it matches the moved event's 0.5; a
				// release is then expected to clear timer1.
				Play.until(() -> pressed(reward) == 0.5f, 2000);
				touch(reward, MotionEvent.ACTION_UP, 0, 0);
				assertEquals(null, field(reward, "timer1"));
			}
			Play.pass(30000);
			assertTrue(content(p.activity) instanceof GLSurfaceView);
		}
		p.app.bSingleDisplayed = true;
		p.activity.playRewards(0, 10);
		((SwirlView) content(p.activity)).finishSwirlViewAndGoToNextMixedStage();
		Play.pass(30000);
		assertTrue(p.app.bSingleDisplayed);
	}

	@Test
	public void leavingByHomeStopsTheMusicAndGivesTheVolumeBack() throws Exception {
		android.media.AudioManager audio = (android.media.AudioManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 3. Launch is expected to set it to half the maximum, 7 if the
		// maximum is 15, and leaving or destroying the activity restores 3.
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 3, 0);
		p = new Play(false);
		int half = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC) >> 1;
		assertEquals(half, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		p.activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertFalse(playing(p.activity));
		assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnRestart(p.activity);
		assertTrue(playing(p.activity));
		assertEquals(half, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(p.activity);
		assertEquals(null, field(p.activity, "mediaPlayer"));
		assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
	}

	@Test
	public void gameOverScreenShowsScoreAndClosesItself() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.points = 75;
		Intent intent = new Intent(app, GameOverActivity.class).putExtra("Screen Height", 1280)
			.putExtra("Screen Width", 720).putExtra("type", 0);
		GameOverActivity over = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
		assertEquals("Game Over", ((TextView) over.findViewById(R.id.gameover_text)).getText().toString());
		assertEquals("Score: 75", ((TextView) over.findViewById(R.id.score_text)).getText().toString());
		Play.until(over::isFinishing, 6000);
	}

	@Test
	public void startInTheMenuStopsARunningGame() throws Exception {
		p = new Play(false);
		p.startLevel(0);
		assertFalse(p.activity.isStop);
		p.menu(R.id.pop_start);
		assertTrue(p.activity.isStop);
		assertEquals(0, started(p.activity).getIntExtra("type", -1));
	}

	@Test
	public void backTwiceSavesAndTheNextStartRestores() throws Exception {
		p = new Play(false);
		p.app.points = 123;
		p.menu(R.id.pop_mute);
		// The first back press only shows a toast. After 2.1 seconds the next press counts as a
		// first press again, and only the one after it finishes.
		p.activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		Play.pass(2100);
		p.activity.onBackPressed();
		assertFalse(p.activity.isFinishing());
		p.activity.onBackPressed();
		assertTrue(p.activity.isFinishing());
		// Points are cleared in memory before relaunch, so 123 and the mute state can only come
		// back from what the exit saved.
		p.app.points = 0;
		p = new Play(false);
		assertTrue(p.activity.isMute);
		assertEquals(123, p.app.points);
	}

	@Test
	public void ropeHitsAtTopAndBottomAndCountsOneJumpATurn() throws Exception {
		p = new Play(false);
		// n holds the rope steps of one turn for levels 0 to 9. t runs from n to 4n − 1, three
		// whole turns, and a hit must fall on step n / 2 of a turn: for level 0 with n = 40, at t
		// 60, 100 and 140.
		CurveRope rope = new CurveRope(new CurveRope.Vector3Pt(8, 6, -7.5f), new CurveRope.Vector3Pt(-8, 6, -7.5f), 22);
		int[] n = { 40, 36, 30, 24, 20, 18, 15, 12, 10, 9 };
		for (int level = 0; level < 10; level++) {
			int turns = 0, hits = 0;
			for (int t = n[level]; t < 4 * n[level]; t++) {
				p.activity.isStop = false;
				turns = rope.phaseDetermineRopeSpeedPosition(level, t, turns, 1)[1];
				if (p.activity.isStop) {
					hits++;
					assertEquals(n[level] / 2, t % n[level]);
				}
			}
			assertEquals(3, turns);
			assertEquals(3, hits);
		}
		p.activity.isStop = false;
		// At step 0 of a turn (80 % 40), a roach lifted by RoachJump(4, 2, true) is also hit, and
		// its jump height drops to 0.
		p.activity.renderer.RoachJump(4, 2, true);
		rope.phaseDetermineRopeSpeedPosition(0, 80, 0, 1);
		assertTrue(p.activity.isStop);
		assertEquals(0f, p.activity.renderer.GetJumpHeight(), 0);
	}

	/** Rope ticks of level 5 (20 steps a turn, counted at step 11) until the roach, kept in the air, clears it. */
	static int turnsToClear(Play p) {
		OpenGLRenderer r = p.activity.renderer;
		r.jump_level = 4;
		p.activity.isStop = false;
		r.RoachJump(1, 2, false);
		int t = 11;
		while (r.jump_level == 4) r.phase1PlayInvaildate(++t);
		// Ticks start at step 11, where a turn is counted, and a turn is 20 ticks. Leaving level 4
		// at t 151 gives (151 − 11) / 20 = 7 turns.
		return (t - 11) / 20;
	}

	@Test
	public void demoAndFullVersionHaveTheirOwnLevelGoals() throws Exception {
		p = new Play(false);
		assertEquals(7, turnsToClear(p));
		p = new Play(true);
		assertEquals(5, turnsToClear(p));
	}

	@Test
	public void shakeStrengthSetsJumpHeightAndTiltTheHand() throws Exception {
		p = new Play(false);
		p.startLevel(0);
		Object shake = field(p.activity, "mShakeDetector");
		// A lift of 3 gives no jump, 4 gives 2.5 and 6 gives 5. A tilt of -3 gives jumpdir -1 with
		// lift 4 but 0 with lift 6, so the direction depends on both readings.
		p.shake(-3, 3);
		assertEquals(0f, p.activity.renderer.GetJumpHeight(), 0);
		p.shake(-3, 4);
		Play.pass(150);
		assertEquals(2.5f, p.activity.renderer.GetJumpHeight(), 0);
		assertEquals(-1, field(shake, "jumpdir"));
		Play.pass(600);
		p.shake(-3, 6);
		Play.pass(270);
		assertEquals(5f, p.activity.renderer.GetJumpHeight(), 0);
		assertEquals(0, field(shake, "jumpdir"));
		Play.pass(600);
		p.shake(3, 6);
		assertEquals(1, field(shake, "jumpdir"));
		Play.pass(800);
		p.shake(0.5f, 6);
		assertEquals(-1, field(shake, "jumpdir"));
	}

	@Test
	public void everyShippedMeshParsesIntoTwelveTriangles() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Each raw resource ending in _obj is parsed with one material and one texture and drawn
		// once; 36 indices make 12 triangles of three.
		for (Field raw : R.raw.class.getFields()) {
			if (!raw.getName().endsWith("_obj")) continue;
			OBJToolkit.Mesh mesh = new OBJToolkit().loadOBJ(c, null, raw.getInt(null), R.raw.bench_mtl);
			FakeGL gl = new FakeGL();
			mesh.MeshInitSetting(gl.gl, c, null, R.drawable.roach_limbs);
			mesh.draw(gl.gl, new float[3], new float[] { 1, 1, 1 }, 0, 0, null);
			assertEquals(raw.getName(), 1, gl.count("glDrawElements 4 36 5123"));
		}
	}

	@Test
	public void phaseTwoRewardsEveryTenthLevelAndEndsAtHundred() throws Exception {
		p = new Play(true);
		// Phase 2 is entered directly. Finishing level 9 with the ball is expected to show
		// ExpandView, while level 99 shows SlapView, after which 50 seconds end the game with type
		// 1 and phase 1 restored.
		p.activity.phase_num = 2;
		p.activity.renderer.jump_level = 9;
		p.activity.renderer.PokingBall(1);
		p.balloonRound(true);
		assertTrue(content(p.activity) instanceof ExpandView);
		p.stop();
		p = new Play(true);
		p.activity.phase_num = 2;
		p.activity.renderer.jump_level = 99;
		p.activity.renderer.PokingBall(10);
		p.balloonRound(true);
		assertTrue(content(p.activity) instanceof SlapView);
		Play.pass(50000);
		assertEquals(1, started(p.activity).getIntExtra("type", -1));
		assertEquals(1, p.activity.phase_num);
	}
}
