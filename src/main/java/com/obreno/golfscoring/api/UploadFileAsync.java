/*
 * Uploads one score file from app storage to a league server in the background, then reads the
 * server's reply on the UI thread. The constructor reads the stored credentials and doInBackground
 * posts them with the file as a multipart form. onPostExecute then sorts the reply into three
 * kinds: scores-plus XML, a plain upload confirmation or a login error. For scores-plus XML,
 * parseXML walks player and hole tags, saves each hole's score into the "wtot_vals" preferences
 * and gathers the holes to check. onSuccess advances a counter shared by all tasks of one batch
 * and passes any message to the listener, which is set with setListener before the task finishes.
 */
package com.obreno.golfscoring.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obreno.golfscoring.Player;

import golf.plus.connectapp.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The result type is the raw response body. It stays the empty string when the request fails.
 */
public class UploadFileAsync extends AsyncTask<Void, Void, String> {
    Context mContext;
    String fileName, username = "", password = "", eid = "", responseText = "", league, gameId;
    String TAG = "UploadFileAsync";
    /**
     * One counter shared by every task in a batch, so the progress text counts finished uploads
     * from all of them rather than from this task alone.
     */
    AtomicInteger atomCounter;
    TextView progressTV;
    ProgressBar progressBar;
    boolean withScoresPlus;
    /**
     * The batch size. Reaching it switches the progress text to the all-uploaded message.
     */
    int numberOfFiles = 0;
    private OnUploadFileListener mListener;

