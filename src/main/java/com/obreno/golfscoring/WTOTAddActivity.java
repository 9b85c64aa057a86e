/*
 * Lets the user enter one player's totals for one hole (strokes, putts, fairway hit, green in
 * regulation, sand save and drive) and keeps them in the wtot_vals shared preferences. Entries are
 * keyed by player id, game id and hole number, so each player and hole pair has its own set.
 * onResume loads the stored values into the spinners, check boxes and drive field, and onPause
 * writes them back, so the data survives leaving the screen. The options menu offers logout, which
 * wipes wtot_vals and opens ReadXMLActivity, and a messaging page built from the people
 * preferences.
 */
package com.obreno.golfscoring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obreno.golfscoring.controllers.ConfigurationController;
import com.obreno.golfscoring.utils.InAppBrowserKt;

import golf.plus.connectapp.R;

import java.util.Locale;

public class WTOTAddActivity extends ParentActivity {
    TextView tournamentTV, playerAndHoleTV, parTV;
    CheckBox firCheckBox, girCheckBox, sandSaveCheckBox;
    Spinner strokesSpinner, puttsSpinner;
    EditText driveEditText;
    Player player;
    int holeNumber = -1, groupNumber = -1, par4thisHole = -1;
    String gameName, gameId, league, FILENAME;
    /**
     * Set by logout so that the onPause which follows starting the next activity does not write
     * this hole back into the just-cleared preferences.
     */
    Boolean loggingout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wtot2_add2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            player = (Player) extras.get("Player");
            holeNumber = extras.getInt("HoleNumber", holeNumber);
            groupNumber = extras.getInt("GroupNumber", groupNumber);
            par4thisHole = extras.getInt("par", par4thisHole);
            gameName = extras.getString("gameName");
            gameId = extras.getString("gameId");
            league = extras.getString("League");
            FILENAME = gameId + "_" + holeNumber + "_" + player.getId() + ".txt";
        }

        //Assign the views
        tournamentTV = findViewById(R.id.tournamentTV);
        playerAndHoleTV = findViewById(R.id.playerAndHoleTV);
        strokesSpinner = findViewById(R.id.strokesSpinner);
        parTV = findViewById(R.id.parTV);
        puttsSpinner = findViewById(R.id.puttsSpinner);
        driveEditText = findViewById(R.id.driveEditText);

        //SetView items
        tournamentTV.setText(gameName);
        playerAndHoleTV.setText(getString(R.string.hole) + " #" + holeNumber + " | " + player.getName());
        parTV.setText(par4thisHole + "");

        firCheckBox = findViewById(R.id.firCheckBox);
        girCheckBox = findViewById(R.id.girCheckBox);
        sandSaveCheckBox = findViewById(R.id.sandSaveCheckBox);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //load from shared preference the data for the current hole
        SharedPreferences shpref = getSharedPreferences("wtot_vals", MODE_PRIVATE);
        // This must match the prefix built in onPause: player 12, game g7 and hole 3 give keys
        // such as 12_g7_3_strokes.
        String keyPrefix = player.getId()+"_"+gameId+"_"+holeNumber;
        int strokes, putts, fir, gir, sandsave, drive;
        strokes = shpref.getInt(keyPrefix+"_strokes", 0);
        fir = shpref.getInt(keyPrefix+"_fir", 0);
        gir = shpref.getInt(keyPrefix+"_gir", 0);
        sandsave = shpref.getInt(keyPrefix+"_sandsave", 0);
        // A value of -1 means no stored putt count, and it also stays when the stored value is not
        // an int, because the ClassCastException is ignored.
        putts = -1;
        try { 	putts = shpref.getInt(keyPrefix+"_putts", -1); }
        catch (ClassCastException e) { 	}
        drive = shpref.getInt(keyPrefix+"_drive", 0);

        //set the saved values to our Views
        strokesSpinner.setSelection(strokes);
        puttsSpinner.setSelection(putts);
        firCheckBox.setChecked(intToBool(fir));
        girCheckBox.setChecked(intToBool(gir));
        sandSaveCheckBox.setChecked(intToBool(sandsave));
        driveEditText.setText(drive+"");
        // A par 3 or lower hole has no drive to record, so the field is hidden and forced to 0,
        // which makes onPause save 0.
        if (par4thisHole<=3) {
            driveEditText.setVisibility(View.INVISIBLE);
            driveEditText.setText("0");
        }
    }

    @Override
    protected void onPause() {
        Log.i("WTOT_add", "onPause()");
        //Save the values for this hole, except when logging out, which clears the shared preferences
        if (!loggingout) {
            SharedPreferences sharedPrefs = getSharedPreferences("wtot_vals", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            String keyPrefix = player.getId()+"_"+gameId+"_"+holeNumber;
            // Stores the selected item id, which onResume later passes back to setSelection as a
            // position.
            editor.putInt(keyPrefix+"_strokes",(int)strokesSpinner.getSelectedItemId());
            editor.putInt(keyPrefix+"_putts", (int)puttsSpinner.getSelectedItemId());
            editor.putInt(keyPrefix+"_fir", boolToInt(firCheckBox.isChecked()));
            editor.putInt(keyPrefix+"_gir", boolToInt(girCheckBox.isChecked()));
            editor.putInt(keyPrefix+"_sandsave", boolToInt(sandSaveCheckBox.isChecked()));
            int drive = 0;
            try {
                drive = Integer.parseInt(driveEditText.getText().toString());
            } catch (NumberFormatException e) {
                //an empty or invalid drive entry is saved as 0
            }
            editor.putInt(keyPrefix+"_drive", drive);

            // commit writes synchronously, so the values are stored before this pause completes.
            editor.commit();
        }
        // Reset so that a later pause of this same instance saves normally again.
        loggingout=false;
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The messaging item is shown only when the configuration enables messaging.
        menu.findItem(R.id.action_messaging).setVisible(ConfigurationController.INSTANCE.getWithMessaging());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            loggingout=true;
            SharedPreferences settings = getSharedPreferences("wtot_vals", MODE_PRIVATE);
            // This clears every player, game and hole entry, not just the current hole.
            settings.edit().clear().commit();
            Log.i("WTOT_Add", "Clear shared prefs and log out");
            Intent main = new Intent(this, ReadXMLActivity.class);
            startActivity(main);
            return true;
        } else if (id == R.id.action_messaging){
            //Read league, user and code from preferences
            SharedPreferences peopleInfo = getSharedPreferences("people", MODE_PRIVATE);
            // Any missing preference is sent as "-", and the device language code is passed as
            // lang.
            String url = String.format("https://appx.example/capp/messages.php?league=%s&user=%s&code=%s&lang=%s", peopleInfo.getString("league", "-"), peopleInfo.getString("user", "-"), peopleInfo.getString("code", "-"), Locale.getDefault().getLanguage());
            InAppBrowserKt.openFullScreenURL(url, this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only 1 maps to true, so any other stored number, including the default 0, shows as
     * unchecked.
     */
    public Boolean intToBool(int f) {
        return f == 1;
    }

    public int boolToInt(boolean b) {return b ? 1 : 0;}

}
