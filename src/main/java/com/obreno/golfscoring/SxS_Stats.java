/*
 * Shows one player's stats for one hole of a game, worked out from a per-stroke text file in
 * app-private storage. onCreate takes the player, hole, par and game details from the launching
 * intent. It builds the file name from the game id, hole number and player id, fills the header
 * views, and then calls readStrokesFromFile. That method replays each stroke line to set the
 * stroke and putt counts and the fairway, green-in-regulation and sand-save boxes, so those views
 * must be bound before it runs.
 */
package com.obreno.golfscoring;

import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import golf.plus.connectapp.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SxS_Stats extends AppCompatActivity {
    TextView holeAndGroupTV, playerTV, strokesTV, parTV, puttsTV;
    CheckBox firCheckBox, girCheckBox, sandSaveCheckBox;
    Player player;
    /**
     * The -1 values stay when an extra is missing; strokeCount is reset and filled by
     * readStrokesFromFile.
     */
    int holeNumber = -1, groupNumber = -1, strokeCount = 0, par4thisHole = -1;
    String gameName, gameId, league, FILENAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sxs_stats);
        //Read the extra input values from the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            player = (Player) extras.get("Player");
            holeNumber = extras.getInt("HoleNumber", holeNumber);
            groupNumber = extras.getInt("GroupNumber", groupNumber);
            par4thisHole = extras.getInt("par", par4thisHole);
            gameName = extras.getString("gameName");
            gameId = extras.getString("gameId");
            league = extras.getString("League");
            // For example, game id g7, hole 3 and player id 12 give g7_3_12.txt.
            FILENAME = gameId + "_" + holeNumber + "_" + player.getId() + ".txt";
        }

        //Assign the views
        holeAndGroupTV = findViewById(R.id.holeAndGroupTV);
        playerTV = findViewById(R.id.playerNameTV);
        strokesTV = findViewById(R.id.strokesTV);
        parTV = findViewById(R.id.parTV);
        puttsTV = findViewById(R.id.puttsTV);

        //SetView items
        holeAndGroupTV.setText(getString(R.string.hole) + " #" + holeNumber + " | " + gameName);
        playerTV.setText(player.getName());
        parTV.setText(par4thisHole + "");

        firCheckBox = findViewById(R.id.firCheckBox);
        girCheckBox = findViewById(R.id.girCheckBox);
        sandSaveCheckBox = findViewById(R.id.sandSaveCheckBox);

        readStrokesFromFile();
    }

    /**
     * Resets every view first, so a missing file shows zeros and empty boxes rather than stale
     * values.
     */
    public void readStrokesFromFile() {
        strokesTV.setText("0");
        firCheckBox.setChecked(false);
        girCheckBox.setChecked(false);
        sandSaveCheckBox.setChecked(false);
        puttsTV.setText("0");

        try {
            InputStream inputStream = openFileInput(FILENAME);
            if ( inputStream != null ) {
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader bufReader = new BufferedReader(isReader);
                String line, lastline = "";
                String[] lineArray;
                strokeCount = 0;
                int puttCount = 0;
                boolean greenlanded = false, sandtrapped = false;
                while (( line = bufReader.readLine()) != null ) {
                    Log.i("SxS_Stat", "fileline: " + line);
                    // Each line of the file is one stroke, and comma field 2 is the lie that
                    // stroke ended in.
                    strokeCount++;
                    lineArray = line.split(",");
                    String direction = lineArray[1];
                    lastline = lineArray[2];
                    String distance = lineArray[3];
                    //Lies are compared against the localized string values
                    if (strokeCount == 1 && lastline.equalsIgnoreCase(getResources().getString(R.string.fairway)))
                        firCheckBox.setChecked(true);
                    // Green in regulation means on the green with at least two strokes left for
                    // par: par 4 reached on stroke 2 gives 2 + 2 = 4, which passes, while stroke 3
                    // does not.
                    if (lastline.equalsIgnoreCase(getResources().getString(R.string.green)) && strokeCount + 2  <= par4thisHole)
                        girCheckBox.setChecked(true);
                    //Every stroke after first reaching the green counts as a putt
                    if (greenlanded) puttCount++;
                    // This flag is set after the putt check, so the stroke that reaches the green
                    // is not a putt: fairway, green, green, hole counts two putts.
                    if (lastline.equalsIgnoreCase(getResources().getString(R.string.green))) greenlanded = true;
                    if (lastline.equalsIgnoreCase(getResources().getString(R.string.sand))) sandtrapped = true;
                }
                strokesTV.setText(strokeCount + "");
                puttsTV.setText(puttCount + "");
                // A sand save needs a sand lie on any stroke, a score at or under par, and a final
                // lie equal to the hole string; lastline starts empty, so an empty file never sets
                // it.
                if (sandtrapped && strokeCount <= par4thisHole && lastline.equalsIgnoreCase(getString(R.string.hole))) sandSaveCheckBox.setChecked(true);

                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            // A hole with no strokes recorded has no file, so the reset values stay.
            Log.i("SxS_Stat", "File not found: " + FILENAME );
        } catch (IOException e) {
            Log.i("SxS_Stat" , "Can not read file: " + e.toString());
        }
    }
}