    /**
     * The text view, progress bar and counter may be shared with sibling tasks. Credentials come
     * from the "people" preferences, and a missing key keeps the field's empty-string default.
     */
    public UploadFileAsync(String _fileName, String _league, String _gameId, Context context, int _numberOfFiles, AtomicInteger atomInt, TextView _progressTV, ProgressBar _progressBar, boolean _withScoresPlus) {
        mContext = context;
        fileName = _fileName;
        atomCounter = atomInt;
        progressTV = _progressTV;
        progressBar = _progressBar;
        numberOfFiles = _numberOfFiles;
        league = _league;
        gameId = _gameId;
        SharedPreferences people = context.getSharedPreferences("people", Context.MODE_PRIVATE);
        username = people.getString("user", username);
        password = people.getString("code", password);
        eid = people.getString("eid", eid);
        withScoresPlus = _withScoresPlus;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        HttpClient httpclient = new DefaultHttpClient();
        // The league name is the key into "leagueUploadURL". If it is absent the host part of the
        // URL is empty.
        SharedPreferences leagues = mContext.getSharedPreferences("leagueUploadURL", Context.MODE_PRIVATE);
        String baseUrl = leagues.getString(league, "");
        String url;
        if (withScoresPlus) {
            url = "https://" + baseUrl + "/scin/scoresplus.php";
        } else {
            url = "https://" + baseUrl + "/scin/scores.php";
        }
        Log.i("UploadFile", "Upload file:" + fileName);
        Log.i("UploadFile", "Upload to:" + url);
        HttpPost httppost = new HttpPost(url);
        // The same timestamp boundary goes into both the header and the builder, so the declared
        // boundary matches the one that separates the parts.
        String boundary = "-------------" + System.currentTimeMillis();
        httppost.setHeader("Content-type", "multipart/form-data; boundary=" + boundary);
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setBoundary(boundary);
            builder.addTextBody("user", username);
            builder.addTextBody("code", password);
            builder.addTextBody("league", league);
            builder.addTextBody("eid", eid);
            // The file name is resolved inside the app's private files directory, not as an
            // absolute path.
            File file = new File(mContext.getFilesDir() + "/" + fileName);
            FileBody fileBody = new FileBody(file);
            builder.addPart("file", fileBody);
            httppost.setEntity(builder.build());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The body is decoded as UTF-8. If the response has no entity, responseText keeps
                // its empty default.
                responseText = EntityUtils.toString(resEntity, "UTF-8");
            }
            Log.i(TAG, "RESPONSE FROM SERVER: " + responseText);
        } catch (IOException e) {
            Log.i(TAG, "IOException: " + responseText);
            e.printStackTrace();
        } catch (Exception e) {
            Log.i(TAG, "Exception: " + e.toString());
            e.printStackTrace();
        }
        // Any exception above is only logged, so a failed upload returns "" and onPostExecute then
        // takes none of its branches.
        return responseText;
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty result (the upload failed) or a refused login is no scores-plus answer.
        if (withScoresPlus && !result.isEmpty() && !result.startsWith("LOGIN ERROR")) {
            String errorMessage = parseXML(result);
            onSuccess(errorMessage);
        } else if (result.startsWith("FILE_UPLOADED:")) {
            onSuccess(null);
        } else if (result.startsWith("LOGIN ERROR")) {
            // Only the login-error branch hides the progress bar without going through onSuccess,
            // so the shared counter does not advance.
            progressBar.setVisibility(View.GONE);
            if (mContext != null)
                Toast.makeText(mContext, mContext.getText(R.string.error_uploading), Toast.LENGTH_LONG).show();
        }
    }

    private void onSuccess(String errorMessage) {
        if (progressTV != null) {
            // incrementAndGet keeps the count consistent when several tasks finish. For example,
            // with 3 files the third finisher gets 3 and shows the all-uploaded text instead of
            // "3/3".
            int count = atomCounter.incrementAndGet();
            progressTV.setText(String.format(Locale.getDefault(), "%s %d/%d", mContext.getString(R.string.uploaded_progress), count, numberOfFiles));
            if (count == numberOfFiles) {
                progressTV.setText(mContext.getResources().getString(R.string.all_files_uploaded));
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (mListener != null) {
            // An empty message is passed on as null, so listeners only need a null check to tell a
            // clean upload from one with holes to check.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                mListener.onUploadSuccess(errorMessage);
            } else {
                mListener.onUploadSuccess(null);
            }
        }
    }

    /**
     * Hole tags take the most recent player tag as their owner. Flagged holes build a message such
     * as the check-holes prompt followed by "3, 7". The result is null when nothing was flagged. A
     * parser error ends the walk, but the message gathered so far is kept.
     */
    private String parseXML(String result) {
        StringBuilder errorMessage = new StringBuilder();
        Player currentPlayer = null;
        XmlPullParser xpp = Xml.newPullParser();
        try {
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "Start document");
                } else if (eventType == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "hole":
                            String holeError = parseHole(xpp, currentPlayer);
                            if (holeError != null) {
                                if (errorMessage.length() == 0) {
                                    errorMessage.append(mContext.getString(R.string.please_check_the_following_holes));
                                    errorMessage.append(" ");
                                } else {
                                    errorMessage.append(", ");
                                }
                                errorMessage.append(holeError);
                            }
                            break;
                        case "player":
                            currentPlayer = parsePlayer(xpp);
                            break;
                    }
                    Log.d(TAG, "Start tag " + xpp.getName());
                } else if (eventType == XmlPullParser.END_TAG) {
                    Log.d(TAG, "End tag " + xpp.getName());
                } else if (eventType == XmlPullParser.TEXT) {
                    Log.d(TAG, "Text " + xpp.getText());
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.i("ReadXML", "XMLPullParserException" + System.getProperty("line.separator") + e.toString());
            e.printStackTrace();
        }
        if (errorMessage.length() == 0) {
            return null;
        }
        return errorMessage.toString();
    }

    /**
     * Returns the hole number to flag, or null. Without a preceding player it reads nothing and
     * returns null, so such holes are skipped. A hole is flagged only when its score is above 0
     * and differs from a numeric attest. For example, score 5 and attest 4 flags the hole, while
     * score 0 or a missing attest does not.
     */
    private String parseHole(XmlPullParser xpp, Player currentPlayer) {
        String holeNo = null;
        if (currentPlayer != null) {
            holeNo = xpp.getAttributeValue(null, "no");
            int score = Integer.parseInt(xpp.getAttributeValue(null, "score"));
            int attest, scoreControl;
            try {
                attest = Integer.parseInt(xpp.getAttributeValue(null, "attest"));
                scoreControl = score > 0 && score != attest ? 1 : 0;
            } catch (NumberFormatException e) {
                scoreControl = 0;
            }
            SharedPreferences wtotVals = mContext.getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = wtotVals.edit();
            // This uses the same "<playerId>_<gameId>_<hole>" key layout that the scoring list
            // writes into "wtot_vals", so the server's score lands next to the locally entered
            // values.
            String prefix = currentPlayer.getId() + "_" + gameId + "_" + holeNo;
            // The stored value is the score attribute itself, not the 0/1 flag worked out above.
            editor.putInt(prefix + "_score_control", score);
            editor.apply();
            return scoreControl == 1 ? holeNo : null;
        }
        return holeNo;
    }

    /**
     * Only the player id attribute is read, and the name is left null, because the player serves
     * just to build preference keys for the holes that follow.
     */
    private Player parsePlayer(XmlPullParser xpp) {
        String playerId = xpp.getAttributeValue(null, "ObrenoPlayerID");
        Log.d(TAG, "parsePlayer - id: " + playerId);
        return new Player(null, playerId);
    }

    public void setListener(OnUploadFileListener listener) {
        mListener = listener;
    }

    public interface OnUploadFileListener {
        void onUploadSuccess(String errorMessage);
    }
}
