/*
 * Shows one hole of a walking-total golf round for a group of players and lets the user step
 * between holes, sync scores, and open the leaderboard, messaging, pairing and help pages. Each
 * hole is a fresh launch of this same activity: goToHole and the spinner pack the whole state
 * (players, holes, game identifiers, the changed-data and dialog flags) into an Intent, and
 * onCreate unpacks it. Per-player, per-hole values live in the "wtot_vals" SharedPreferences under
 * keys built from player id, game id and hole number. refreshPlayers reads those values for the
 * current hole, while prepareFile2Upload reads them for every hole, writes one text file per
 * active scorer and hands each file to UploadFileAsync. A launch whose extras carry
 * wasDataChanged=true starts that upload from inside onCreate.
 */
package com.obreno.golfscoring;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obreno.golfscoring.api.UploadFileAsync;
import com.obreno.golfscoring.controllers.ConfigurationController;
import com.obreno.golfscoring.utils.InAppBrowserKt;
import com.google.android.material.tabs.TabLayout;

import golf.plus.connectapp.PlayerFragment;
import golf.plus.connectapp.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class WalkingTotal2Activity extends ParentActivity implements PlayerFragment.OnListFragmentInteractionListener {

    Button syncButton;
    /**
     * Recreated on every prepareFile2Upload call and shared, together with players.size(), by all
     * UploadFileAsync tasks started in that call.
     */
    AtomicInteger atomCounter;

    Spinner goToHoleSpinner;

    ArrayList<Player> players;
    ArrayList <Hole> holes;
    String gameName, leaderUrl, buttonTAG, gameId, league, round, username;
    /**
     * These defaults survive only when the launching Intent lacks the matching extra; currentHole
     * is 1-based, so the current hole's data is holes.get(currentHole - 1).
     */
    int numberOfHoles = 18, groupNumber = -1, currentHole = -1;

    //true if any player of the group is an attest player
    private boolean mWithScorePlus;
    /**
     * Set through setDataChanged and forwarded as "wasDataChanged" on the next hole launch, where
     * onCreate then uploads.
     */
    private boolean mWasDataChanged;
    Boolean loggingout = false;
    //flag to check if we already asked are considering the yes/no question regarding LOAD
    private boolean mDialogWasShown = false;

    TextView progressTV;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.walking_total_2);

        // The progress views are looked up before the extras are read because prepareFile2Upload,
        // which may run a few lines below, shows them.
        progressTV = findViewById(R.id.progressTV);
        progressBar = findViewById(R.id.progressBar);

        Bundle callingBundle = getIntent().getExtras();
        if(callingBundle!=null) {
            players = (ArrayList<Player>) callingBundle.get("PlayerList");
            // Recomputed from the received list: true as soon as any player is an attest player.
            // It decides whether the load question is asked and is also passed to every upload
            // task.
            mWithScorePlus = false;
            if(players != null) {
                for (int pos = 0; pos < players.size(); pos++) {
                    if (players.get(pos).isAttest()) {
                        mWithScorePlus = true;
                        break;
                    }
                }
            }
            holes = (ArrayList<Hole>) callingBundle.get("HolesList");
            // getInt falls back to the current field value, so a missing extra leaves 18 holes,
            // group -1 and hole -1.
            numberOfHoles = callingBundle.getInt("numHoles", numberOfHoles);
            currentHole = callingBundle.getInt("HoleNumber", currentHole);
            groupNumber = callingBundle.getInt("GroupNumber", groupNumber);
            gameName = callingBundle.getString("gameName");
            leaderUrl = callingBundle.getString("leaderUrl");
            buttonTAG = callingBundle.getString("buttonTAG");
            gameId = callingBundle.getString("gameId");
            league = callingBundle.getString("League");
            round = callingBundle.getString("Round");
            username = callingBundle.getString("username");
            // Checked only after every field that prepareFile2Upload reads (players, holes,
            // username, round, gameId, league) has been filled from the extras.
            if(callingBundle.getBoolean("wasDataChanged", false)){
                prepareFile2Upload();
            }
            // Carried across hole launches so the load question below appears at most until it has
            // been answered once.
            mDialogWasShown = callingBundle.getBoolean("dialogWasShown", false);
        }
        ((TextView)findViewById(R.id.tournamentTV)).setText(gameName);
        setTitle("");

        Button currentHoleButton = findViewById(R.id.b_current_hole),
                prevHoleButton = findViewById(R.id.b_prev_hole),
                nextHoleButton = findViewById(R.id.b_next_hole);

        // The side buttons name the neighbouring holes. For example, with currentHole 5, prev
        // shows hole 4 with the par of holes.get(3) and next shows hole 6 with the par of
        // holes.get(5). A side button is blank on the first hole or when currentHole equals
        // holes.size().
        if(currentHole == 1){
            prevHoleButton.setText("");
        } else {
            prevHoleButton.setText(String.format(Locale.getDefault(), getString(R.string.hole_n), currentHole -1, holes.get(currentHole -2).getPar()));
        }
        currentHoleButton.setText(String.format(Locale.getDefault(), getString(R.string.hole_n), currentHole, holes.get(currentHole -1).getPar()));
        if(currentHole == holes.size()){
            nextHoleButton.setText("");
        }  else {
            nextHoleButton.setText(String.format(Locale.getDefault(), getString(R.string.hole_n), currentHole +1, holes.get(currentHole).getPar()));
        }

        // Bounds are checked inside goToHole, so a blank button still answers a tap with an alert.
        prevHoleButton.setOnClickListener(v -> goToHole(-1));
        nextHoleButton.setOnClickListener(v -> goToHole(1));
        syncButton = findViewById(R.id.syncButton);
        syncButton.setOnClickListener(v -> askFile2Upload());
        Button leaderboardButton = findViewById(R.id.leaderboardButton);
        if(buttonTAG!=null)
            leaderboardButton.setText(buttonTAG);

        // A tap does nothing when no leaderboard URL was passed in.
        leaderboardButton.setOnClickListener(v -> {
            if(leaderUrl!=null) {
                Utilities.openFullScreenURL(leaderUrl, this);
            }
        });

        goToHoleSpinner = findViewById(R.id.goToHoleSpinner);
        // Slot 0 holds the prompt and slots 1..n hold hole numbers, so a selected position equals
        // a hole number; 18 holes give 19 entries.
        String [] spinnerArray = new String[holes.size() +1];
        spinnerArray[0] = getString(R.string.go_to_hole);

        TabLayout tabLayout = findViewById(R.id.tl_holes);

        for(int i = 0; i < holes.size(); i++){
            tabLayout.addTab(tabLayout.newTab().setText("Hole "+(i + 1)));
            spinnerArray[i+1] = ""+(i + 1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        goToHoleSpinner.setAdapter(adapter);

        goToHoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The prompt at position 0, which is the initial selection, never launches
                // anything. Any other position starts that hole with the same extras as goToHole,
                // but without CLEAR_TOP and without a slide animation.
                if (pos > 0) {
                    Intent goToHoleIntent = new Intent(WalkingTotal2Activity.this, WalkingTotal2Activity.class);
                    goToHoleIntent.putExtra ("wasDataChanged", mWasDataChanged);
                    goToHoleIntent.putExtra ("gameName", gameName);
                    goToHoleIntent.putExtra ("leaderUrl", leaderUrl);
                    goToHoleIntent.putExtra ("buttonTAG", buttonTAG);
                    goToHoleIntent.putExtra ("gameId", gameId);
                    goToHoleIntent.putExtra ("HoleNumber", pos);
                    goToHoleIntent.putExtra ("GroupNumber", groupNumber);
                    goToHoleIntent.putExtra ("numHoles", numberOfHoles);
                    goToHoleIntent.putExtra ("League", league);
                    goToHoleIntent.putExtra ("Round", round);
                    goToHoleIntent.putExtra ("username", username);
                    goToHoleIntent.putExtra ("dialogWasShown", mDialogWasShown);
                    goToHoleIntent.putParcelableArrayListExtra("PlayerList", players);
                    goToHoleIntent.putParcelableArrayListExtra("HolesList", holes);
                    startActivity(goToHoleIntent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Must run after holes and currentHole are set, because refreshPlayers takes each player's
        // par from holes.get(currentHole - 1).
        refreshPlayers();

        //no attest player in the group: ask whether to load the match or edit the group
        if(!mWithScorePlus && !mDialogWasShown) {
            // Yes only records that the question was handled. No opens a second dialog whose OK
            // opens the pairing page; mDialogWasShown is set only once that OK is pressed.
            AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
            infoDialog.setMessage(getString(R.string.do_yo_want_to_load_the_match));
            infoDialog.setPositiveButton(getString(R.string.yes),
                    (dialog, which) -> {
                        dialog.dismiss();
                        mDialogWasShown = true;
                    });
            infoDialog.setNegativeButton(getString(R.string.no),
                    (dialog, which) -> {
                        AlertDialog.Builder editGroupDialog = new AlertDialog.Builder(this);
                        editGroupDialog.setMessage(getString(R.string.edit_the_group));
                        editGroupDialog.setPositiveButton(getString(R.string.ok),
                                (dialog1, which1) -> {
                                    dialog1.dismiss();
                                    modifyPairing();
                                    mDialogWasShown = true;
                                });
                        editGroupDialog.create().show();
                    });

            infoDialog.create().show();
        }
    }

    /**
     * Copies the stored values for the current hole into each Player and hands the list to the
     * players fragment. For example, player "P7" in game "G1" on hole 3 reads keys like
     * "P7_G1_3_strokes". Strokes, FIR, GIR, sand save and drive default to 0, and putts and score
     * control default to -1. The key is built with Locale.US so its digits match the plain
     * concatenation used in prepareFile2Upload.
     */
    private void refreshPlayers() {
        SharedPreferences settings = getSharedPreferences("wtot_vals", MODE_PRIVATE);

        for(int i = 0; i < players.size(); i++){
            Player player = players.get(i);
            String sharedKey = String.format(Locale.US, "%s_%s_%d", player.getId(), gameId, currentHole);
            int strokes = settings.getInt(sharedKey+"_strokes",0);
            int putts;
            // SharedPreferences.getInt throws ClassCastException when the key holds a non-int
            // value; such a putts entry is then treated as unset (-1).
            try {
                putts = settings.getInt(sharedKey+"_putts",-1);
            }
            catch ( ClassCastException ex){
                putts =  -1;
            }
            int fir = settings.getInt(sharedKey+"_fir",0);
            int gir = settings.getInt(sharedKey+"_gir",0);
            int sandSave = settings.getInt(sharedKey+"_sandsave",0);
            int drive = settings.getInt(sharedKey+"_drive",0);
            int scoreControl = settings.getInt(sharedKey+"_score_control",-1);

            player.setStrokes(strokes);
            player.setPar(holes.get(currentHole - 1).getPar());
            // The flags are stored as ints, and only the exact value 1 counts as true.
            player.setFIR(fir == 1);
            player.setGIR(gir == 1);
            player.setSandSave(sandSave == 1);
            player.setPutts(putts);
            player.setDrive(drive);
            player.setScoreControl(scoreControl);
        }

        // If the fragment is not found, the Player objects are still updated but nothing is
        // redrawn.
        PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.f_players);
        if(playerFragment!=null){
           playerFragment.setPlayers(players);
        }
    }

    /**
     * Moves one hole back (-1) or forward (1) by relaunching this activity with HoleNumber =
     * currentHole + direction. For example, on hole 18 of 18, direction 1 only raises the "no next
     * hole" alert. The upper bound here is numberOfHoles from the extras, not holes.size().
     */
    public void goToHole(int direction){
        Log.i("WTOT2", "goToHole"+direction+" current:"+currentHole + " total:" + numberOfHoles);
        if(direction == -1 && currentHole <= 1) {
            Utilities.alert(getResources().getString(R.string.no_previous_hole),this);
        } else if(direction == 1 && currentHole >= numberOfHoles) {
            Utilities.alert(getResources().getString(R.string.no_next_hole),this);
        } else {
            Intent holeIntent = new Intent(WalkingTotal2Activity.this, WalkingTotal2Activity.class);

            //pass all parameters we have and we may need
            holeIntent.putExtra("wasDataChanged", mWasDataChanged);
            holeIntent.putExtra("gameName", gameName);
            holeIntent.putExtra("leaderUrl", leaderUrl);
            holeIntent.putExtra("buttonTAG", buttonTAG);
            holeIntent.putExtra("gameId", gameId);
            holeIntent.putExtra("HoleNumber", currentHole+ direction); //move to the previous or next hole
            holeIntent.putExtra("GroupNumber", groupNumber);
            holeIntent.putExtra("numHoles", numberOfHoles);
            holeIntent.putExtra("League", league);
            holeIntent.putExtra("Round", round);
            holeIntent.putExtra("username", username);
            holeIntent.putExtra("dialogWasShown", mDialogWasShown);
            holeIntent.putParcelableArrayListExtra("PlayerList", players);
            holeIntent.putParcelableArrayListExtra("HolesList", holes);
            // CLEAR_TOP clears any existing instance of this activity in the task, and anything
            // above it, rather than stacking one screen per hole.
            holeIntent.setFlags(holeIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(holeIntent);

            // Forward moves slide in from the right (push_left), backward moves from the left,
            // matching the direction of travel.
            if(direction == 1)
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            else
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //if messaging config is set to false - hide option
        menu.findItem(R.id.action_messaging).setVisible(ConfigurationController.INSTANCE.getWithMessaging());

        //if modifying pairing config is set to false - hide option
        menu.findItem(R.id.action_modify_pairing).setVisible(ConfigurationController.INSTANCE.getWithModifyPairings());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout clears every stored hole value for all games and players before returning to
        // ReadXMLActivity in a cleared task.
        if (id == R.id.action_logout) {
            loggingout = true;
            getSharedPreferences("wtot_vals", MODE_PRIVATE).edit().clear().apply();
            Log.i("WTOT","Clear shared prefs and log out");
            Intent loginScreen = new Intent(WalkingTotal2Activity.this, ReadXMLActivity.class);
            loginScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginScreen);

            return true;
        }
        else if (id ==R.id.action_messaging) {
            // The messaging and pairing pages both take the "eid" from the "people" preferences,
            // defaulting to "-", plus the device language code.
            String eid = getSharedPreferences("people", MODE_PRIVATE).getString("eid", "-");
            String lang = Locale.getDefault().getLanguage();

            InAppBrowserKt.openFullScreenURL(String.format("https://scores.example/capp/messages.php?eid=%s&lang=%s",eid,lang), this);
            return true;
        }
        else if (id ==R.id.action_modify_pairing) {
            modifyPairing();
            return true;
        }
        else if (id ==R.id.action_info) {
            // Opens the fixed help page in the full-screen browser.
            Utilities.openFullScreenURL(InAppBrowserKt.HELP_URL, this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the group-management page; it is reached from the menu and from the No branch of the
     * load question.
     */
    private void modifyPairing (){
        String eid = getSharedPreferences("people", MODE_PRIVATE).getString("eid", "-");
        String lang = Locale.getDefault().getLanguage();
        InAppBrowserKt.openFullScreenURL(String.format("https://scores.example/capp/manage.php?eid=%s&lang=%s",eid,lang), this);
    }

    /**
     * Asks for confirmation before uploading; the null cancel listener only dismisses the dialog.
     */
    public void askFile2Upload(){
        String title = getResources().getString(R.string.sync_msg_sxs_wtot2);
        String cancelLabel = getResources().getString(R.string.cancel);
        String okLabel = getResources().getString(R.string.ok);

        AlertDialog.Builder syncDialog = new AlertDialog.Builder(this);
        syncDialog.setMessage(title);
        syncDialog.setPositiveButton(okLabel,
                (dialog, which) -> prepareFile2Upload());

        syncDialog.setNegativeButton(cancelLabel, null);
        syncDialog.create().show();
    }

    /**
     * Writes and uploads one file per player marked isActiveScore. The file starts with six lines:
     * username, round, game id, the scorer's group, the scorer's id and "WTOT". Then comes a
     * single line of six values per hole (strokes, FIR, GIR, putts, sand save, drive), all joined
     * by commas. When an attest player exists, the file adds "attest", that player's id and their
     * stroke list.
     */
    public void prepareFile2Upload(){
        atomCounter = new AtomicInteger(0);

        Player attest = null;
        // attest is found before the files are written, so every scorer's file gets the attest
        // block wherever the attest player stands in the list.
        for(int i = 0; i < players.size(); i++){
            // The loop does not stop at the first match, so with several attest players the last
            // one in the list is used.
            if(players.get(i).isAttest()){
                attest = players.get(i);
            }
        }
        for(int i = 0; i < players.size(); i++){
            if(players.get(i).isActiveScore()) {
                // Fetched inside the loop; the same preferences object serves every scorer.
                SharedPreferences settings = getSharedPreferences("wtot_vals", MODE_PRIVATE);

                // openFileOutput with MODE_PRIVATE replaces any earlier file of the same name, so
                // each call writes fresh content for that scorer.
                String fileName = "WTOT_" + players.get(i).getId() + ".scores";
                StringBuilder content = new StringBuilder();
                // Username
                content.append(username).append(System.getProperty("line.separator"));
                // Round
                content.append(round).append(System.getProperty("line.separator"));
                // GameId
                content.append(gameId).append(System.getProperty("line.separator"));
                // Group
                content.append(players.get(i).getGroup()).append(System.getProperty("line.separator"));
                // ScorekeeperId
                content.append(players.get(i).getId()).append(System.getProperty("line.separator"));
                content.append("WTOT").append(System.getProperty("line.separator")); //APP TYPE

                // Empty before the first hole so the hole line has no leading comma; from the
                // second hole on it separates the holes.
                String commaVar = "";
                for (int j = 0; j < holes.size(); j++) {
                    String sharedKey = players.get(i).getId() + "_" + gameId + "_" + (j + 1);
                    int strokes = settings.getInt(sharedKey+"_strokes",0);
                    int putts;
                    try {
                        putts = settings.getInt(sharedKey+"_putts",-1);
                    }
                    catch ( ClassCastException ex){
                        putts =  -1;
                    }
                    int fir = settings.getInt(sharedKey+"_fir",0);
                    int gir = settings.getInt(sharedKey+"_gir",0);
                    int sandsave = settings.getInt(sharedKey+"_sandsave",0);
                    int drive = settings.getInt(sharedKey+"_drive", 0);

                    // Unset putts are written as "-". For example, two holes give
                    // "4,1,0,2,0,1,5,0,1,-,0,0", where the second hole had no putts recorded.
                    String holeValues = new StringBuilder().append(commaVar).append(strokes).append(",").append(fir).append(",").append(gir).append(",").append(putts != -1? putts : "-").append(",").append(sandsave).append(",").append(drive).toString();
                    Log.i("WTOT", "upload:" + holeValues);
                    content.append(holeValues);
                    commaVar =  ",";
                }

                //here we store Attest values in a new line
                if(attest != null) {
                    content.append(System.getProperty("line.separator")).append("attest").append(System.getProperty("line.separator"));
                    content.append(attest.getId()).append(System.getProperty("line.separator"));

                    for (int k = 0; k < holes.size(); k++) {
                        String sharedKey = attest.getId() + "_" + gameId + "_" + (k + 1);
                        int strokes = settings.getInt(sharedKey+"_strokes",0);
                        content.append(strokes);
                        // The separator is skipped after the last hole, so the attest stroke list
                        // has no trailing comma.
                        if(k != holes.size() - 1 ) {
                            content.append(",");
                        }
                    }

                }

                try {
                    // The file is written before the network check, so it exists on internal
                    // storage even when the upload has to wait.
                    FileOutputStream fOut = openFileOutput(fileName, MODE_PRIVATE);
                    fOut.write(content.toString().getBytes());
                    fOut.close();
                    // Checked once per scorer file, so when offline the alert appears once for
                    // each active scorer.
                    if (Utilities.isNetworkAvailable(this)) {
                        progressTV.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        UploadFileAsync uploadFileAsync = new UploadFileAsync(fileName, league, gameId, this, players.size(), atomCounter, progressTV, progressBar, mWithScorePlus);
                        uploadFileAsync.setListener(result -> {
                            // A null result means every file went up; any other result is shown as
                            // the message text.
                            Toast toast = Toast.makeText(this, result == null? getResources().getString(R.string.all_files_uploaded) : result, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            //refresh shared values of players
                            refreshPlayers();
                        });

                        // Each active scorer gets its own task, all started in the same call and
                        // sharing atomCounter.
                        uploadFileAsync.execute();
                    } else {
                        Utilities.alert( getResources().getString(R.string.internet_required)+ System.getProperty("line.separator") +getResources().getString(R.string.upload_later), this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //disable back button
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes this screen; leaving goes through
        // hole navigation or logout.
        Utilities.alert(getString(R.string.back_button_msg), this);
    }

    /**
     * The game id is part of every preference key used for stored hole values.
     */
    public String getGameId() {
        return this.gameId;
    }

    /**
     * Returns the 1-based hole shown on this screen.
     */
    public int getHoleNumber() {
        return this.currentHole;
    }

    /**
     * The value set here is sent to the next hole launch, which uploads in its onCreate when it is
     * true.
     */
    public void setDataChanged(boolean wasDataChanged) {
        this.mWasDataChanged = wasDataChanged;
    }

    /**
     * Required by the fragment's listener interface; tapping a player triggers nothing here.
     */
    @Override
    public void onListFragmentInteraction(Player item) {

    }
}
