package telsavex.DemoJumpPoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Play p;

	@After
	public void stop() throws Exception {
		if (p != null) p.stop();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static boolean playing(MainActivity a) throws Exception {
		return shadowOf((MediaPlayer) field(a, "mediaPlayer")).isReallyPlaying();
	}

	static Intent started(MainActivity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void startRestoresSettingsAndPlaysMusic() throws Exception {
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
		assertEquals(14, f.count("glDrawElements"));
		assertEquals(10, f.count("glTranslatef 0.0 0.0 -7.5"));
		assertEquals(1, f.count("glDrawArrays 3 441 21"));
		assertEquals(3, f.count("glDrawArrays 6 0 361"));
		assertEquals(0, f.count("glTranslatef -7.8 11.0 0.0"));
		p.activity.settingBackgroundMusic();
		f = p.frame();
		assertEquals(16, f.count("glDrawElements"));
		assertEquals(1, f.count("glTranslatef -7.8 11.0 0.0"));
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
		Play.pass(1000);
		TextView title = wait.findViewById(R.id.dialogTitle);
		String count = title.getText().toString();
		assertTrue(count, count.startsWith("Level 1 starts in "));
		Play.pass(1000);
		assertTrue(title.getText().toString().compareTo(count) < 0);
		Play.pass(2000);
		assertFalse(wait.isShowing());
		assertFalse(p.activity.isStop);
		Play.until(() -> p.frame().count("glDrawArrays 3 441 21") == 0, 2000);
	}

	@Test
	public void shakeJumpsAndRopeHitAtBottomEndsGame() throws Exception {
		p = new Play(false);
		p.startLevel(4);
		p.shake(0, 4);
		assertEquals(1.25f, p.activity.renderer.GetJumpHeight(), 0);
		Play.pass(1000);
		assertEquals(0f, p.activity.renderer.GetJumpHeight(), 0);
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
		assertEquals(15 * 9, p.app.points);
		p.balloonRound(true);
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
		p.startLevel(4);
		p.clearLevel();
		p.balloonRound(true);
		assertTrue(((ViewGroup) p.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SwirlView);
		Play.pass(15000);
		assertEquals(1, started(p.activity).getIntExtra("type", -1));
		assertEquals(0, p.activity.renderer.jump_level);
	}

	@Test
	public void fullVersionGoesOnToPhaseTwoWithRopeAndBalloons() throws Exception {
		p = new Play(true);
		p.startLevel(9);
		p.clearLevel();
		p.balloonRound(true);
		assertTrue(((ViewGroup) p.activity.findViewById(android.R.id.content)).getChildAt(0) instanceof SwirlView);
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
}
