/*
 * Tests the settings, single play, score-source list and AppsProvider on top of a game launched by
 * Play. The screens are not started by the system: each is built with Robolectric from the intent
 * the previous screen started, and results are fed back through the shadow's receiveResult.
 * Pictures answers media queries so that a picked URI resolves to a path the test chooses. rows
 * reads the provider back as name-to-score pairs to check what was deducted. Tests that need the
 * full version use Play(true), which seeds three provider rows first.
 */
package telsavex.DemoJumpPoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Cancelled after each test so that the launched game's rope timer does not run on into the
	 * next one.
	 */
	private Play p;

	@After
	public void stop() throws Exception {
		if (p != null) p.stop();
	}

	/** Stand-in for the phone's media store: every picked picture lies at path. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance. Tests set it before each
		 * result is delivered, and null yields an empty cursor, that is, a picked item with no
		 * file.
		 */
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
			MatrixCursor m = new MatrixCursor(new String[] { "_data" });
			if (path != null) m.addRow(new Object[] { path });
			return m;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static Map<String, String> rows() {
		Map<String, String> rows = new HashMap<String, String>();
		// A later row with the same name overwrites the earlier one in the map.
		try (Cursor c = resolver().query(AppsProvider.CONTENT_URI, null, null, null, null)) {
			while (c.moveToNext()) rows.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("score")));
		}
		return rows;
	}

	static void down(View v) {
		// Only a down event at (1, 1) is sent, with no up; the controls pressed this way are
		// expected to act on it alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the settings from the menu as the player does. */
	ScoreSettingsActivity settings() {
		p.menu(R.id.pop_set);
		// Building from the intent the menu started gives the settings screen the same extras as a
		// real launch.
		Intent intent = shadowOf(p.activity).getNextStartedActivity();
		return Robolectric.buildActivity(ScoreSettingsActivity.class, intent).setup().get();
	}

	/** Opens single play from the full version's settings. */
	SinglePlayActivity singlePlay() {
		ScoreSettingsActivity s = settings();
		down(s.findViewById(R.id.single));
		// Touching single is expected to finish the settings screen before single play opens.
		assertTrue(s.isFinishing());
		Intent intent = shadowOf(s).getNextStartedActivity();
		return Robolectric.buildActivity(SinglePlayActivity.class, intent).setup().get();
	}

	@Test
	public void demoSettingsShowScoreMuteStartAndSound() throws Exception {
		p = new Play(false);
		p.app.points = 88;
		p.menu(R.id.pop_mute);
		ScoreSettingsActivity s = settings();
		assertEquals("Score: 88", text(s, R.id.score));
		// The mute box mirrors the mute set from the menu, and unchecking it unmutes the running
		// game.
		CheckBox mute = s.findViewById(R.id.mutemainbg);
		assertTrue(mute.isChecked());
		mute.performClick();
		assertFalse(p.activity.isMute);
		CheckBox start = s.findViewById(R.id.startset);
		assertTrue(start.isChecked());
		start.performClick();
		assertTrue(p.app.fromstart);
		// The sound list offers four choices, and item 2 becomes sd_select 2; the demo hides the
		// single play button.
		s.findViewById(R.id.soundspinnner).performClick();
		AlertDialog sounds = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, sounds.getListView().getAdapter().getCount());
		shadowOf(sounds).clickOnItem(2);
		assertEquals(2, p.app.sd_select);
		assertEquals(View.GONE, s.findViewById(R.id.single).getVisibility());
	}

	@Test
	public void seekBarsSetOneColourChannelEach() throws Exception {
		p = new Play(false);
		ScoreSettingsActivity s = settings();
		((SeekBar) s.findViewById(R.id.seek_red)).setProgress(0x12);
		((SeekBar) s.findViewById(R.id.seek_green)).setProgress(0x34);
		((SeekBar) s.findViewById(R.id.seek_blue)).setProgress(0x56);
		((SeekBar) s.findViewById(R.id.seek_red)).setProgress(0xAB);
		assertEquals(0xFFAB3456, p.app.bgcolor);
		assertEquals(0xFFAB3456, ((ColorDrawable) s.findViewById(R.id.rewardbgcolor).getBackground()).getColor());
	}

	@Test
	public void fullSettingsPickAPictureResetItAndOpenSinglePlay() throws Exception {
		p = new Play(true);
		Robolectric.setupContentProvider(Pictures.class, "media");
		File png = new File(p.activity.getCacheDir(), "mine.png");
		new FileOutputStream(png).close();
		ScoreSettingsActivity s = settings();
		s.findViewById(R.id.rewardbgcolor).performClick();
		// The same pick request is answered several times; the first answer resolves to an
		// existing png and becomes reward_file.
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Pictures.path = png.getPath();
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(png.getPath(), p.app.reward_file);
		// A path that is not a picture is refused with a warning and leaves the previous
		// reward_file in place.
		Pictures.path = "/sdcard/song.mp3";
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("Not the Right Type", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(png.getPath(), p.app.reward_file);
		ImageView image = s.findViewById(R.id.rewardimg);
		// Two quick clicks on the preview clear reward_file. A single click opens a chooser to
		// pick again once 500 ms have passed.
		image.performClick();
		image.performClick();
		Play.pass(500);
		assertEquals("", p.app.reward_file);
		image.performClick();
		Play.pass(500);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivityForResult().intent.getAction());
		assertEquals(View.VISIBLE, s.findViewById(R.id.single).getVisibility());
		down(s.findViewById(R.id.single));
		assertEquals(SinglePlayActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void picturesPickedAsDocumentsOrWithoutAFile() throws Exception {
		p = new Play(true);
		Robolectric.setupContentProvider(Pictures.class, "media");
		ScoreSettingsActivity s = settings();
		s.findViewById(R.id.rewardbgcolor).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		File jpeg = new File(p.activity.getCacheDir(), "mine.jpg");
		new FileOutputStream(jpeg).close();
		Pictures.path = jpeg.getPath();
		// A media document URI is expected to resolve through the same _data query. An
		// external-storage document id such as primary:Pictures/a.png is expected to map to that
		// path under external storage.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
			new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/7")));
		assertEquals(jpeg.getPath(), p.app.reward_file);
		File shared = new File(Environment.getExternalStorageDirectory(), "Pictures/a.png");
		shared.getParentFile().mkdirs();
		new FileOutputStream(shared).close();
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
			new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fa.png")));
		assertEquals(shared.getPath(), p.app.reward_file);
		// With no row for the id, both URI forms give the warning. reset drops the shown dialog so
		// that the next lookup cannot find the old one.
		Pictures.path = null;
		for (String gone : new String[] { "content://media/external/images/media/8",
				"content://com.android.providers.media.documents/document/image%3A8" }) {
			shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(gone)));
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Not the Right Type", shadowOf(warning).getMessage().toString());
			warning.dismiss();
			ShadowAlertDialog.reset();
		}
		assertEquals(shared.getPath(), p.app.reward_file);
	}

	@Test
	public void singlePlayCostsByRewardAndTimeAndPaysFromOwnPoints() throws Exception {
		p = new Play(true);
		SinglePlayActivity single = singlePlay();
		assertEquals("Single play", single.getTitle().toString());
		// Reward 1 at the default time costs 150 and reward 2 costs 300; 30 seconds doubles that
		// to 600, and reward 3 at 30 seconds costs 1350.
		assertEquals("Cost: 150 points", text(single, R.id.score_need));
		assertTrue(shadowOf((android.widget.VideoView) single.findViewById(R.id.videoView)).getVideoURIString().endsWith("/raw/" + R.raw.swirl));
		android.media.SoundPool sounds = (android.media.SoundPool) GameTest.field(single, "sounds");
		Play.until(() -> shadowOf(sounds).wasResourcePlayed(R.raw.malegrunt), 3000);
		single.findViewById(R.id.reward2_rad).performClick();
		assertEquals("Cost: 300 points", text(single, R.id.score_need));
		SeekBar time = single.findViewById(R.id.time_seekbar);
		time.setProgress(2);
		shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
		assertEquals("30 seconds", text(single, R.id.cur_time));
		assertEquals("Cost: 600 points", text(single, R.id.score_need));
		single.findViewById(R.id.reward3_rad).performClick();
		assertEquals("Cost: 1350 points", text(single, R.id.score_need));
		assertFalse(single.findViewById(R.id.level_firm).isEnabled());
		// The confirm button was disabled with too few points. With 2000 points, confirming pays
		// the 1350 from them, leaving 650, and shows the slap screen until 30 seconds pass.
		p.app.points = 2000;
		single.findViewById(R.id.reward3_rad).performClick();
		down(single.findViewById(R.id.level_firm));
		assertEquals(650, p.app.points);
		assertTrue(single.isFinishing());
		assertTrue(GameTest.content(p.activity) instanceof SlapView);
		Play.pass(30000);
		assertTrue(GameTest.content(p.activity) instanceof android.opengl.GLSurfaceView);
	}

	/** The score sources' row for position i of the list. */
	static View row(AppsScoreLstVwActivity list, int i) {
		ListView view = list.findViewById(R.id.appsScorelstView);
		// A null convertView makes the adapter build a fresh row.
		return view.getAdapter().getView(i, null, view);
	}

	@Test
	public void scoreSourcesCutInputsAndConfirmOnceTheCostIsCovered() throws Exception {
		p = new Play(true);
		SinglePlayActivity single = singlePlay();
		down(single.findViewById(R.id.score_source));
		Intent intent = shadowOf(single).getNextStartedActivityForResult().intent;
		// The list is told the 150 that single play still has to raise.
		assertEquals(150, intent.getIntExtra("decrease_points", 0));
		AppsScoreLstVwActivity list = Robolectric.buildActivity(AppsScoreLstVwActivity.class, intent).setup().get();
		assertEquals("Game", ((TextView) row(list, 0).findViewById(R.id.app_nametxtvw)).getText().toString());
		View other = row(list, 2);
		assertEquals("OtherGame", ((TextView) other.findViewById(R.id.app_nametxtvw)).getText().toString());
		EditText take = other.findViewById(R.id.decrease_edit);
		take.setText("600");
		// Typing 600 in OtherGame's row is cut to 60, which leaves 150 − 60 = 90 to find and keeps
		// confirm disabled.
		assertEquals("60", take.getText().toString());
		Button confirm = list.findViewById(R.id.decrease_firm);
		assertFalse(confirm.isEnabled());
		assertEquals("90", text(list, R.id.decrease_score));
		ListView view = list.findViewById(R.id.appsScorelstView);
		// Row 0's view, reused for position 3, must lose row 0's colour and text, and typing into
		// it must change item 3 only. Rebinding OtherGame's old view to position 0 must not write
		// into item 2.
		View recycled = view.getAdapter().getView(3, row(list, 0), view);
		assertEquals(0xFF000000, ((TextView) recycled.findViewById(R.id.app_nametxtvw)).getCurrentTextColor());
		take = recycled.findViewById(R.id.decrease_edit);
		assertEquals("", take.getText().toString());
		take.setText("20");
		assertEquals("20", p.activity.data_list.get(3).decrease);
		assertEquals("60", p.activity.data_list.get(2).decrease);
		view.getAdapter().getView(0, other, view);
		assertEquals("60", p.activity.data_list.get(2).decrease);
		// Leaving the list by back resets what was typed to "0".
		list.onBackPressed();
		assertEquals("0", p.activity.data_list.get(2).decrease);
		list = Robolectric.buildActivity(AppsScoreLstVwActivity.class, intent).setup().get();
		((EditText) row(list, 2).findViewById(R.id.decrease_edit)).setText("100");
		((EditText) row(list, 3).findViewById(R.id.decrease_edit)).setText("50");
		confirm = list.findViewById(R.id.decrease_firm);
		assertTrue(confirm.isEnabled());
		down(confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(single).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.INVISIBLE, single.findViewById(R.id.score_source).getVisibility());
		down(single.findViewById(R.id.level_firm));
		assertEquals("400", rows().get("OtherGame"));
		assertEquals("250", rows().get("ThirdGame"));
	}

	@Test
	public void singlePlayWarnsWhenSourcesFallShortOrTheCostChanges() throws Exception {
		p = new Play(true);
		SinglePlayActivity single = singlePlay();
		down(single.findViewById(R.id.score_source));
		Intent intent = shadowOf(single).getNextStartedActivityForResult().intent;
		// Only 100 of the 150 is covered, so returning OK gives the warning that 50 more points
		// are needed.
		p.activity.data_list.get(2).decrease = "100";
		shadowOf(single).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals("50 more points are needed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Changing the reward changes the cost, so the amounts already chosen are reset to "0"
		// with a warning.
		single.findViewById(R.id.reward2_rad).performClick();
		assertEquals("The cost changed: choose the score sources again",
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("0", p.activity.data_list.get(2).decrease);
		single.onBackPressed();
	}

	@Test
	public void singlePlayOpensOnceStopsItsSoundWhenLeftAndTurns() throws Exception {
		p = new Play(true);
		ScoreSettingsActivity s = settings();
		down(s.findViewById(R.id.single));
		Intent intent = shadowOf(s).getNextStartedActivity();
		ActivityController<SinglePlayActivity> single = Robolectric.buildActivity(SinglePlayActivity.class, intent).setup();
		// While the first single play is open, a second one built from the same intent finishes at
		// once.
		assertTrue(Robolectric.buildActivity(SinglePlayActivity.class, intent).setup().get().isFinishing());
		// Stopping the screen drops demoTimer and restarting it creates a new one; after a
		// recreate the screen stays open, and back clears bSingleDisplayed.
		single.pause().stop();
		assertEquals(null, GameTest.field(single.get(), "demoTimer"));
		single.restart();
		assertTrue(GameTest.field(single.get(), "demoTimer") != null);
		single.pause().stop();
		single.recreate();
		assertFalse(single.get().isFinishing());
		single.get().onBackPressed();
		assertFalse(p.app.bSingleDisplayed);
	}

	@Test
	public void scoreScreenShowsScoreAndStartFromTheBeginning() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.points = 42;
		// Built without an intent, the screen shows the app name as its title and the score; its
		// start box begins unchecked and sets fromstart.
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		assertEquals("DemoJumpPoke", score.getTitle().toString());
		assertEquals("Score: 42", text(score, R.id.score));
		CheckBox start = score.findViewById(R.id.startset);
		assertFalse(start.isChecked());
		start.performClick();
		assertTrue(app.fromstart);
	}

	@Test
	public void providerServesRowsAndRefusesUnknownUris() throws Exception {
		ContentResolver r = resolver();
		ContentValues v = new ContentValues();
		v.put("name", "Game");
		v.put("name_tw", "Game");
		v.put("name_cn", "Game");
		v.put("score", "10");
		// insert returns the item URI that the single-row query, the update and the delete use;
		// "score=?" with the old value "10" matches that one row.
		Uri one = r.insert(AppsProvider.CONTENT_URI, v);
		Play.provide("Other", "20");
		assertEquals("vnd.android.cursor.dir/vnd.example.apps", r.getType(AppsProvider.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.example.apps", r.getType(one));
		try (Cursor c = r.query(one, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		v.put("score", "11");
		assertEquals(1, r.update(one, v, "score=?", new String[] { "10" }));
		assertEquals("11", rows().get("Game"));
		assertEquals("20", rows().get("Other"));
		assertEquals(1, r.delete(one, null, null));
		assertEquals(1, rows().size());
		Uri unknown = Uri.parse("content://" + AppsProvider.PROVIDER_NAME + "/other");
		// Query, update, delete and getType on a path the provider does not know must each throw
		// IllegalArgumentException; a call that returns normally fails the test.
		for (Runnable call : new Runnable[] { () -> r.query(unknown, null, null, null, null),
				() -> r.update(unknown, v, null, null), () -> r.delete(unknown, null, null), () -> r.getType(unknown) }) {
			try {
				call.run();
				throw new AssertionError("accepted " + unknown);
			} catch (IllegalArgumentException refused) {
			}
		}
	}

	@Test
	public void demoTurnsFullOnlyWithThreeRowsAndKeepsItByXfer() throws Exception {
		// With only two rows, the launch stays in the demo.
		Play.provide("demo_used", "0");
		Play.provide("OtherGame", "500");
		p = new Play(false);
		assertTrue(p.app.bDemo);
		assertEquals(2, rows().size());
		// A third row turns the launch full, sets demo_used to "1" and adds a DemoJumpPoke row
		// with score "0".
		Play.provide("ThirdGame", "300");
		p = new Play(false);
		assertFalse(p.app.bDemo);
		assertEquals("1", rows().get("demo_used"));
		assertEquals("0", rows().get("DemoJumpPoke"));
		// Setting bDemo in memory does not survive a relaunch, unless the Xfer preference has been
		// set to 0.
		p.app.bDemo = true;
		p = new Play(false);
		assertFalse(p.app.bDemo);
		p.activity.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("Xfer", 0).commit();
		p.app.bDemo = true;
		p = new Play(false);
		assertTrue(p.app.bDemo);
		// Deleting the DemoJumpPoke row makes the next launch full again, with demo_used still
		// "1".
		resolver().delete(AppsProvider.CONTENT_URI, "name=?", new String[] { "DemoJumpPoke" });
		p = new Play(false);
		assertFalse(p.app.bDemo);
		assertEquals("1", rows().get("demo_used"));
	}
}
