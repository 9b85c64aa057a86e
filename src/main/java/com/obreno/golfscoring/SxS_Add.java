package com.obreno.golfscoring;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import golf.plus.connectapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Records the strokes of one player on one hole. Each stroke is one line
 * "number,from,landing,distance" in a private file, and the table on screen is always rebuilt from
 * that file.
 */
public class SxS_Add extends AppCompatActivity {

	Player player;
	int holeNumber = -1;
	int groupNumber = -1;
	int strokeCount = 0;
	String gameName, league, gameId;
	TextView playerAndHoleTV, tournamentTV, fromTV, newStrokeNumberTV;
	Spinner landingSpinner;
	EditText distanceEdit;
	Button addStrokeButton;
	TableLayout strokesTable;
	TableRow addStroke_TableRow;

	String FILENAME = "NoFileName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxs_add);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			player = (Player) extras.get("Player");
			holeNumber = extras.getInt("HoleNumber", holeNumber);
			groupNumber = extras.getInt("GroupNumber", groupNumber);
			gameName = extras.getString("gameName");
			gameId = extras.getString("gameId");
			league = extras.getString("League");

			// Every game, hole and player has its own file. For example, gameId "g7", hole 3 and
			// player id "42" give "g7_3_42.txt".
			FILENAME = gameId + "_" + holeNumber+ "_"
					+ player.getId() + ".txt";

		}

		strokesTable = findViewById(R.id.strokesTable);

		// This must run before readStrokesFromFile, which writes to fromTV, distanceEdit,
		// newStrokeNumberTV and addStroke_TableRow, all bound here.
		initializeStrokeTable();

		tournamentTV = findViewById(R.id.tournamentTV);
		playerAndHoleTV = findViewById(R.id.playerAndHoleTV);

		tournamentTV.setText(gameName);
		playerAndHoleTV.setText(getString(R.string.hole) + "#" + holeNumber
				+ " | " + player.getName());

		// Replays the saved strokes and recounts strokeCount from the file.
		readStrokesFromFile();
		newStrokeNumberTV.setText("" + (strokeCount + 1));
	}

	public void addStrokeRow(final String strokeNum, String fromTeeHole,
			String landing, String distance) {
		TableRow tr;

		tr = new TableRow(this);
		int pixLeft = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						SxS_Add.this.getResources().getDisplayMetrics());
		int pixHoles = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						SxS_Add.this.getResources().getDisplayMetrics());
		int pixClub = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						SxS_Add.this.getResources().getDisplayMetrics());

		// stroke number
		TextView strokeNumberTV = new TextView(this);
		strokeNumberTV.setText("" + strokeNum);
		strokeNumberTV.setPadding(pixLeft, pixLeft, 0, pixLeft);
		tr.addView(strokeNumberTV);
		// stroke from
		TextView strokeFromTV = new TextView(this);
		strokeFromTV.setText("" + fromTeeHole);
		strokeFromTV.setPadding(pixHoles, pixLeft, 0, pixLeft);
		tr.addView(strokeFromTV);

		// landing
		TextView strokeClubTV = new TextView(this);
		strokeClubTV.setText("" + landing);
		strokeClubTV.setPadding(pixClub, pixLeft, 0, pixLeft);
		tr.addView(strokeClubTV);

		// distance, only shown for the first stroke
		TextView strokeDistTV = new TextView(this);
		// Only stroke "1" displays its distance. Later strokes are saved with "0".
		if (strokeNum.equalsIgnoreCase("1")) {
			strokeDistTV.setText("" + distance);
			
		} else {
			strokeDistTV.setText("");
		}
		strokeDistTV.setPadding(pixClub, pixLeft, 0, pixLeft);
		tr.addView(strokeDistTV);

		// remove button, its id is the stroke number
		Button removeButton = new Button(this);
		removeButton.setText("-");
		// The button id is the stroke number, so the handler knows which line to remove. parseInt
		// throws on a non-numeric strokeNum.
		removeButton.setId(Integer.parseInt(strokeNum));

		removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeStroke(v.getId());
			}
		});
		// The row is inserted at index 2, below the title and new-stroke rows, so the newest
		// stroke appears first.
		tr.addView(removeButton);

		// add row to strokesTable
		strokesTable.addView(tr, 2);

		// update new stroke number
		newStrokeNumberTV.setText("" + (strokeCount + 1));
		
		
		// A landing equal to the hole string (case ignored) ends the hole, so the add row is
		// hidden and no further stroke can be entered.
		if (landing
				.equalsIgnoreCase(getString(R.string.hole))) {

			
			addStroke_TableRow.setVisibility(View.INVISIBLE);
		}
	}

	public void readStrokesFromFile() {
		// read existing strokes from file
		String fromTeeHole = getString(R.string.club); // this string is
														// used to
		// initialize in the
		// event the file is
		// empty
		try {
			// On a first visit there is no file, so this lands in FileNotFoundException;
			// strokeCount is left as is and "from" stays the club string.
			InputStream inputStream = openFileInput(FILENAME);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bReader = new BufferedReader(inputStreamReader);
				String fileLine = "";

				// Reset so that re-reading after a removal does not add to the old count.
				strokeCount = 0;
				while ((fileLine = bReader.readLine()) != null) {
					Log.i("SxS_Add", "fileline: " + fileLine);
					strokeCount++; // so that it goes from 1 through whatever
									// count is needed
					// line format: number,from,landing,distance
					String stroke[] = fileLine.split(",", -1);
					// Rows are numbered from the running count, not from stroke[0]. A line with
					// fewer than four fields throws ArrayIndexOutOfBoundsException. The limit -1
					// keeps a trailing empty field, so an empty distance still gives four fields.
					addStrokeRow("" + strokeCount, stroke[1], stroke[2],
							stroke[3]);
					fromTeeHole = stroke[2]; // the landing transfers to next stroke
				}
				inputStream.close();
			}

		} catch (FileNotFoundException e) {
			Log.i("SxS_Add", "File not found: " + FILENAME);

		} catch (IOException e) {
			Log.i("SxS_Add", "Can not read file: " + FILENAME);
		}
		Log.i("wsxs", "strokeCount: " + strokeCount);

		// the distance is only entered for the first stroke
		if (strokeCount + 1 != 1) {
			// make the distance field invisible
			distanceEdit.setVisibility(View.INVISIBLE);
		}
		fromTV.setText(fromTeeHole);

		// If the last saved landing was the hole, the hole is finished and the add row stays
		// hidden.
		if (fromTeeHole.equalsIgnoreCase(getString(R.string.hole))) {
			addStroke_TableRow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rewrites the file without the strokeId-th line, renumbers the remaining lines, then rebuilds
	 * the table from the file.
	 */
	public void removeStroke(int strokeId) {

		// read existing strokes from file
		String fromTeeHole = getResources().getString(R.string.club); // this string is used to
										// initialize in the event the file is
										// empty

		try {
			InputStream inputStream = openFileInput(FILENAME);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bReader = new BufferedReader(inputStreamReader);
				String fileLine = "";

				StringBuilder outputBuilder = new StringBuilder();
				String newString;

				strokeCount = 0;
				while ((fileLine = bReader.readLine()) != null) {
					strokeCount++;
					if (strokeCount == strokeId) {
						// Setting strokeId to -1 means only one line is skipped. The decrement
						// shifts later lines down: removing 2 of 4 strokes turns 3 and 4 into 2
						// and 3.
						strokeId = -1;
						strokeCount--;
						continue;
					}
					String stroke[] = fileLine.split(",", -1);

					// update row number
					newString = (strokeCount) + "," + stroke[1] + ","
							+ stroke[2] + "," + stroke[3];
					fromTeeHole = stroke[2]; // the landing transfers to next
												// stroke
					// update file
					outputBuilder.append(newString
							+ System.getProperty("line.separator"));
				}
				inputStream.close();
				String newOutput = outputBuilder.toString();

				try {
					// MODE_PRIVATE replaces the whole file; if every stroke was removed, the file
					// ends up empty.
					FileOutputStream outputStream = openFileOutput(FILENAME,
							MODE_PRIVATE);
					outputStream.write(newOutput.getBytes());
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// rebuild the table from the rewritten file
				strokesTable.removeAllViews();
				// Re-inflating the title and add rows rebinds the view fields before
				// readStrokesFromFile uses them.
				initializeStrokeTable();

				fromTV.setText(fromTeeHole);
				readStrokesFromFile();

			}

		} catch (FileNotFoundException e) {
			Log.i("SxS_Add", "File not found for player: " + FILENAME);

		} catch (IOException e) {
			Log.i("SxS_Add", "Can not read file: " + e.toString());
		}
	}

	public void initializeStrokeTable() {
		TableRow titleRow = (TableRow) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.stroke_titlerow, null);
		strokesTable.addView(titleRow);
		// addStroke_TableRow, newStrokeButton, newStrokeNumber, fromTV,
		// landingSpinner, newDistance
		addStroke_TableRow = (TableRow) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.stroke_newstrokerow, null);
		strokesTable.addView(addStroke_TableRow);

		// initialize other elements of the table
		addStrokeButton = findViewById(R.id.newStrokeButton);
		fromTV = findViewById(R.id.fromTV);
		landingSpinner = findViewById(R.id.landingSpinner);
		distanceEdit = findViewById(R.id.newDistance);

		newStrokeNumberTV = findViewById(R.id.newStrokeNumber);
		newStrokeNumberTV.setText("" + (strokeCount + 1)); // adjust stroke
															// count

		addStrokeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The counter goes up first, so the new stroke is numbered strokeCount + 1 from
				// before the click.
				strokeCount++;
				String fromTeeHole;
				String landing;
				String distance;

				fromTeeHole = fromTV.getText().toString();
				landing = (String) landingSpinner.getSelectedItem();
				distance = distanceEdit.getText().toString();
				// When a new stroke is added, I have to:
				// 1. Append it to the strokeTableLayout
				// 2. Update the strokeCount
				// 3. Make the next stroke fromTeHole field equal to the
				// landing of this one
				// 4. Make the distance field invisible
				// 5. Store these parameters into a file

				// 3.
				fromTV.setText(landing);
				// 4.
				distanceEdit.setText("0");
				distanceEdit.setVisibility(View.INVISIBLE);

				// 1.
				addStrokeRow("" + strokeCount, fromTeeHole, landing, distance);
				
				
				// 5.
				String newString = strokeCount + "," + fromTeeHole + ","
						+ landing + "," + distance
						+ System.getProperty("line.separator");

				try {
					// MODE_APPEND adds one line per stroke, so the file order matches the stroke
					// order.
					FileOutputStream outputStream = openFileOutput(
							FILENAME,
							Context.MODE_APPEND);
					outputStream.write(newString.getBytes());
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
}
