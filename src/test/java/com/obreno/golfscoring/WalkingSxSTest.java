/*
 * Tests the shot-by-shot screens: the hole view with its score table and hole navigation, the
 * SxS_Add stroke editor, the stats dialog and SxS_Stats, and the record lines that
 * readStrokesFromFile builds. Strokes live in private files named by game id, hole and player id;
 * each line holds the stroke number, the lie before, the lie after and the distance. The write and
 * read helpers set these files up or check them directly, without the UI. A screen opened from the
 * start screen has no game id, so its files begin with null.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class WalkingSxSTest extends AppHost {

	static WalkingSxSActivity openFromStart() {
		MainActivity main = launchApp();
		main.findViewById(R.id.walkingSxSButton).performClick();
		return next(main, WalkingSxSActivity.class);
	}

	static void write(String file, String text) throws Exception {
		// Mode 0 is MODE_PRIVATE, which replaces the file, so each write sets the whole hole.
		try (FileOutputStream out = context().openFileOutput(file, 0)) {
			out.write(text.getBytes());
		}
	}

	static String read(String file) throws Exception {
		// getFileStreamPath points into the same private directory that openFileOutput writes to.
		return new String(Files.readAllBytes(context().getFileStreamPath(file).toPath()));
	}

	@Test
	public void startOpensHoleOneOfNineWithTheNinePlayers() {
		WalkingSxSActivity screen = openFromStart();
		assertEquals("Hole #1", ((TextView) screen.findViewById(R.id.holeTV)).getText().toString());
		assertEquals(9, screen.holes.size());
		// The table has one row for each of the nine players plus one more.
		assertEquals(10, ((TableLayout) screen.findViewById(R.id.scoreTable)).getChildCount());
		assertEquals("Alex Fairway", screen.players.get(0).getName());
		screen.findViewById(R.id.leaderboardButton).performClick(); // no leaderboard from the start
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void holeNavigationStopsAtBothEndsAndBackIsRefused() {
		WalkingSxSActivity screen = openFromStart();
		screen.findViewById(R.id.previousHoleButton).performClick();
		assertEquals("There is no previous hole.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		screen.findViewById(R.id.nextHoleButton).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Each hole is its own WalkingSxSActivity, chosen by the HoleNumber extra. Hole 9 is built
		// by copying this intent.
		assertEquals(2, next.getIntExtra("HoleNumber", 0));
		WalkingSxSActivity last = Robolectric.buildActivity(WalkingSxSActivity.class,
				new Intent(next).putExtra("HoleNumber", 9)).setup().get();
		last.findViewById(R.id.nextHoleButton).performClick();
		assertEquals("There is no next hole.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((Spinner) last.findViewById(R.id.goToHoleSpinner)).setSelection(4);
		// Selecting position 4 opens hole 4. The spinner's selection listener runs from the main
		// looper, hence the idle.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(4, shadowOf(last).getNextStartedActivity().getIntExtra("HoleNumber", 0));
		// Back is refused: the activity stays open and shows why.
		last.onBackPressed();
		assertFalse(last.isFinishing());
		assertEquals("Use the hole buttons or the menu to leave this screen.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void strokesAreAddedNewestFirstRemovedAndRenumberedAndEndInTheHole() throws Exception {
		WalkingSxSActivity screen = openFromStart();
		tableRow(screen, 1).getChildAt(3).performClick(); // plus of the first player
		SxS_Add add = next(screen, SxS_Add.class);
		((EditText) add.findViewById(R.id.newDistance)).setText("250");
		stroke(add, "Fairway");
		stroke(add, "Sand");
		stroke(add, "Green");
		// Each new stroke starts where the previous one landed: Tee, Fairway, Sand, Green.
		assertEquals("1,Tee,Fairway,250\n2,Fairway,Sand,0\n3,Sand,Green,0\n", read("null_1_1.txt"));
		TableLayout table = add.findViewById(R.id.strokesTable);
		// Newest first: row index 2 shows stroke 3.
		assertEquals("3", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(0)).getText().toString());

		// Removing stroke 2 renumbers the old stroke 3 as 2. It keeps its own Sand to Green lies.
		add.removeStroke(2);
		assertEquals("1,Tee,Fairway,250\n2,Sand,Green,0\n", read("null_1_1.txt"));
		// Rows count the strokes plus two: 2 strokes give 4 rows, and 3 give 5 after the holing
		// stroke.
		assertEquals(4, add.strokesTable.getChildCount());
		stroke(add, "Hole");
		// Landing in the Hole ends it, so the row for adding strokes is hidden.
		assertEquals(View.INVISIBLE, add.addStroke_TableRow.getVisibility());

		// A reopened editor reads the file back, keeping the row count and the hidden add row.
		SxS_Add reopened = Robolectric.buildActivity(SxS_Add.class, add.getIntent()).setup().get();
		assertEquals(5, reopened.strokesTable.getChildCount());
		assertEquals(View.INVISIBLE, reopened.addStroke_TableRow.getVisibility());
		screen = Robolectric.buildActivity(WalkingSxSActivity.class, screen.getIntent()).setup().get();
		// The start screen's total for the first player is read from the file's three strokes.
		assertEquals(Integer.valueOf(3), screen.totalShotsList.get(0));

		tableRow(screen, 2).getChildAt(3).performClick(); // a first stroke with the distance emptied
		SxS_Add second = next(screen, SxS_Add.class);
		((EditText) second.findViewById(R.id.newDistance)).setText("");
		stroke(second, "Fairway");
		// With the distance emptied the stroke still saves: one stroke gives 3 rows.
		assertEquals(3, Robolectric.buildActivity(SxS_Add.class, second.getIntent()).setup().get().strokesTable.getChildCount());
	}

	/**
	 * Row 0 is not a player; player n sits at row n.
	 */
	static TableRow tableRow(WalkingSxSActivity screen, int row) {
		return (TableRow) ((TableLayout) screen.findViewById(R.id.scoreTable)).getChildAt(row);
	}

	/**
	 * Picks the landing by its label and then adds the stroke. An unknown label leaves the spinner
	 * as it was, but a stroke is still added.
	 */
	static void stroke(SxS_Add add, String landing) {
		Spinner spinner = add.findViewById(R.id.landingSpinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(landing)) {
				spinner.setSelection(i);
			}
		}
		add.findViewById(R.id.newStrokeButton).performClick();
	}

	@Test
	public void eyeShowsTheHoleStats() throws Exception {
		WalkingSxSActivity screen = openFromStart();
		// Par is read from hole 1 so that the expected answers hold whatever par it has.
		int par = screen.holes.get(0).getPar();
		write("null_1_1.txt", "1,Tee,Sand,210\n2,Sand,Green,0\n3,Green,Green,0\n4,Green,Hole,0\n");
		tableRow(screen, 1).getChildAt(2).performClick();
		String stats = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Sand save needs the 4 strokes to be within par.
		String sandSave = 4 <= par ? "Yes" : "No";
		// The green is reached on stroke 2 and followed by 2 putts, so GIR holds when 2 + 2 <=
		// par.
		String gir = 2 + 2 <= par ? "Yes" : "No";
		assertEquals("Stats\nPar: " + par + "\nStrokes: 4\nFIR: No\nGIR: " + gir + "\nSand save: " + sandSave
				+ "\nPutts: 2\nDrive: 210\n", stats);

		write("null_1_1.txt", "1,Tee,Penalty,*\n2,Penalty,Green,0\n"); // a penalty marker on the first shot
		tableRow(screen, 1).getChildAt(2).performClick();
		// A * distance counts as a drive of 0.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("Drive: 0\n"));
	}

	@Test
	public void holeRecordLineHasCodesPenaltyFirGirPuttsAndSandSave() throws Exception {
		WalkingSxSActivity screen = openFromStart();
		write("rec.txt", "1,Tee,Fairway,0\n2,Fairway,Green,0\n3,Green,Hole,0\n");
		// The last argument is par, and a zero distance adds no field. With a penalty, the lie
		// becomes PY and the star before the distance turns * into **. Lowering par from 4 to 3
		// changes only the final field from 1 to 0, since 4 strokes no longer fit within par 3. A
		// missing file gives an empty string.
		assertEquals("5,3,F,G,H,1,1,1,0", screen.readStrokesFromFile("rec.txt", 5, 4));
		write("rec.txt", "1,Tee,Penalty,*\n2,Penalty,Sand,0\n3,Sand,Green,0\n4,Green,Hole,0\n");
		assertEquals("2,4,PY,S,G,H,**,0,0,1,1", screen.readStrokesFromFile("rec.txt", 2, 4));
		assertEquals("2,4,PY,S,G,H,**,0,0,1,0", screen.readStrokesFromFile("rec.txt", 2, 3));
		assertEquals("", screen.readStrokesFromFile("none.txt", 1, 4));
		// Landing codes: "rough left" gives RL, Tee gives T and Water gives Z.
		assertEquals("RL", screen.getCodeForLanding("rough left"));
		assertEquals("T", screen.getCodeForLanding("Tee"));
		assertEquals("Z", screen.getCodeForLanding("Water"));
	}

	@Test
	public void syncUploadsOneFilePerPlayerAndLogoutDeletesTheStrokes() throws Exception {
		WalkingSxSActivity screen = LoginTest.leagueLogin("pablo", "5678", WalkingSxSActivity.class);
		screen.findViewById(R.id.syncButton).performClick();
		// Confirms the sync dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView progress = screen.findViewById(R.id.progressTV);
		waitFor(() -> progress.getText().toString().equals("All files uploaded"));
		assertEquals("All files uploaded", progress.getText().toString());
		String[] lines = Files.readString(uploaded("WSXS_201.scores")).split("\n");
		assertEquals("pablo", lines[0]);
		assertEquals("WSXS", lines[5]);
		assertEquals("", lines[6]);
		assertEquals("2,4,F,S,G,H,*240,1,1,1,1", lines[7]);
		// The second player gets a separate file.
		assertTrue(Files.exists(uploaded("WSXS_202.scores")));

		screen.findViewById(R.id.leaderboardButton).performClick();
		assertEquals("https://app.scoring.example/leaderboard/WS1", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
		shadowOf(screen).clickMenuItem(R.id.action_messaging);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("url").contains("messages.php?league=SPRING&user=pablo"));
		shadowOf(screen).clickMenuItem(R.id.action_logout);
		// Logout deletes the event's stroke file and returns to the login screen.
		assertFalse(context().getFileStreamPath("WS1_2_201.txt").exists());
		assertEquals(ReadXMLActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statsScreenShowsOnePlayersHoleFromTheFile() throws Exception {
		write("G7_3_12.txt", "1,Tee,Fairway,230\n2,Fairway,Green,0\n3,Green,Hole,0\n");
		Intent intent = new Intent(context(), SxS_Stats.class).putExtra("Player", new Player("Eva", "12"))
				.putExtra("HoleNumber", 3).putExtra("par", 4).putExtra("gameName", "Medal").putExtra("gameId", "G7");
		SxS_Stats stats = Robolectric.buildActivity(SxS_Stats.class, intent).setup().get();
		// Three strokes with one putt. FIR holds because the tee shot found the fairway, GIR
		// because the green is reached in 2 on par 4, and there is no sand save without sand.
		assertEquals("3", stats.strokesTV.getText().toString());
		assertEquals("1", stats.puttsTV.getText().toString());
		assertTrue(stats.firCheckBox.isChecked());
		assertTrue(stats.girCheckBox.isChecked());
		assertFalse(stats.sandSaveCheckBox.isChecked());
		assertEquals("Hole #3 | Medal", stats.holeAndGroupTV.getText().toString());
	}
}
