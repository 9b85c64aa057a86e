/*
 * Tests walking-total scoring. It covers the grid opened from the start screen and
 * WalkingTotal2Activity, the per-hole screen reached by league login, whose player rows live in a
 * RecyclerView fragment. Values are kept in the wtot_vals preferences under keys of player id,
 * game id, hole and field; the tests read them to check edits and write them to preload
 * WTOTAddActivity. Moving to another hole uploads a .scores file, and its lines are checked,
 * including the attest block whose score becomes the attest player's control value.
 * UploadFileAsync is also run directly to check its error toasts and the unreachable-server case.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obreno.golfscoring.api.UploadFileAsync;
import com.obreno.golfscoring.utils.InAppBrowserKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class WalkingTotalTest extends AppHost {

	/**
	 * Measuring and laying out the list at 1000 by 5000 pixels makes it bind its rows.
	 * findViewHolderForAdapterPosition returns only holders that are laid out, and would give null
	 * without this step.
	 */
	static View row(WalkingTotal2Activity screen, int position) {
		RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.f_players).requireView();
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 5000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Returns the text of the TextView with the given id inside a row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startOpensTheWalkingTotalGrid() {
		MainActivity main = launchApp();
		main.findViewById(R.id.walkingTotalButton).performClick();
		WalkingTotalActivity grid = next(main, WalkingTotalActivity.class);
		TableLayout table = grid.findViewById(R.id.scoreTable);
		// Eight rows, with the first player at row 2. Each player row has a name cell and 18 more
		// cells.
		assertEquals(8, table.getChildCount());
		assertEquals(19, ((TableRow) table.getChildAt(2)).getChildCount());
		assertEquals("Alex Fairway", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(0)).getText().toString());
	}

	@Test
	public void holeScreenEditsPlayersAndUploadsWithTheAttestBlockOnTheNextHole() throws Exception {
		// the event lists the scorer before the attest player
		WalkingTotal2Activity screen = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		// Hole 1 has no previous hole, so that button is blank.
		assertEquals("", ((Button) screen.findViewById(R.id.b_prev_hole)).getText().toString());
		assertEquals("Hole 1 · Par 4", ((Button) screen.findViewById(R.id.b_current_hole)).getText().toString());
		assertEquals("Hole 2 · Par 5", ((Button) screen.findViewById(R.id.b_next_hole)).getText().toString());
		assertEquals(9, ((TabLayout) screen.findViewById(R.id.tl_holes)).getTabCount());
		// The spinner has one entry more than the 9 hole tabs.
		assertEquals(10, ((Spinner) screen.findViewById(R.id.goToHoleSpinner)).getCount());
		// No dialog on opening, unlike the group without an attest player below, which is asked to
		// load the match.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		View ana = row(screen, 0);
		assertEquals("GARCIA Ana", text(ana, R.id.playerAndHoleTV));
		assertEquals("5", text(ana, R.id.tv_strokes));
		assertEquals("2", text(ana, R.id.tv_putts)); // the event's putts
		// One press raises the stored 5 strokes to 6.
		ana.findViewById(R.id.b_strokes_more).performClick();
		SharedPreferences vals = context().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
		assertEquals(6, vals.getInt("101_WT1_1_strokes", 0));

		screen.findViewById(R.id.b_next_hole).performClick();
		WalkingTotal2Activity hole2 = next(screen, WalkingTotal2Activity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Please check the following holes: 1", ShadowToast.getTextOfLatestToast());
		String[] file = Files.readString(uploaded("WTOT_101.scores")).split("\n");
		assertEquals("ana", file[0]);
		assertEquals("WTOT", file[5]);
		// The scorer's line starts with hole 1, and hole 1's fields carry the 6 strokes, fir 1,
		// the 2 putts and the 230 drive.
		assertEquals("6,1,0,2,0,230,0,0,0,-,0,0", file[6].substring(0, 25));
		// Six fields per hole over nine holes make 54.
		assertEquals(9 * 6, file[6].split(",").length);
		// The attest block follows: a marker line, the attest player's id, and one stroke count
		// per hole, 5 on hole 1.
		assertEquals("attest", file[7]);
		assertEquals("102", file[8]);
		assertEquals("5,0,0,0,0,0,0,0,0", file[9]);
		// After the upload, the attest player's control value follows the scorer's new 6,
		// replacing the 4 stored at login.
		assertEquals(6, vals.getInt("102_WT1_1_score_control", 0));

		hole2.findViewById(R.id.b_prev_hole).performClick();
		WalkingTotal2Activity hole1 = next(hole2, WalkingTotal2Activity.class);
		// Back on hole 1, the attest row shows the control 6 on dark red, and the scorer's row
		// keeps its control box hidden.
		View luis = row(hole1, 1);
		assertEquals(View.VISIBLE, luis.findViewById(R.id.cv_control).getVisibility());
		assertEquals("6", text(luis, R.id.tv_control));
		assertEquals(context().getColor(R.color.dark_red_color),
				((ColorDrawable) luis.findViewById(R.id.cv_control).getBackground()).getColor());
		assertEquals(View.INVISIBLE, row(hole1, 0).findViewById(R.id.cv_control).getVisibility());
		WalkingTotal2Activity hole9 = Robolectric.buildActivity(WalkingTotal2Activity.class,
				new Intent(screen.getIntent()).putExtra("HoleNumber", 9)).setup().get();
		hole9.findViewById(R.id.b_next_hole).performClick(); // the event has 9 holes
		assertEquals("There is no next hole.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void strokesPuttsAndGirFollowTheRules() throws Exception {
		WalkingTotal2Activity screen = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		View eva = row(screen, 2);
		eva.findViewById(R.id.b_strokes_less).performClick(); // from 0 to par
		assertEquals("4", text(eva, R.id.tv_strokes));
		for (int i = 0; i < 4; i++) {
			eva.findViewById(R.id.b_putts_more).performClick();
		}
		assertEquals("3", text(eva, R.id.tv_putts)); // putts stay below strokes
		ToggleButton gir = eva.findViewById(R.id.tb_gir);
		assertTrue(gir.isChecked()); // on the green in 1 on a par 4
		eva.findViewById(R.id.b_strokes_more).performClick();
		eva.findViewById(R.id.b_strokes_more).performClick();
		assertFalse(gir.isChecked()); // 6 strokes, 3 putts: on the green in 3
		for (int i = 0; i < 3; i++) {
			eva.findViewById(R.id.b_strokes_less).performClick();
		}
		assertEquals("-", text(eva, R.id.tv_putts)); // 3 strokes can't hold 3 putts
		assertFalse(gir.isChecked());

		eva.findViewById(R.id.tv_strokes).performClick();
		// The picked-up choice stores 10 strokes on this hole.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // picked up ball
		assertEquals("10", text(eva, R.id.tv_strokes));
		eva.findViewById(R.id.s_stats).performClick();
		// The stats switch reveals the second table, which holds the FIR toggle.
		assertEquals(View.VISIBLE, eva.findViewById(R.id.table2).getVisibility());
		((ToggleButton) eva.findViewById(R.id.tb_fir)).setChecked(true);
		SharedPreferences vals = context().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
		assertEquals(10, vals.getInt("103_WT1_1_strokes", 0));
		assertEquals(1, vals.getInt("103_WT1_1_fir", 0));
		// A "-" shown for putts is stored as -1.
		assertEquals(-1, vals.getInt("103_WT1_1_putts", 0));

		// Reopening under a locale with its own digits must still show 10 in the same digits. The
		// finally block restores the default locale so later tests are unaffected.
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG")); // a locale with its own digits
		try {
			WalkingTotal2Activity again = Robolectric.buildActivity(WalkingTotal2Activity.class, screen.getIntent()).setup().get();
			assertEquals("10", text(row(again, 2), R.id.tv_strokes));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void menuOpensItsPagesAndLogoutClearsTheScores() throws Exception {
		WalkingTotal2Activity screen = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		// The options menu is built and prepared by hand so that each item's visibility can be
		// read. Both flags come from the configuration.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_modify_pairing).isVisible());
		assertTrue(menu.findItem(R.id.action_messaging).isVisible());
		shadowOf(screen).clickMenuItem(R.id.action_info);
		assertEquals(InAppBrowserKt.HELP_URL, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
		shadowOf(screen).clickMenuItem(R.id.action_modify_pairing);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("/capp/manage.php?eid="));
		shadowOf(screen).clickMenuItem(R.id.action_messaging);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("/capp/messages.php?eid="));
		screen.findViewById(R.id.leaderboardButton).performClick();
		assertEquals("https://app.scoring.example/leaderboard/WT1", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
		assertEquals("Standings", ((Button) screen.findViewById(R.id.leaderboardButton)).getText().toString());
		shadowOf(screen).clickMenuItem(R.id.action_logout);
		assertEquals(ReadXMLActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Logout empties every wtot_vals entry, not only this event's.
		assertTrue(context().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void groupWithoutAttestIsAskedToLoadTheMatchAndSyncsToScores() throws Exception {
		WalkingTotal2Activity event = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		// A one-player group without an attest player replaces the event's list through the
		// PlayerList extra.
		ArrayList<Player> group = new ArrayList<>();
		group.add(new Player("ROSA Blanco", "401", 2));
		group.get(0).setActiveScore(true);
		Intent intent = new Intent(event.getIntent()).putParcelableArrayListExtra("PlayerList", group);
		WalkingTotal2Activity screen = Robolectric.buildActivity(WalkingTotal2Activity.class, intent).setup().get();
		AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to load the match?", shadowOf(load).getMessage());
		// Declining to load the match brings up a second dialog, whose confirm button opens the
		// pairing page.
		load.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("/capp/manage.php"));

		screen.findViewById(R.id.syncButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView progress = screen.findViewById(R.id.progressTV);
		waitFor(() -> progress.getText().toString().equals("All files uploaded"));
		assertEquals("All files uploaded", progress.getText().toString());
		assertEquals("2", Files.readString(uploaded("WTOT_401.scores")).split("\n")[3]);
	}

	@Test
	public void uploadWithAWrongCodeShowsTheUploadError() throws Exception {
		WalkingTotal2Activity screen = LoginTest.leagueLogin("ana", "1234", WalkingTotal2Activity.class);
		// A changed stored code makes the server refuse the upload.
		context().getSharedPreferences("people", Context.MODE_PRIVATE).edit().putString("code", "0000").commit();
		// A small one-hole scores file is written so there is something to send.
		Files.writeString(context().getFileStreamPath("WTOT_101.scores").toPath(), "ana\n1\nWT1\n1\n101\nWTOT\n4,0,0,-,0,0\n");
		// Both upload modes show the same toast and hide their bar.
		for (boolean withScoresPlus : new boolean[] {false, true}) {
			ShadowToast.reset();
			ProgressBar bar = new ProgressBar(screen);
			new UploadFileAsync("WTOT_101.scores", "SPRING", "WT1", screen, 1, new AtomicInteger(), null, bar, withScoresPlus).execute();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Error uploading the scores: check user and code.", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, bar.getVisibility());
		}

		// a scores-plus upload that can't reach the server is not counted as uploaded
		context().getSharedPreferences("leagueUploadURL", Context.MODE_PRIVATE).edit().putString("OFFLINE", "127.0.0.1:1").commit();
		ShadowToast.reset();
		TextView progress = new TextView(screen);
		ProgressBar offline = new ProgressBar(screen);
		new UploadFileAsync("WTOT_101.scores", "OFFLINE", "WT1", screen, 1, new AtomicInteger(), progress, offline, true).execute();
		// uploads run one after another, so this one's answer comes after the offline one's
		new UploadFileAsync("WTOT_101.scores", "SPRING", "WT1", screen, 1, new AtomicInteger(), null, new ProgressBar(screen), false).execute();
		// The second upload's toast marks that the offline upload has finished. Its progress text
		// stays empty and its bar stays visible.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("", progress.getText().toString());
		assertEquals(View.VISIBLE, offline.getVisibility());
	}

	@Test
	public void totalsFormShowsStoredValuesAndSavesThemOnLeaving() {
		SharedPreferences vals = context().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
		vals.edit().putInt("12_G7_3_strokes", 18).putInt("12_G7_3_putts", 2).putInt("12_G7_3_gir", 1).commit();
		Intent intent = new Intent(context(), WTOTAddActivity.class).putExtra("Player", new Player("Eva", "12"))
				.putExtra("HoleNumber", 3).putExtra("par", 3).putExtra("gameName", "Medal").putExtra("gameId", "G7");
		org.robolectric.android.controller.ActivityController<WTOTAddActivity> controller =
				Robolectric.buildActivity(WTOTAddActivity.class, intent).setup();
		WTOTAddActivity form = controller.get();
		// Spinner positions equal the stored counts, so 18 strokes sit at position 18.
		assertEquals(18, form.strokesSpinner.getSelectedItemPosition());
		assertEquals(2, form.puttsSpinner.getSelectedItemPosition());
		assertTrue(form.girCheckBox.isChecked());
		// With par 3 the drive field is hidden.
		assertEquals(View.INVISIBLE, form.driveEditText.getVisibility());
		assertEquals("Hole #3 | Eva", form.playerAndHoleTV.getText().toString());
		form.strokesSpinner.setSelection(5);
		form.sandSaveCheckBox.setChecked(true);
		// Pausing saves the form: strokes 5, sand save 1, and a drive of 0 even though the field
		// is hidden.
		controller.pause();
		assertEquals(5, vals.getInt("12_G7_3_strokes", 0));
		assertEquals(1, vals.getInt("12_G7_3_sandsave", 0));
		assertEquals(0, vals.getInt("12_G7_3_drive", -1));
		// The activity is resumed before the menu item is clicked.
		controller.resume();
		shadowOf(form).clickMenuItem(R.id.action_logout);
		// Logout removes the stored values and returns to the login screen.
		assertFalse(vals.contains("12_G7_3_strokes"));
		assertEquals(ReadXMLActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}
}
