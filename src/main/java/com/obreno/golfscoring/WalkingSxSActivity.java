/*
 * Shows one hole's scoring table for a group of players in walking side-by-side mode, with one row
 * per player holding the name, the stroke count and buttons that open hole statistics or the
 * add-shot screen. Shots live in private files named gameId_hole_playerId.txt, one line per
 * stroke; this activity reads, summarises and deletes them but never writes them. Moving to
 * another hole starts a fresh instance carrying the same extras with a new HoleNumber. Sync turns
 * every player's hole files into one .scores file per player and hands each to UploadFileAsync.
 * totalShotsList and totalShotsTV are index-aligned with players, built in onCreate and refreshed
 * on every onStart.
 */
package com.obreno.golfscoring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obreno.golfscoring.api.UploadFileAsync;
import com.obreno.golfscoring.controllers.ConfigurationController;
import com.obreno.golfscoring.utils.InAppBrowserKt;

import golf.plus.connectapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The launching intent must carry PlayerList and HolesList, because both are used right after the
 * extras are read, and holes is indexed by hole number minus one, so it must be in hole order.
 */
public class WalkingSxSActivity extends ParentActivity {
	/**
	 * Default used when the numHoles extra is absent; it is the upper bound checked before moving
	 * to the next hole.
	 */
	int numberOfHoles = 18;
	String gameName, gameId, leaderUrl, round, league, username;
	int groupNumber = -1;
	/**
	 * One-based hole shown by this instance, or -1 when no HoleNumber extra was given; it forms
	 * the hole part of the stroke file names and, minus one, indexes holes.
	 */
	int currentHole = -1;
	/**
	 * Entry i is the number of lines in player i's file for the current hole, or 0 when that file
	 * is missing or unreadable.
	 */
	ArrayList<Integer> totalShotsList;
	/**
	 * Filled once in onCreate in player order, so updateTotalShots can address entry i for every
	 * player.
	 */
	ArrayList<TextView> totalShotsTV;
	ArrayList<Hole> holes;
	ArrayList<Player> players;
	Spinner goToHoleSpinner;
	ProgressBar progressBar;
	TextView progressTV;
	/**
	 * Replaced with a new counter at the start of each sync and shared by all upload tasks of that
	 * sync.
	 */
	AtomicInteger atomCounter;
	Button syncButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walking_sxs);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			players = (ArrayList<Player>) extras.get("PlayerList");
			holes = (ArrayList<Hole>) extras.get("HolesList");
			numberOfHoles = extras.getInt("numHoles", numberOfHoles);
			currentHole = extras.getInt("HoleNumber", currentHole);
			groupNumber = extras.getInt("GroupNumber", groupNumber);
			gameName = extras.getString("gameName");
			leaderUrl = extras.getString("leaderUrl");
			gameId = extras.getString("gameId");
			league = extras.getString("League");
			round = extras.getString("Round");
			username = extras.getString("username");
		}
		// Both lists are created before reading the files because readStrokesFromFileForAllPlayers
		// fills totalShotsList and the table rows below take their first totals from it.
		totalShotsList = new ArrayList<Integer>(players.size());
		totalShotsTV = new ArrayList<TextView>(players.size());
		readStrokesFromFileForAllPlayers();

		progressTV = findViewById(R.id.progressTV);
		progressBar = findViewById(R.id.progressBar);
		TextView tourNameTV = findViewById(R.id.tournamentTV);
		tourNameTV.setText(gameName);
		TextView holeTV = findViewById(R.id.holeTV);
		String hole = getString(R.string.hole_display);
		holeTV.setText(hole + " #" + currentHole);

		ImageButton previousHoleButton = findViewById(R.id.previousHoleButton);
		ImageButton nextHoleButton = findViewById(R.id.nextHoleButton);

		previousHoleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHole(-1);
			}
		});
		nextHoleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToHole(1);
			}
		});
		syncButton = findViewById(R.id.syncButton);
		syncButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				askFile2Upload();
			}
		});
		Button leaderButton = findViewById(R.id.leaderboardButton);
		leaderButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.openFullScreenURL(leaderUrl, WalkingSxSActivity.this);
			}
		});

		goToHoleSpinner = findViewById(R.id.goToHoleSpinner);
		// One extra slot in front for the stay entry makes the spinner position equal the hole
		// number; with 18 holes the array has 19 entries and position 7 means hole 7.
		String[] holesSpinnerArray = new String[holes.size() + 1];
		holesSpinnerArray[0] = getString(R.string.stay); // option for same hole
		for (int i = 0; i < holes.size(); i++) {
			holesSpinnerArray[i + 1] = "" + (i + 1);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, holesSpinnerArray);
		goToHoleSpinner.setAdapter(adapter);
		goToHoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Position 0 is the stay entry and starts nothing; any other position relaunches
				// this activity for that hole without the CLEAR_TOP flag goToHole uses.
				if (position > 0) 
				{
					Intent intent = new Intent(WalkingSxSActivity.this, WalkingSxSActivity.class);
					intent.putExtra("gameName", gameName);
					intent.putExtra("gameId", gameId);
					intent.putExtra("leaderUrl", leaderUrl);
					intent.putExtra("HoleNumber", position);
					intent.putExtra("GroupNumber", groupNumber);
					intent.putExtra("numHoles", numberOfHoles);
					intent.putExtra("League", league);
					intent.putExtra("Round", round);
					intent.putExtra("username", username);
					intent.putParcelableArrayListExtra("PlayerList", players);
					intent.putParcelableArrayListExtra("HolesList", holes);
					startActivity(intent);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		// create table
		TableLayout scoreTable = findViewById(R.id.scoreTable);
		scoreTable.setStretchAllColumns(true);
		scoreTable.bringToFront();
		TableRow topRow = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setText(getString(R.string.players));
		setFirstRowStyle(tv1);
		topRow.addView(tv1);
		TextView tv2 = new TextView(this);
		tv2.setText(getString(R.string.total));
		setFirstRowStyle(tv2);
		topRow.addView(tv2);

		tv1 = new TextView(this);
		tv1.setText(getString(R.string.stats));
		setFirstRowStyle(tv1);
		topRow.addView(tv1);

		tv1 = new TextView(this);
		tv1.setText(getString(R.string.sxs));
		setFirstRowStyle(tv1);
		topRow.addView(tv1);

		scoreTable.addView(topRow);
		for (int i = 0; i < players.size(); i++) {
			TableRow playerRow = new TableRow(this);
			// Rows at odd indexes, the second, fourth and so on, get the translucent grey
			// background.
			if (i % 2 == 1)
				playerRow.setBackgroundColor(0x88777777); // even color  0xNNRRGGBB NN for transparency
            // Cells
			TextView p = new TextView(this);
			p.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			setTextViewStyle(p);
			p.setTextColor(Color.WHITE);
			p.setText(players.get(i).getName());
			playerRow.addView(p);
			TextView ts = new TextView(this); // total shots
			ts.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			ts.setTextColor(Color.WHITE);
			// Added at index i so it lines up with totalShotsList and players when
			// updateTotalShots rewrites the totals.
			totalShotsTV.add(ts); // keep all textViews for updating at the end
			ts.setText("" + totalShotsList.get(i));
			setTextViewStyle(ts);
			playerRow.addView(ts);

			ImageButton eyeButton = new ImageButton(this);
			setImageButtonStyle(eyeButton);
			eyeButton.setImageResource(R.drawable.eye);
			// The player index is stored as the view id so the shared listener can tell which row
			// was tapped; the eye and plus buttons in a row carry the same id.
			eyeButton.setId(i);
			eyeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHoleStats(v.getId());
				}
			});
			playerRow.addView(eyeButton);
			ImageButton plusButton = new ImageButton(this);
			setImageButtonStyle(plusButton);
			plusButton.setImageResource(R.drawable.plus);
			plusButton.setId(i);
			plusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToAddSxS(v.getId());
				}
			});
			playerRow.addView(plusButton);
			scoreTable.addView(playerRow);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and again whenever the activity returns to the foreground, so shots
		// recorded in SxS_Add show up in the totals on return.
		readStrokesFromFileForAllPlayers();
		updateTotalShots();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.findItem(R.id.action_messaging).setVisible(ConfigurationController.INSTANCE.getWithMessaging());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    final int id = item.getItemId();
	    if (id == R.id.action_logout) 
		{
			// The hole part of each deleted file name comes from Hole.getId(), while reading uses
			// the hole number, so a file is removed only where those two agree.
			for (Player p : players)
			  for (Hole h: holes ){
				String player_hole_file = gameId+"_"+h.getId()+"_"+p.getId()+".txt";
				File file= new File(getFilesDir(), player_hole_file);
				file.delete();
			  }
			Log.i("WSXS","Delete stroke files and log out");
			Intent intent = new Intent(this, ReadXMLActivity.class);
			// Opens the XML reading screen with CLEAR_TOP and NEW_TASK so the activities above it
			// in the task are cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		} else if(id == R.id.action_messaging) {
			// League, user and code come from the people preferences, with "-" sent for any key
			// that is absent, and the language is taken from the device's default locale.
			SharedPreferences peopleSP = getSharedPreferences("people", MODE_PRIVATE);

			InAppBrowserKt.openFullScreenURL(String.format("https://messages.example/capp/messages.php?league=%s&user=%s&code=%s&lang=%s",
				peopleSP.getString("league", "-"),
				peopleSP.getString("user", "-"),
				peopleSP.getString("code", "-"),
				Locale.getDefault().getLanguage()), this);

			return true;
		}

		// Items other than logout and messaging are left to ParentActivity.
		return super.onOptionsItemSelected(item);
	}

	// when plus(+) clicked, go to add Scores
	public void goToAddSxS(int clicked_id) {
		Log.i("WalkingSXS","clicked id: "+clicked_id);
		// Passes the tapped player, the current hole and the game id and name; the add screen is
		// started without extra flags, so this activity's onStart runs again when it finishes.
		Intent intent = new Intent(WalkingSxSActivity.this, SxS_Add.class);
		intent.putExtra("Player", players.get(clicked_id));
		intent.putExtra("HoleNumber", currentHole);
		intent.putExtra("gameId", gameId);
		intent.putExtra("gameName", gameName);
		startActivity(intent);
	}

	/***** Show Shots *****/
	public void readStrokesFromFileForAllPlayers() {
		// The list is cleared and a 0 is added before each file is tried, so entry i stays aligned
		// with player i even when a file is missing.
		totalShotsList.clear();
		for (int i = 0; i < players.size(); i++) {
			totalShotsList.add(0); // default total shots to 0
			String player_hole_file = gameId+"_"+currentHole+"_"+players.get(i).getId() + ".txt";
			BufferedReader reader;
			try {
				InputStream inputStream = openFileInput(player_hole_file);
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					reader = new BufferedReader(inputStreamReader);
					int lineCount = 0;
					// Only lines are counted and their content is not parsed; a file with five
					// lines gives five strokes.
					while (reader.readLine() != null) {
						lineCount++;
					}
					inputStream.close();
					totalShotsList.set(i, lineCount); // total shots for this hole
				}
			} catch (FileNotFoundException e) {
				Log.i("WalkingSxS","File not found for player: "+player_hole_file);
			} catch (IOException e) {
				Log.i("WalkingSxS","Can not read file: " + e.toString());
			}
		}
	}

	/*** update total shots ***/
	public void updateTotalShots() {
		// Only the text views change; the values must already have been refreshed by
		// readStrokesFromFileForAllPlayers.
		for (int i = 0; i < players.size(); i++) {
			// set new value
			totalShotsTV.get(i).setText("" + totalShotsList.get(i));
		}
	}

	public void setFirstRowStyle(TextView tv) {
		tv.setBackgroundResource(R.drawable.first_row);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		// Converts 5 dp to pixels with the screen density, so at density 2.0 the padding is 10 px.
		int margin5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		tv.setPadding(margin5, margin5, margin5, margin5);
	}

	public void setTextViewStyle(View tv) {
		// Cells get a fixed 40 dp height, matching the image buttons, and 10 dp padding on every
		// side.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, height));
		int margin5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		tv.setPadding(margin5, margin5, margin5, margin5);
	}

	public void setImageButtonStyle(ImageButton ib) {
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		// Buttons are 20 dp wide and 40 dp high so they line up with the 40 dp text cells.
		ib.setLayoutParams(new TableRow.LayoutParams(width, height)); // w,h
		ib.setPadding(margin, margin, margin, margin);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/** HOLE ROW **/
	public void goToHole(int next) {
		Log.i("WalkingSxS","goToHole"+next+" current:"+currentHole+" total:"+numberOfHoles);
		// A step before hole 1 or past numberOfHoles shows an alert and starts nothing; for
		// example, hole 18 of 18 with next 1 is refused.
		if ((currentHole <= 1 && next == -1)){
			String no_prev_hole = getResources().getString(R.string.no_previous_hole);
			Utilities.alert(no_prev_hole, this);
		}else if(currentHole >= numberOfHoles && next == 1){
			String no_next_hole = getResources().getString(R.string.no_next_hole);
			Utilities.alert(no_next_hole, this);
		} else {
			Intent intent = new Intent(this, WalkingSxSActivity.class);
			intent.putExtra("gameName", gameName);
			intent.putExtra("gameId", gameId);
			intent.putExtra("leaderUrl", leaderUrl);
			// next is -1 or 1, so hole 5 leads to 4 or 6.
			intent.putExtra("HoleNumber", currentHole+next);
			intent.putExtra("GroupNumber", groupNumber);
			intent.putExtra("numHoles", numberOfHoles);
			intent.putExtra("Round", round);
			intent.putExtra("username", username);
			intent.putExtra("League", league);
			intent.putParcelableArrayListExtra("PlayerList", players);
			intent.putParcelableArrayListExtra("HolesList", holes);
		    // CLEAR_TOP removes the activities above an existing instance of this activity in the
		    // task when one is found.
		    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
			startActivity(intent);
			// Called right after startActivity so the slide direction applies to this transition:
			// left for forward and right for backward.
			if (next == 1) { //next hole forward
			       overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			    } else {
			       overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			    }
		}
	}//end goToHole
	
	/************ Upload FILE **********/
	public void askFile2Upload() {
		// The upload runs only from the positive button; the negative button has no listener and
		// just dismisses the dialog.
		String msg = getResources().getString(R.string.sync_msg_sxs_wtot2);
		String cancel = getResources().getString(R.string.cancel);
		String ok = getResources().getString(R.string.ok);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);	
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prepareFile2Upload();
			}
		});
		builder.setNegativeButton(cancel, null);
		builder.create().show();
	}

	public void prepareFile2Upload() {
		// A fresh counter per sync keeps the count of one sync from carrying over into the next.
		atomCounter = new AtomicInteger(0); // create a counter with starting value 0
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //convert date to string
		String datetime =  sdf.format(new Date());
		// Each player gets a separate .scores file and a separate upload task.
		for (int i = 0; i < players.size(); i++) {
			Log.i("WalkingSxS","Upload for player "+i+" "+players.get(i).getName()+" "+players.get(i).getId());
			StringBuilder csv= new StringBuilder();
			// Six header lines: username, round, game id, group, player id and the WSXS score
			// type.
			csv.append(username+System.getProperty("line.separator"));
			csv.append(round+System.getProperty("line.separator"));
			csv.append(gameId+System.getProperty("line.separator"));
			csv.append(players.get(i).getGroup()+System.getProperty("line.separator"));
			csv.append(players.get(i).getId()+System.getProperty("line.separator"));

			String scoreType = "WSXS"; //Walking SxS
			csv.append(scoreType+System.getProperty("line.separator"));
			
			// Hole j+1 is read from the file named with that number and scored against the par of
			// holes.get(j).
			for (int j = 0; j < holes.size(); j++) { // add each hole record line
				String player_hole_file = gameId+"_"+(j+1)+"_"+players.get(i).getId() + ".txt";
				String dataStr = readStrokesFromFile(player_hole_file, (j+1), holes.get(j).getPar());
				Log.i("WSXS","from file of hole "+(j+1)+": "+dataStr);
				csv.append(dataStr);
				// The separator is added even when the hole record is empty, so a hole with no
				// file yields a blank line and every later hole keeps its line position.
				csv.append(System.getProperty("line.separator")); // end of this hole
			}
			// The name depends only on the player id, so each sync overwrites that player's
			// previous file.
			String file2upload_name = "WSXS_" + players.get(i).getId() + ".scores";
			String file_content = csv.toString();
			FileOutputStream outputStream;
			try {
				outputStream = openFileOutput(file2upload_name, Context.MODE_PRIVATE);
				outputStream.write(file_content.getBytes());
				outputStream.close();

				// The network check runs once per player; when offline the file stays on the
				// device and an alert is shown for each player.
				if (Utilities.isNetworkAvailable(this)) {
					progressTV.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					// Every task gets the same counter and player count, plus the progress views
					// that are made visible just before.
					new UploadFileAsync(file2upload_name, league, gameId, this, players.size(), atomCounter,progressTV,progressBar,false).execute();
				} else {
					String no_internet_msg = getResources().getString(R.string.internet_required);
					String upload_later = getResources().getString(R.string.upload_later);
					Utilities.alert(no_internet_msg+System.getProperty("line.separator")+upload_later, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/******Read strokes from file ******/
	// returns the hole record: hole,strokes,landing codes,penalty,FIR,GIR,putts,sand save; empty if unreadable
	public String readStrokesFromFile(String file_name,int hole_id,int par) {
		// Stays empty and is returned as is when the file is missing or cannot be read.
		String dataStr = "";
		StringBuilder strokesString= new StringBuilder();
		BufferedReader reader;
		try {
			InputStream inputStream = openFileInput(file_name);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);
				String fileline = "";
				int strokes = 0, putts=0;
				boolean fir = false, gir=false, sandsave=false, greenBefore=false;
				String lastlanding="", puntypos="";
				while ((fileline = reader.readLine()) != null) {
					Log.i("Walking_SXS", "fileline: " + fileline);
					strokes++;
					// The -1 limit keeps trailing empty fields, and every line needs at least four
					// fields because index 2 holds the landing and index 3 the penalty.
					String[] checkData=fileline.split(",", -1);
					lastlanding = checkData[2];
					String penalty = checkData[3]; // * if penalty, 0 o.w.

					// Only the first stroke's penalty field is checked; when it is not "0", ",*"
					// plus that field is placed after all the landing codes.
					if(strokes == 1 && !penalty.equalsIgnoreCase("0"))
						puntypos=",*"+penalty;	// take penalty for first shot only
					strokesString.append(","+this.getCodeForLanding(lastlanding));

					if(strokes == 1 && lastlanding.equalsIgnoreCase(getResources().getString(R.string.fairway))) fir=true;
					// GIR means the green was reached with at least two strokes to spare against
					// par: by stroke 2 on a par 4, or by stroke 1 on a par 3.
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.green)) && strokes+2 <= par) gir=true;

					// Tested before greenBefore is set, so the stroke that first lands on the
					// green is not a putt and every later stroke is.
					if(greenBefore) putts++;
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.green))) greenBefore=true;
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.sand)))  sandsave=true;
				}
				// Sand save holds only when some stroke landed in sand, the hole was finished at
				// or under par and the last landing is the hole.
				if(sandsave && strokes <= par && // saved by sand
						lastlanding.equalsIgnoreCase(getString(R.string.hole)) ) sandsave=true;
				else sandsave=false;

				// Par 4 at hole 3 with landings fairway, green, green, hole and a first penalty of
				// "0" gives "3,4,F,G,G,H,1,1,2,0"; an empty file gives "3,0,0,0,0,0".
				dataStr=hole_id+","+strokes+strokesString.toString()+puntypos+","+toChar(fir)+","+toChar(gir)+","+putts+","+ toChar(sandsave); //use char: 0,1; use boolean: false,true
				inputStream.close();
			}
		} catch (FileNotFoundException e) {
			Log.i("WalkingSxS","File not found for player: "+file_name);
		} catch (IOException e) {
			Log.i("WalkingSxS","Can not read file: " + e.toString());
		}
		return dataStr;
	}

	/**
	 * Maps null to '?', true to '1' and false to '0'.
	 */
	public static char toChar(final Boolean b) {
		return (b==null)?'?':(b)?'1':'0';
	}

	/**
	 * Compares case-insensitively against the app's string resources in a fixed order, so the
	 * landings in the files must match the resource text in the current language; anything
	 * unmatched becomes "Z".
	 */
	public String getCodeForLanding(String landing) {
		if (landing.equalsIgnoreCase(getString(R.string.club)))
			return "T";
		if (landing.equalsIgnoreCase(getString(R.string.fairway)))
			return "F";
		if (landing.equalsIgnoreCase(getString(R.string.rough)))
			return "R";
		if (landing.equalsIgnoreCase(getString(R.string.rough_left)))
			return "RL";				
		if (landing.equalsIgnoreCase(getString(R.string.rough_right)))
			return "RR";
		if (landing.equalsIgnoreCase(getString(R.string.sand)))
			return "S";
		if (landing.equalsIgnoreCase(getString(R.string.green)))
			return "G";
		if (landing.equalsIgnoreCase(getString(R.string.hole)))
			return "H";
		if (landing.equalsIgnoreCase(getString(R.string.penalty)))
			return "PY";
		return "Z";
	}
	/**
	 * Counts strokes, FIR, GIR, putts and sand save the same way readStrokesFromFile does, takes
	 * the drive from field 3 of the first line, and shows everything in one alert instead of
	 * returning a record.
	 */
	public void showHoleStats(int clickedId) {
		int strokes=0, putts=0, dist=0;
		boolean fir=false,gir=false,sandsave=false; 
		
		String player_hole_file = gameId+"_"+currentHole+"_"+players.get(clickedId).getId() + ".txt";
		BufferedReader reader;
		// currentHole must lie between 1 and holes.size(), since it picks the par by position.
		int par = holes.get(currentHole - 1).getPar();
		try {
			InputStream inputStream = openFileInput(player_hole_file);
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				reader = new BufferedReader(inputStreamReader);
				String fileline = "";
				boolean greenBefore=false, sandBefore=false;
				String lastlanding="";
				while ((fileline = reader.readLine()) != null) {
					Log.i("SxS_Stat", "fileline: " + fileline);
					strokes++;
					String[] checkData=fileline.split(",", -1);
					lastlanding = checkData[2];
					String driveField = checkData[3];

					if(strokes==1) {
						// The upload record reads the same field as a penalty marker, which shows
						// as a drive of 0.
						try {
							dist= Integer.parseInt(driveField);
						} catch (NumberFormatException e) {
							dist= 0;
						}
						Log.i("SxS_Stat", "Drive " + dist);
					}

					if(strokes == 1 && lastlanding.equalsIgnoreCase(getResources().getString(R.string.fairway))){ 
						fir=true;
						Log.i("SxS_Stat", "FIR is true");				
					}
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.green)) && strokes+2 <= par){ 
						gir=true;
						Log.i("SxS_Stat", "GIR is true");				
					}
					if(greenBefore){	putts++;Log.i("SxS_Stat", "Putts++ now is "+putts);	}
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.green)))	 	greenBefore=true;
					if(lastlanding.equalsIgnoreCase(getResources().getString(R.string.sand)))	 	sandBefore=true;
				} //END WHILE
				// sandBefore records a sand landing anywhere on the hole; the save also needs
				// strokes at or under par and a final landing in the hole.
				if(sandBefore && strokes <= par && lastlanding.equalsIgnoreCase(getString(R.string.hole)))
				{	sandsave=true;		Log.i("SxS_Stat", "SandSave is true");				}
				else
					sandsave=false;
				inputStream.close();
			}//END IF
		} catch (FileNotFoundException e) {
			Log.i("SxS_Stat","File not found: "+player_hole_file);
		} catch (IOException e) {
			Log.i("SxS_Stat","Can not read file: " + e.toString());
		} 
		// The dialog is shown even when the file is missing, with zero counts and every yes/no
		// flag as no.
		String stat = getString(R.string.stats)+System.getProperty("line.separator"); // get from resources
		String par1= getString(R.string.par)+": "+par+System.getProperty("line.separator");
		String strk1= getString(R.string.strokes)+": "+strokes+System.getProperty("line.separator");
		String fir1= getString(R.string.fir)+": "+ toYesNo(fir ? 1 : 0)+System.getProperty("line.separator");
		String gir1= getString(R.string.gir)+": "+ toYesNo(gir ? 1 : 0)+System.getProperty("line.separator");
		String sandsave1= getString(R.string.sand_save)+": "+ toYesNo(sandsave ? 1 : 0)+System.getProperty("line.separator");
		String putts1= getString(R.string.putts)+": "+putts+System.getProperty("line.separator");
		String distance1= getString(R.string.drive)+": "+dist+System.getProperty("line.separator");
		Utilities.alert(stat+par1+strk1+fir1+gir1+sandsave1+putts1+distance1, this);
	}

	/**
	 * Only 1 maps to the yes string; any other value gives no.
	 */
	public String toYesNo(int t){
		int YES=1;		String yes =getString(R.string.yes); 
		String no =getString(R.string.no); 
		return (t == YES)? yes :no ;
	}
	@Override
	public void onBackPressed() {
		// super is not called, so the back key only shows this message and never closes the
		// screen; leaving goes through hole navigation, the spinner or logout.
		String not_allowed = getString(R.string.back_button_msg);
		Utilities.alert(not_allowed,this);
	}
}
