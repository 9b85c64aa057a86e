/*
 * Builds a scorecard grid entirely in code on the walking_total layout's table. It adds a header
 * row of hole numbers, a row of randomly drawn pars, then one row per player holding a name cell
 * and a numeric entry cell per hole. Hole count and player names are fixed inside onCreate, and
 * the typed scores are neither read nor stored by this class.
 */
package com.obreno.golfscoring;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import golf.plus.connectapp.R;

import java.util.ArrayList;
import java.util.Random;

public class WalkingTotalActivity extends AppCompatActivity {
	Random random;
	ArrayList<String> players;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walking_total);

		random = new Random();

		players = new ArrayList<String>();
		players.add("Alex Fairway");
		players.add("Tiger Woods");
		players.add("Kobe Bryant");
		players.add("Sam Birdie");
		players.add("Sebastian Thrun");
		players.add("Derrick Rose");

		// Sets the column count for all three row loops below; 18 holes give 19 cells per row,
		// counting the label column.
		int numHoles = 18;

		TableLayout scoresTable = findViewById(R.id.scoreTable);
		scoresTable.setStretchAllColumns(true);
		scoresTable.bringToFront();

		TableRow tr;
		// The first row should be the hole numbers
		tr = new TableRow(this);
		// Blank corner cell so each hole number sits above its score column, since every row
		// starts with a label.
		TextView tvFirst = new TextView(this);
		tvFirst.setText("");
		tr.addView(tvFirst);
		for (int i = 0; i < numHoles; i++) {

			TextView tv = new TextView(this);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setText("" + (i + 1));
			// Converts 40 dp to pixels for the screen density and truncates, e.g. density 2.625
			// gives 105 px; the header and par loops both use this width.
			int pixels = (int) TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							40,
							WalkingTotalActivity.this.getResources()
									.getDisplayMetrics());
			tv.setWidth(pixels);
			tv.setBackgroundResource(R.drawable.first_row);
			tr.addView(tv);
		}
		scoresTable.addView(tr);

		// The second row should be the par
		tr = new TableRow(this);
		tvFirst = new TextView(this);
		tvFirst.setText("PAR");
		tvFirst.setBackgroundResource(R.drawable.first_row);
		tr.addView(tvFirst);
		for (int i = 0; i < numHoles; i++) {

			TextView tv = new TextView(this);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// Each onCreate draws fresh pars from 2 to 8, so a recreated activity shows different
			// pars.
			tv.setText("" + (random.nextInt(7) + 2));
			int pixels = (int) TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							40,
							WalkingTotalActivity.this.getResources()
									.getDisplayMetrics());
			tv.setWidth(pixels);
			tv.setBackgroundResource(R.drawable.first_row);
			tr.addView(tv);
		}
		scoresTable.addView(tr);

		for (int i = 0; i < players.size(); i++) {
			tr = new TableRow(this);
			// the first field should be the player name
			TextView tvtemp = new TextView(this);
			tvtemp.setBackgroundResource(R.drawable.cell_shape);
			TableRow.LayoutParams trlp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.MATCH_PARENT);
			tvtemp.setLayoutParams(trlp);
			tvtemp.setText(players.get(i));

			tr.addView(tvtemp);

			for (int j = 0; j < numHoles; j++) {
				EditText et = new EditText(this);
				et.setBackgroundResource(R.drawable.cell_shape);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setPadding(5, 5, 5, 5);
				trlp = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.MATCH_PARENT);
				et.setLayoutParams(trlp);
				tr.addView(et);
			}
			scoresTable.addView(tr);

		}

	}
}
