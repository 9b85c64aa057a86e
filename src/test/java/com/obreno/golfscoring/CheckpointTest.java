/*
 * Drives the checkpoint screen under Robolectric in two ways. The first opens it from the main
 * screen's button, then checks the hole range and that a typed score survives a rebuild. The
 * second reaches it through a league login, then checks each group's players, their stored strokes
 * and the group buttons at both ends of the range.
 */
package com.obreno.golfscoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import golf.plus.connectapp.R;

@RunWith(AppHost.Runner.class)
public class CheckpointTest extends AppHost {

	/**
	 * Row 0 is the hole header and column 0 holds the player names, so score cells start at row 1,
	 * column 1.
	 */
	static String cell(CheckpointScoringActivity screen, int row, int column) {
		TableLayout table = screen.findViewById(R.id.scoreTable);
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void startOpensHolesFourToSixAndKeepsWhatIsTyped() {
		MainActivity main = launchApp();
		main.findViewById(R.id.checkpointButton).performClick();
		CheckpointScoringActivity screen = next(main, CheckpointScoringActivity.class);
		TableLayout table = screen.findViewById(R.id.scoreTable);
		// The table holds the header row plus nine player rows.
		assertEquals(10, table.getChildCount());
		assertEquals("4", cell(screen, 0, 1));
		assertEquals("6", cell(screen, 0, 3));
		assertEquals("Alex Fairway", cell(screen, 1, 0));
		assertEquals("", cell(screen, 1, 1));
		((EditText) ((TableRow) table.getChildAt(2)).getChildAt(2)).setText("5");

		// A new screen built from the same intent fills its grid from storage alone.
		CheckpointScoringActivity reopened = Robolectric.buildActivity(CheckpointScoringActivity.class,
				screen.getIntent()).setup().get();
		assertEquals("5", cell(reopened, 2, 2));
		assertEquals("", cell(reopened, 2, 1));
	}

	@Test
	public void chptLoginShowsEachGroupsStrokesInTheOrderTheLoginStoredThem() throws Exception {
		CheckpointScoringActivity group1 = LoginTest.leagueLogin("carla", "9012", CheckpointScoringActivity.class);
		assertEquals("Group 1", ((TextView) group1.findViewById(R.id.groupTV)).getText().toString());
		// The table holds the header plus the two players of group 1.
		assertEquals(3, ((TableLayout) group1.findViewById(R.id.scoreTable)).getChildCount());
		assertEquals("VIDAL Carla", cell(group1, 1, 0));
		assertEquals("IRIARTE Be\u00f1at", cell(group1, 2, 0)); // the event's UTF-8 arrives whole
		// Three holes per player, read back in the stored order: player by player, then hole by
		// hole.
		assertEquals("5 3 4", cell(group1, 1, 1) + " " + cell(group1, 1, 2) + " " + cell(group1, 1, 3));
		assertEquals("6 4 5", cell(group1, 2, 1) + " " + cell(group1, 2, 2) + " " + cell(group1, 2, 3));

		group1.findViewById(R.id.previousGroupButton).performClick();
		// Group 1 is the first group, so only an alert shows and no screen starts.
		assertEquals("There is no previous group.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		group1.findViewById(R.id.nextGroupButton).performClick();
		CheckpointScoringActivity group2 = next(group1, CheckpointScoringActivity.class);
		assertEquals("BLANCO Rosa", cell(group2, 1, 0));
		assertEquals("4 3 4", cell(group2, 1, 1) + " " + cell(group2, 1, 2) + " " + cell(group2, 1, 3));
		group2.findViewById(R.id.nextGroupButton).performClick();
		assertEquals("There is no next group.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
