/*
 * Logs a user in by one of three login types, downloads the server's XML answer and turns it into
 * the state the scoring screens need. Each doLogin overload keeps its credentials in fields and
 * the "people" preferences, then starts a DownloadXML task. That task posts the credentials to the
 * login endpoint, writes a 200 body to serverXML.xml and calls parseXML from its background
 * thread. parseXML fills the holes and players lists and the event fields, stores per-scoring-type
 * data in preferences or files, and starts the matching scoring activity or opens the portal with
 * a token. onPostExecute then hides the progress bar and either alerts the failure message or
 * registers the messaging token for the user.
 */
package com.obreno.golfscoring;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obreno.golfscoring.api.ApiFacade;
import com.obreno.golfscoring.controllers.ConfigurationController;
import com.obreno.golfscoring.md.Utils;
import com.obreno.golfscoring.utils.InAppBrowserKt;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import golf.plus.connectapp.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXMLActivity extends AppCompatActivity {
    /**
     * Request code that routes the scanner activity's answer to onActivityResult, where its
     * "result" extra is used as an eid.
     */
    private static final int QR_RESULT_CODE = 1002;
    private static final String TAG = "ReadXMLActivity";
    /**
     * Chooses in parseXML which per-hole data is stored and which scoring activity starts; it
     * stays empty until a scoringtype tag is read, and a type other than CHPT, WTOT or WSXS starts
     * no activity.
     */
    String scoringType = "";
    /**
     * Event and credential values shared by the doLogin overloads, DownloadXML and parseXML:
     * doLogin sets the credentials on the UI thread, the task reads them to build its form, and
     * parseXML may overwrite username, password and league from the XML before they are used again
     * in onPostExecute.
     */
    String uploadURL = "",gameName,leaderUrl,gameId,
            round, league, username, password;
    /**
     * Set only by the single-argument doLogin and posted only for an EID login.
     */
    private String eid;
    /**
     * Read from the tournament tag's buttonTAG attribute and handed to the scoring screen under
     * the BUTTON_TAG key.
     */
    String buttonTAG;
    static final String BUTTON_TAG = "buttonTAG";
    /**
     * The same internal file name is written with the response body and then opened by parseXML,
     * so a new login replaces the previous answer.
     */
    String serverXMLfile = "serverXML.xml";
    /**
     * Starting hole passed to the WTOT and WSXS screens; it starts at 1 and parseXML only raises
     * it to the highest startingTee seen, never lowers it, including across logins.
     */
    private int holeNumber = 1;
    /**
     * Checkpoint ranges read from the XML: the hole range filters which CHPT strokes are stored,
     * and all four values go to CheckpointScoringActivity as extras.
     */
    int groupRangeStart,groupRangeEnd,holeRangeStart,
            holeRangeEnd;
    /**
     * Recreated at START_DOCUMENT on each parse and parcelled into the scoring intent, so Hole and
     * Player must be Parcelable.
     */
    ArrayList<Hole> holes;
    /**
     * Created once in onCreate and only ever added to, so group numbers from earlier logins in the
     * same activity stay in it.
     */
    Set<Integer> differentGroupsSet;
    ArrayList<Player> players ;
    ProgressBar loginAndDownloadProgressBar;
    /**
     * Indexed directly by group number and recreated with 200 slots per parse, so group numbers
     * used with CHPT scoring must lie between 0 and 199; each entry is both the next index suffix
     * and the stored size.
     */
    int[] groupCounter; //used to count the number of scorescards for each group
    int numberOfHoles = 18; // the scoring screens' own default, kept when the event names no Holes

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.login_readxml);
        ApiFacade.fetchConfiguration();
        differentGroupsSet = new HashSet< >();
        loginAndDownloadProgressBar = findViewById(R.id.loginProgressBar);

        setupLoginView();

        // Deep link handling: when the data string splits on "/login/" into exactly two parts, the
        // text after it is used as an eid; for example a link ending in /login/ABC logs in with
        // eid ABC, while a link with no or two such segments is ignored.
        Intent intent = getIntent();

        if (intent != null && intent.getData() != null && intent.getDataString() != null) {

            String data = intent.getDataString();
            String[] parts = data.split("/login/");

            if (parts.length == 2) {
                doLogin(parts[1]);
            }
        }

        // Without all permissions the button only requests them, so after granting the user must
        // tap again to start the scanner.
        findViewById(R.id.fab_qr).setOnClickListener(view -> {
            if (!Utils.allPermissionsGranted(view.getContext())) {
                Utils.requestRuntimePermissions(this);
            } else {
                startActivityForResult(new Intent(ReadXMLActivity.this, LiveBarcodeScanningActivity.class), QR_RESULT_CODE);
            }
        });

        findViewById(R.id.ll_help).setOnClickListener(view -> Utilities.openFullScreenURL(InAppBrowserKt.HELP_LOGIN_URL, view.getContext()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result under this request code, including a cancelled scan with null data, starts an
        // EID login; with null data the eid passed is an empty string.
        if (requestCode == QR_RESULT_CODE) {
            doLogin(data != null ? data.getStringExtra("result") : "");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart () {
        // Runs on every start of the activity, so the two topic subscriptions are repeated each
        // time; their success listeners only log.
        super.onStart();

        //all users subscribed to general the general channel
        FirebaseMessaging.getInstance().subscribeToTopic("connectapp-general")
                .addOnSuccessListener(aVoid -> Log.d(TAG,  "onSuccess topic: connectapp-general"));
        FirebaseMessaging.getInstance().subscribeToTopic("connectapp-test")
                .addOnSuccessListener(aVoid -> Log.d(TAG,  "onSuccess topic: connectapp-general"));
    }

    /**
     * Builds the tabbed login pager; the adapter also receives ConfigurationController's
     * getWithLoginMyPlus value, and the tab layout takes its tabs from the adapter.
     */
    private void setupLoginView (){
        final LoginPagerAdapter adapter = new LoginPagerAdapter(getSupportFragmentManager(), this,
                ConfigurationController.INSTANCE.getWithLoginMyPlus());
        final ViewPager viewPager = findViewById(R.id.vp_login);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                final FloatingActionButton fabLoginQr = findViewById(R.id.fab_qr);
                if (position == 0) {
                    fabLoginQr.show();
                } else {
                    fabLoginQr.hide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        viewPager.setAdapter(adapter);
        // Starts on page 0, the page the QR button belongs to.
        viewPager.setCurrentItem(0);
        TabLayout tabLayout = findViewById(R.id.tl_log_options);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the downloaded login XML and stores its contents in fields, SharedPreferences and
     * per-hole files, then opens the scoring screen for the scoring type. It runs inside
     * DownloadXML.doInBackground, off the UI thread. A NumberFormatException or
     * NullPointerException thrown here, or malformed XML, reaches the catch in doInBackground and
     * the login is reported as failed. It returns false when the server answered a login error
     * that no token reports. Fields that are not reset here, such as
     * holeNumber, differentGroupsSet and the range fields, keep values from an earlier parse when
     * a tag is missing.
     */
    private boolean parseXML (String fileName, final LoginType loginType){
        // group is refreshed from the current player for each scored hole; parInt keeps its last
        // value between holes but is only used when a par attribute is present.
        int eventType,strokes,group=0;
        boolean loggedInProperly = true, chptScoring;
        String tagName,strokesString;
        int holeNo,parInt=0;
        // A fresh array per parse, so CHPT stroke indexes restart at 0 for every group on each
        // login.
        groupCounter = new int[200];

        //Populates a list of holes (par) and a list of player details from the XML
        XmlPullParser xpp=Xml.newPullParser();
        //last player read, the hole scores that follow belong to it
        Player currentPlayer = null;

        // for WTOT scoring
        String scoreAttest, firString,girString, puttString,ssaveString,driveString;

        try {

            // A missing file ends in the FileNotFoundException catch below, which only logs, so
            // the code after the loop still runs with whatever the fields already hold.
            FileInputStream serverXMLfis = openFileInput(fileName);
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(serverXMLfis, "UTF-8");

            // Pull loop: every START_TAG is dispatched on its name, and nextText consumes the text
            // of simple elements; login and token are matched case-sensitively, the other tags
            // ignoring case.
            eventType = xpp.getEventType();
            Log.i("ReadXML", "About to read");
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {
                    Log.i("ReadXML", "start doc");
                    holes = new ArrayList<>();
                    players = new ArrayList<>();
                } else if(eventType == XmlPullParser.START_TAG) {
                    tagName = xpp.getName();
                    // A login text of "error" only marks the failure here; it is acted on after
                    // the loop, or by a token tag if one follows during a MY_PLUS login.
                    if(tagName.equals("login")){
                        String loginAnswer = xpp.nextText();
                        if (loginAnswer != null && loginAnswer.equals("error")){
                            loggedInProperly = false;
                        }
                    } else if (tagName.equals("token") && loginType.equals(LoginType.MY_PLUS)) {
                        final String loginToken = xpp.nextText();
                        if(!loggedInProperly) {
                            showError(loginToken);
                        } else {
                            openBrowserWithToken(loginToken, username);
                        }
                        return true;
                    } else if (tagName.equalsIgnoreCase("tournament"))	{
                        gameName = xpp.getAttributeValue(null, "Title");
                        leaderUrl = xpp.getAttributeValue(null, "leaderUrl");
                        buttonTAG = xpp.getAttributeValue(null, "buttonTAG");
                        // Holes overrides numberOfHoles only when present, and the value then
                        // persists for later parses in this activity.
                        String tmpholes = xpp.getAttributeValue(null, "Holes");
                        if(tmpholes != null){
                            numberOfHoles =  Integer.parseInt(tmpholes);
                        }
                        gameId = xpp.getAttributeValue(null, "id");
                        round = xpp.getAttributeValue(null, "Round");
                    } else if (tagName.equalsIgnoreCase("league"))	{
                        league = xpp.nextText();
                        //save league to Shared Preferences
                        SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("league", league);
                        prefsEditor.apply();

                    } else if (tagName.equalsIgnoreCase("user"))	{
                        username= xpp.nextText();
                        //only an eid login saves the user details
                        if(loginType.equals(LoginType.EID)){
                            //save user to Shared Preferences
                            SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("user", username);
                            prefsEditor.apply();
                        }

                    } else if (tagName.equalsIgnoreCase("code"))	{
                        password= xpp.nextText();
                        //only an eid login saves the user details
                        if(loginType.equals(LoginType.EID)){
                            //save password/code to Shared Preferences
                            SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putString("code", password);
                            prefsEditor.apply();
                        }
                    } else if (tagName.equalsIgnoreCase("scoringtype"))	{
                        // Because the hole branch checks scoringType, the scoringtype tag must
                        // precede the hole tags for their scores to be stored.
                        scoringType= xpp.nextText();
                    } else if (tagName.equalsIgnoreCase("holesRangeStart"))	{
                        holeRangeStart= Integer.parseInt(xpp.nextText());
                    } else if (tagName.equalsIgnoreCase("holesRangeEnd"))	{
                        holeRangeEnd= Integer.parseInt(xpp.nextText());
                    } else if (tagName.equalsIgnoreCase("groupRangeStart"))	{
                        groupRangeStart= Integer.parseInt(xpp.nextText());
                    } else if (tagName.equalsIgnoreCase("groupRangeEnd"))	{
                        groupRangeEnd= Integer.parseInt(xpp.nextText());
                    } else if (tagName.equalsIgnoreCase("PostURL"))	{
                        // The upload address is stored with the league name as its key, so the
                        // league tag must appear before PostURL for the key to be the current
                        // league; otherwise the previous league value is used.
                        uploadURL = xpp.nextText();
                        //save URL to Shared Preferences
                        SharedPreferences prefs = getSharedPreferences("leagueUploadURL",Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString(league, uploadURL );
                        prefsEditor.apply();
                    } else if (tagName.equalsIgnoreCase("hole"))	{
                        // The no attribute is required on every hole; a Hole is added only when
                        // par is present, while scores are stored only when a score attribute is
                        // present, so one tag can do either or both.
                        holeNo = Integer.parseInt(xpp.getAttributeValue(null, "no"));
                        String parString = xpp.getAttributeValue(null, "par");
                        if(parString != null) {
                            parInt = Integer.parseInt(parString);
                            Hole hole = new Hole(holeNo, parInt);
                            holes.add(hole);
                        }
                        strokesString= xpp.getAttributeValue(null, "score");
                        firString = xpp.getAttributeValue(null, "fir");
                        girString = xpp.getAttributeValue(null, "gir");
                        puttString = xpp.getAttributeValue(null, "putts");
                        ssaveString = xpp.getAttributeValue(null, "ssave");
                        driveString = xpp.getAttributeValue(null, "drive");
                        String shotsString = xpp.getAttributeValue(null, "strokes");
                        // Scored holes belong to the last player tag read, so each player tag must
                        // come before its holes.
                        if (strokesString != null) {
                            strokes = Integer.parseInt(strokesString);
                            group = currentPlayer.getGroup();
                            chptScoring = scoringType.equalsIgnoreCase("CHPT");
                            // CHPT keeps only holes within the hole range and appends strokes to a
                            // per-group, per-user list in read order: for group 3 and user U the
                            // first stroke is stored under chpt_strokes_3_U_0 with
                            // chpt_strokes_3_U_size set to 1, the next under index 1 with size 2.
                            if (chptScoring && holeNo >= holeRangeStart && holeNo <= holeRangeEnd) {
                                Log.i("readXML_readProgress", "group:" + group + " " + currentPlayer.getName()
                                        + " strokes: " + strokes);
                                String strokesKey = "chpt_strokes_" + group + "_" + username;
                                SharedPreferences.Editor chptEditor = getSharedPreferences("strokesTableCHPT",
                                        Context.MODE_PRIVATE).edit();
                                chptEditor.putInt(strokesKey + "_" + groupCounter[group], strokes);
                                groupCounter[group]++;
                                chptEditor.putInt(strokesKey + "_size", groupCounter[group]);
                                chptEditor.apply();
                            } else if (scoringType.equalsIgnoreCase("WTOT")) {
                                SharedPreferences.Editor wtotEditor = getSharedPreferences("wtot_vals",
                                        Context.MODE_PRIVATE).edit();
                                String keyPrefix = currentPlayer.getId() + "_" + gameId + "_" + holeNo;
                                if (currentPlayer.isAttest()) {
                                    scoreAttest = xpp.getAttributeValue(null, "attest");
                                    try {
                                        wtotEditor.putInt(keyPrefix + "_score_control", strokes);
                                        wtotEditor.putInt(keyPrefix + "_strokes", Integer.parseInt(scoreAttest));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    wtotEditor.putInt(keyPrefix + "_strokes", strokes);
                                }
                                if (firString != null && !firString.equals("")) {
                                    wtotEditor.putInt(keyPrefix + "_fir", Integer.parseInt(firString));
                                }
                                if (girString != null && !girString.equals("")) {
                                    wtotEditor.putInt(keyPrefix + "_gir", Integer.parseInt(girString));
                                }
                                if (puttString != null && !puttString.equals("")) {
                                    wtotEditor.putInt(keyPrefix + "_putts", Integer.parseInt(puttString));
                                }
                                if (ssaveString != null && !ssaveString.equals("")) {
                                    wtotEditor.putInt(keyPrefix + "_sandsave", Integer.parseInt(ssaveString));
                                }
                                if (driveString != null && !driveString.equals("")) {
                                    wtotEditor.putInt(keyPrefix + "_drive", Integer.parseInt(driveString));
                                }
                                wtotEditor.apply();
                            } else if (scoringType.equalsIgnoreCase("WSXS")) {
                                // writes the shot by shot progress of the hole to a file
                                String progressFile = gameId + "_" + holeNo + "_" + currentPlayer.getId() + ".txt";
                                String[] shots = shotsString.split(",");
                                StringBuilder progress = new StringBuilder();
                                String from = getString(R.string.club);
                                // The drive value is written only on the first recorded shot;
                                // after it every line carries 0, and empty start, landing or drive
                                // values are written as a single space.
                                if (driveString == null) {
                                    driveString = "0";
                                }
                                for (int shot = 0; shot < shots.length; shot++) {
                                    String landing = getLandingForCode(shots[shot]);
                                    if (!landing.equalsIgnoreCase("Z")) {
                                        if (from.equals("")) {
                                            from = " ";
                                        }
                                        if (landing.equals("")) {
                                            landing = " ";
                                        }
                                        if (driveString.equals("")) {
                                            driveString = " ";
                                        }
                                        progress.append(shot + 1 + "," + from + "," + landing + "," + driveString
                                                + System.getProperty("line.separator"));
                                        driveString = "0";
                                        from = landing;
                                    }
                                }
                                try {
                                    // The per-hole file is replaced on each parse; a write failure
                                    // is only logged and parsing goes on.
                                    FileOutputStream progressStream = openFileOutput(progressFile, Context.MODE_PRIVATE);
                                    progressStream.write(progress.toString().getBytes());
                                    progressStream.close();
                                } catch (Exception e) {
                                    Log.i("ReadXML", "Writing WSXS progress file exception " + e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (tagName.equalsIgnoreCase("player"))	{
                        // Names are built as the upper-cased last name followed by the first name
                        // lower-cased with its first letter capitalised: PlayerLastname smith and
                        // PlayerFirstname JOHN give "SMITH John".
                        String obrenoID = xpp.getAttributeValue(null, "ObrenoPlayerID");
                        String firstNameTmp = xpp.getAttributeValue(null, "PlayerFirstname");
                        String lastName = xpp.getAttributeValue(null, "PlayerLastname");
                        String tmpStartingTee = xpp.getAttributeValue(null, "startingTee");
                        String tmpAttest =  xpp.getAttributeValue(null, "attest");
                        String tmpActiveScore =  xpp.getAttributeValue(null, "activeScore");
                        // The highest valid startingTee across players becomes holeNumber; a
                        // non-numeric value is ignored silently.
                        if(tmpStartingTee != null){
                            try {
                                int starting = Integer.parseInt(tmpStartingTee);
                                if(starting > holeNumber){
                                    holeNumber = starting;
                                }
                            }catch (NumberFormatException e){}
                        }
                        String groupName = xpp.getAttributeValue(null, "Group");
                        String firstName;

                        if (firstNameTmp != null && firstNameTmp.length() > 0) {
                            String firstNameLc = firstNameTmp.toLowerCase();
                            firstName = Character.toUpperCase(firstNameLc.charAt(0)) + firstNameLc.substring(1);

                        } else {
                            firstName = firstNameTmp;
                        }

                        String playerName = lastName.toUpperCase() + " " + firstName;

                        Player player;

                        // Players without a Group use the two-argument constructor; a grouped
                        // player's number is also collected in differentGroupsSet.
                        if (groupName == null) {
                            player = new Player(playerName, obrenoID);
                        }else {
                            int playerGroup = Integer.parseInt(groupName);
                            differentGroupsSet.add(playerGroup);
                            player = new Player(playerName, obrenoID, playerGroup);
                        }
                        // activeScore and attest become true only for the value "S"; when an
                        // attribute is absent the Player keeps its own default.
                        if(tmpActiveScore != null){
                            player.setActiveScore(tmpActiveScore.equals("S"));
                        }
                        if (tmpAttest != null){
                            player.setAttest(tmpAttest.equals("S"));
                        }
                        players.add(player);
                        currentPlayer = player;

                    }

                } else if(eventType == XmlPullParser.END_TAG) {
                    xpp.getName();
                }
                eventType = xpp.next();
            }
        }catch (FileNotFoundException e){
            Log.i("ReadXML", "File not found Exception" + System.getProperty("line.separator")
                    + e);
            e.printStackTrace();

        }catch (XmlPullParserException xe){
            Log.i("ReadXML", "XMLPullParserException" + System.getProperty("line.separator") + xe);
            xe.printStackTrace();
            throw new IllegalStateException(xe);

        }catch (IOException ie){
            Log.i("ReadXML", "IOException" + System.getProperty("line.separator") + ie);
            ie.printStackTrace();

        }

        // A login error that no token reported stops here, and DownloadXML then shows the
        // incorrect-login message.
        if (!loggedInProperly) {
            return false;
        }

        // commit, not apply, so the old scores are written out as cleared before the next screen
        // starts.
        SharedPreferences prefs0 = getSharedPreferences("scoresTable", Context.MODE_PRIVATE);
        // Clearing runs on every successful parse, even when the scoring type later starts no
        // activity.
        prefs0.edit().clear().commit();

        // WalkingTotalActivity is only a starting value: each branch below either replaces it or
        // returns, so an unrecognised scoring type starts nothing while still reporting success.
        Intent myIntent = new Intent(ReadXMLActivity.this, WalkingTotalActivity.class);
        if(scoringType.equalsIgnoreCase("CHPT")){
            myIntent = new Intent(ReadXMLActivity.this, CheckpointScoringActivity.class);
            myIntent.putExtra("firstHole", holeRangeStart);
            myIntent.putExtra("lastHole", holeRangeEnd);
            myIntent.putExtra("firstGroup", groupRangeStart);
            myIntent.putExtra("lastGroup", groupRangeEnd);
            // The checkpoint screen opens on the first group of the range.
            myIntent.putExtra("currentGroup", groupRangeStart);
        }else if(scoringType.equalsIgnoreCase("WTOT")){
            myIntent = new Intent(ReadXMLActivity.this, WalkingTotal2Activity.class);
            myIntent.putExtra("HoleNumber", holeNumber);

        }else if(scoringType.equalsIgnoreCase("WSXS")){
            myIntent = new Intent(ReadXMLActivity.this, WalkingSxSActivity.class);
            myIntent.putExtra("HoleNumber", holeNumber);
        }else {
            Log.i("ReadXML", "No Scoring - Scoring type read: " + scoringType );
            return true;
        }

        // These extras go to every scoring screen whatever its type; startActivity is called here
        // from DownloadXML's background thread.
        myIntent.putParcelableArrayListExtra("HolesList", holes);
        myIntent.putParcelableArrayListExtra("PlayerList", players);
        myIntent.putExtra("gameName", gameName);
        myIntent.putExtra("leaderUrl", leaderUrl);
        myIntent.putExtra(BUTTON_TAG,buttonTAG);
        myIntent.putExtra("gameId", gameId);
        myIntent.putExtra("Round", round);
        myIntent.putExtra("League", league);
        myIntent.putExtra("username", username);
        myIntent.putExtra("numHoles", numberOfHoles);

        startActivity(myIntent);
        return true;
    }

    /**
     * Posts the toast to the UI thread because parseXML runs in the background; the token text
     * fills the error string's placeholder.
     */
    private void showError(final String loginToken) {
        runOnUiThread(() -> Toast.makeText(ReadXMLActivity.this,
                String.format(getResources().getString(R.string.error), loginToken), Toast.LENGTH_LONG)
                .show());
    }

    /**
     * Saves the MyPlus user and token in the people preferences, then opens the portal with the
     * token as its tk query value.
     */
    public void openBrowserWithToken(final String token, final String user) {
        final SharedPreferences prefs = getSharedPreferences("people", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("user_my_plus", user);
        prefsEditor.putString("token_my_plus", token);
        prefsEditor.apply();
        InAppBrowserKt.openFullScreenURL(String.format("https://app.scoring.example/portal/?tk=%s", token), this);
    }

    /**
     * League login: keeps the credentials in fields for DownloadXML to post and saves user and
     * code, but not league, in the people preferences before starting the task.
     */
    public void doLogin (String username, String password, String league){
        this.username = username;
        this.password = password;
        this.league = league;
        loginAndDownloadProgressBar.setVisibility(View.VISIBLE);
        SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("user", this.username);
        prefsEditor.putString("code", this.password);
        prefsEditor.apply();
        new DownloadXML(LoginType.LEAGUE).execute();
    }

    /**
     * MyPlus login: same storage as the league login without a league; parseXML stops at the
     * answer's token tag for this type.
     */
    public void doLogin (String username, String password){
        this.username = username;
        this.password = password;
        loginAndDownloadProgressBar.setVisibility(View.VISIBLE);

        //save username and password to Shared Preferences
        final SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("user", this.username);
        prefsEditor.putString("code", this.password);
        prefsEditor.apply();

        new DownloadXML(LoginType.MY_PLUS).execute();
    }

    /**
     * EID login used by the deep link and the QR result; only the eid is posted, and the user and
     * code are saved later by parseXML from the answer.
     */
    public void doLogin (final String eid){
        this.eid = eid;
        loginAndDownloadProgressBar.setVisibility(View.VISIBLE);

        //save eid to Shared Preferences
        final SharedPreferences prefs =  getSharedPreferences("people", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("eid", this.eid);
        prefsEditor.apply();

        new DownloadXML(LoginType.EID).execute();
    }

    /**
     * One task per login attempt: doInBackground posts and parses, and msgToUser carries the
     * failure text to onPostExecute on the UI thread.
     */
    private class DownloadXML extends AsyncTask<Void, Void, Boolean>{
        /**
         * Stays null when no branch sets it, for example for a status other than 200, 401 or 404,
         * and is then passed to the alert unchanged.
         */
        String msgToUser = null;
        private final LoginType mLoginType;

        public DownloadXML(final LoginType loginType) {
            this.mLoginType = loginType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean loggedIn = false;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The login type's key becomes the typelogin query value; the base address comes
                // from ApiFacade, given a default host.
                HttpPost httpPost = new HttpPost(String.format("%s/appsc/login.php?typelogin=%s", ApiFacade.serverAddress("https://store.scoring.example"), mLoginType.getKey()));
                List nameValuePairs = new ArrayList();

                // Each login type posts only its own form fields, read from the fields set by the
                // matching doLogin.
                switch (mLoginType) {
                    case MY_PLUS:
                        nameValuePairs.add(new BasicNameValuePair("user", username));
                        nameValuePairs.add(new BasicNameValuePair("code", password));
                        break;
                    case LEAGUE:
                        nameValuePairs.add(new BasicNameValuePair("user", username));
                        nameValuePairs.add(new BasicNameValuePair("code", password));
                        nameValuePairs.add(new BasicNameValuePair("league", league));
                        break;
                    case EID:
                        nameValuePairs.add(new BasicNameValuePair("eid", eid));
                        break;
                }

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                Log.i("ReadXML_login:", "code "+ statusCode);
                // Only a 200 response can log in; 401 appends the server's body to the
                // incorrect-login text, 404 has a fixed message, and any other code leaves
                // loggedIn false.
                switch (statusCode) {
                    case 200:
                        HttpEntity entity = response.getEntity();
                        // A 200 without a body counts as a successful login without parsing, so no
                        // scoring screen opens.
                        if (entity != null) {
                            String output = EntityUtils.toString(entity);

                            Log.i("ReadXML_login:", "code "+ statusCode);

                            // the response holds login codes and tokens, so only its size is logged
                            String[] readerLines = output.split("\n");
                            Log.i("ReadXML_login:", "L:" + readerLines.length + " lines");
                            //serverXML.xml
                            try {
                                // The body is stored first because parseXML reads its input from
                                // the file by name; any exception while writing or parsing,
                                // including those thrown by parseXML, becomes the message shown.
                                FileOutputStream serverXML = openFileOutput (serverXMLfile,MODE_PRIVATE);
                                serverXML.write(output.getBytes());
                                serverXML.close();
                                if (parseXML(serverXMLfile,mLoginType)) {
                                    //if get here then login is successful
                                    loggedIn = true;
                                } else {
                                    // false from parseXML means the server answered a login error
                                    // that no token reported.
                                    msgToUser = getResources().getString(R.string.incorrect_login);
                                }

                            }catch (Exception e){
                                msgToUser = "EXCEPTION writing XML: "+System.getProperty("line.separator")
                                        + e;
                                e.printStackTrace();
                            }
                        } else {
                            loggedIn = true;
                        }
                        break;
                    case 401:
                        HttpEntity entity401 = response.getEntity();
                        String output = "";
                        if (entity401 != null) {
                            output = EntityUtils.toString(entity401);
                        }
                        Log.w("ReadXML_login:", "code "+ output);
                        msgToUser = getResources().getString(R.string.incorrect_login) + System.getProperty("line.separator") + output;
                        break;
                    case 404:
                        msgToUser = "404 Page Not Found";
                        break;
                }
            }catch (IOException e){
                // A network failure shows the internet-required text followed by the exception.
                msgToUser = getResources().getString(R.string.internet_required) + System.getProperty("line.separator")
                        + e;
                e.printStackTrace();
            }

            return loggedIn;
        }

        @Override
        protected void onPostExecute(final Boolean loggedIn) {
            loginAndDownloadProgressBar.setVisibility(View.INVISIBLE);

            if (!loggedIn){
                Utilities.alert(msgToUser, ReadXMLActivity.this);
            } else {
                if (username != null) {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete (@NonNull Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();

                                    ApiFacade.sendFirebaseToken(ReadXMLActivity.this, username, league, token, mLoginType.getKey());
                                }
                            });

                    FirebaseCrashlytics.getInstance().setUserId(username);
                } else {
                    FirebaseCrashlytics.getInstance().log(String.format("username is null! Login type: %s", mLoginType.getKey()));
                }
            }
        }
    }

    /**
     * Maps a shot code, ignoring case, to a localised landing name; any other code gives "Z",
     * which the WSXS loop skips. T maps to the same club text the loop uses as the first starting
     * point.
     */
    public String getLandingForCode(String code){
        String landing = "Z";

        if(code.equalsIgnoreCase("T")){
            landing = getString(R.string.club);
        } else if (code.equalsIgnoreCase("F")){
            landing = getString(R.string.fairway);
        } else if (code.equalsIgnoreCase("R")){
            landing = getString(R.string.rough);
        } else if (code.equalsIgnoreCase("RL")){
            landing = getString(R.string.rough_left);
        } else if (code.equalsIgnoreCase("RR")){
            landing = getString(R.string.rough_right);
        } else if (code.equalsIgnoreCase("S")){
            landing = getString(R.string.sand);
        } else if (code.equalsIgnoreCase("G")){
            landing = getString(R.string.green);
        } else if (code.equalsIgnoreCase("H")){
            landing = getString(R.string.hole);
        } else if (code.equalsIgnoreCase("PY")) {
            landing = getString(R.string.penalty);
        }
        return landing;
    }

    /**
     * Each key is sent as typelogin in the login request and passed with the messaging token to
     * ApiFacade.
     */
    private enum LoginType {
        EID("eid"), LEAGUE("league"), MY_PLUS("myplus");

        private final String key;

        LoginType(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }



}
