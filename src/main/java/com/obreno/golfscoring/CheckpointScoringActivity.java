/*
 * Builds a grid of score fields for the holes firstHole to lastHole, one row per player shown for
 * the current group, and saves each field as it is typed. onCreate reads the range, the group and
 * the players from the intent extras, draws the header row, then fills each field from the value
 * typed earlier or else from the login's strokes, counted by a running index. The group buttons
 * call goToGroup, which restarts this screen with the same extras but a new currentGroup, so the
 * grid is rebuilt from storage.
 */
package com.obreno.golfscoring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import golf.plus.connectapp.R;

import java.util.ArrayList;

/**
 * Checkpoint scoring: one column per hole from firstHole to lastHole, one row of fields per player
 * of the current group (every player when they have no group). The fields start from what the
 * login stored in "strokesTableCHPT"; what is typed is kept in "scoresTableChecking".
 */
public class CheckpointScoringActivity extends AppCompatActivity {
	/**
	 * These defaults hold when an extra is absent: one hole, and -1 for the groups, which leaves
	 * the group label unset.
	 */
	int firstHole = 1, lastHole = 1, firstGroup = -1, lastGroup = -1, currentGroup = -1;
	ArrayList<Player> players;
	String gameName, gameId, username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkpoint_scoring);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			players = (ArrayList<Player>) extras.get("PlayerList");
			firstHole = extras.getInt("firstHole", firstHole);
			lastHole = extras.getInt("lastHole", lastHole);
			firstGroup = extras.getInt("firstGroup", firstGroup);
			lastGroup = extras.getInt("lastGroup", lastGroup);
			currentGroup = extras.getInt("currentGroup", currentGroup);
			gameName = extras.getString("gameName");
			gameId = extras.getString("gameId");
			username = extras.getString("username");
		}

		((TextView) findViewById(R.id.tournamentTV)).setText(gameName);
		if (currentGroup != -1) {
			((TextView) findViewById(R.id.groupTV)).setText(getString(R.string.group_n, currentGroup));
		}
		findViewById(R.id.previousGroupButton).setOnClickListener(v -> goToGroup(-1));
		findViewById(R.id.nextGroupButton).setOnClickListener(v -> goToGroup(1));

		TableLayout scoresTable = findViewById(R.id.scoreTable);
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());

		// The first row holds the hole numbers, above the score columns.
		TableRow tr = new TableRow(this);
		// The empty corner cell sits above the name column, so each hole number lines up with its
		// score column.
		tr.addView(new TextView(this));
		for (int hole = firstHole; hole <= lastHole; hole++) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setText("" + hole);
			tv.setWidth(pixels);
			tv.setBackgroundResource(R.drawable.first_row);
			tv.setTextColor(Color.WHITE);
			tr.addView(tv);
		}
		scoresTable.addView(tr);

		// The login stored the group's strokes numbered in player order, then hole order.
		SharedPreferences strokesTable = getSharedPreferences("strokesTableCHPT", MODE_PRIVATE);
		final SharedPreferences checking = getSharedPreferences("scoresTableChecking", MODE_PRIVATE);
		String strokesKey = "chpt_strokes_" + currentGroup + "_" + username;
		// This is how many strokes the login stored for this group and user; with none stored it
		// is 0, and no field gets a login value.
		int stored = strokesTable.getInt(strokesKey + "_size", 0);
		// n counts the fields of the shown players only. With holes 4 to 6, the first shown player
		// reads indexes 0 to 2 and the second reads 3, 4 and 5.
		int n = 0;
		for (Player player : players) {
			// Players without a group (-1) appear in every group. Skipped players do not advance
			// n.
			if (player.getGroup() != -1 && player.getGroup() != currentGroup) {
				continue;
			}
			tr = new TableRow(this);
			TextView name = new TextView(this);
			name.setBackgroundResource(R.drawable.cell_shape);
			name.setText(player.getName());
			tr.addView(name);
			for (int hole = firstHole; hole <= lastHole; hole++, n++) {
				// The saved key is game, player and hole, with no group, so a typed value follows
				// the player to whichever group shows them.
				final String key = gameId + "_" + player.getId() + "_" + hole;
				EditText et = new EditText(this);
				et.setBackgroundResource(R.drawable.cell_shape);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setPadding(5, 5, 5, 5);
				// A typed value wins over the login's stroke. The text is set before the watcher
				// is added, so loading never writes a value back.
				if (checking.contains(key)) {
					et.setText(checking.getString(key, ""));
				} else if (n < stored) {
					et.setText("" + strokesTable.getInt(strokesKey + "_" + n, 0));
				}
				et.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						// Every edit is saved at once. An emptied field is saved as an empty
						// string, which still counts as typed and hides the login value on the
						// next build.
						checking.edit().putString(key, s.toString()).apply();
					}
				});
				tr.addView(et);
			}
			scoresTable.addView(tr);
		}
	}

	/**
	 * Opens the previous (-1) or next (1) group of the range; past either end only an alert shows.
	 */
	void goToGroup(int direction) {
		int group = currentGroup + direction;
		if (group < firstGroup) {
			Utilities.alert(getString(R.string.no_previous_group), this);
		} else if (group > lastGroup) {
			Utilities.alert(getString(R.string.no_next_group), this);
		} else {
			// This copies the screen's own intent with only currentGroup replaced. Finishing this
			// screen means Back does not return to the group that was left.
			startActivity(new Intent(getIntent()).putExtra("currentGroup", group));
			finish();
		}
	}
}
