/*
 * Shows a ranked leaderboard fetched from the server. The list can be ranked either by points or
 * by answered questions. Points load on creation, and the segmented control reloads the list
 * whenever its selection changes. Both loaders share the row list, the last parsed JSON array and
 * the progress dialog, so the most recently finished request decides what is shown. Any network
 * failure shows a toast and closes the screen.
 */
package org.daltefen;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class HighScoreActivity extends AppCompatActivity {

    ListView highscorelist;

    /**
     * Holds the "highscore" array from whichever loader parsed a response last.
     */
    JSONArray search = null;
    /**
     * Rows for the list view, one map per entry with the keys Username (rank-prefixed), Score and
     * idUser. Each loader replaces it with a new list, so an adapter from an earlier load keeps
     * its own old list.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<>();
    /**
     * Shared by both loaders. Each request's onStart creates a fresh dialog and overwrites this
     * reference.
     */
    private ProgressDialog pDialog;
    SegmentedGroup segment;
    /**
     * Falls back to 0 when no id has been stored under "MyPref".
     */
    Integer myid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // LoginActivity writes this value under the same preferences name and key after a
        // successful sign-in.
        myid = preferences.getInt("id", 0);
        // The points ranking is fetched before the listener is attached, so the first list shown
        // is always the points ranking.
        loadpoints();

        segment = (SegmentedGroup) findViewById(R.id.segmented2);
        segment.setTintColor(Color.parseColor("#ffd200"), Color.parseColor("#000000"));
        // Runs on every selection change. Only button21 maps to points, and every other checked id
        // loads the question ranking.
        segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.button21) {
                    loadpoints();
                } else {
                    loadquestions();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    public void loadpoints() {
        // A new list rather than a clear(), so the adapter currently attached keeps showing the
        // old rows until a new adapter replaces it.
        arraylist = new ArrayList<>();
        highscorelist = (ListView) findViewById(R.id.lv_highscore);
        // The loopj handler calls onStart first, then exactly one of the failure or success
        // overloads.
        AsyncHTTP.get("highscore/points.php", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(HighScoreActivity.this);
                pDialog.setMessage("Lädt...");
                pDialog.setIndeterminate(false);
                // A back press closes only the dialog. The request still completes, and its
                // callbacks call dismiss on the closed dialog.
                pDialog.setCancelable(true);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pDialog.dismiss();
                try {
                    // finish() runs before the toast here. Both still take effect because finish
                    // only schedules the activity's end.
                    if (response == null) {
                        finish();
                        Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                    } else {
                        // A missing "highscore" key throws JSONException before any adapter is
                        // set, so the list keeps its previous adapter and rows.
                        search = response.getJSONArray("highscore");
                        arraylist.clear();
                        for (int i = 0; i < search.length(); i++) {
                            JSONObject c = search.getJSONObject(i);
                            // Rank is position plus one. The entry at i = 0 is shown as "1. "
                            // followed by the name.
                            Integer index = i + 1;
                            String user = c.getString("Username");
                            String number = c.getString("Score");
                            String id = c.getString("idUser");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("Username", index.toString() + ". " + user);
                            map.put("Score", number);
                            map.put("idUser", id);

                            arraylist.add(map);

                            // The adapter is rebuilt each pass over the growing list, so after the
                            // final pass all rows are shown. An empty array never enters the loop,
                            // so no adapter is set.
                            ListAdapter adapter = new SimpleAdapter(
                                    HighScoreActivity.this, arraylist,
                                    R.layout.list_friends, new String[]{
                                    "Username", "Score"}, new int[]{
                                    R.id.lbluserfriend, R.id.lblscorefriend});
                            highscorelist.setAdapter(adapter);

                            highscorelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                }

                            });
                        }
                    }
                } catch (JSONException e1) {
                    // A parse error is only logged. The user gets no message and the screen stays
                    // open.
                    e1.printStackTrace();
                }

                // Plays on every success, including after the null branch and after a caught parse
                // error.
                YoYo.with(Techniques.FadeInDown).duration(1000).playOn(findViewById(R.id.lv_highscore));
            }
        });
    }

    /**
     * Same flow as loadpoints. It differs only in the endpoint, the "Questions" field read, and
     * the row layout.
     */
    public void loadquestions() {
        arraylist = new ArrayList<>();
        highscorelist = (ListView) findViewById(R.id.lv_highscore);
        AsyncHTTP.get("highscore/questions.php", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(HighScoreActivity.this);
                pDialog.setMessage("Lädt...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pDialog.dismiss();
                try {
                    if (response == null) {
                        finish();
                        Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                    } else {
                        search = response.getJSONArray("highscore");
                        arraylist.clear();
                        for (int i = 0; i < search.length(); i++) {
                            JSONObject c = search.getJSONObject(i);
                            Integer index = i + 1;
                            String user = c.getString("Username");
                            // The question count is stored under the "Score" key so the adapter's
                            // from/to mapping matches loadpoints.
                            String number = c.getString("Questions");
                            String id = c.getString("idUser");

                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("Username", index.toString() + ". " + user);
                            map.put("Score", number);
                            map.put("idUser", id);

                            arraylist.add(map);

                            ListAdapter adapter = new SimpleAdapter(
                                    HighScoreActivity.this, arraylist,
                                    R.layout.list_highscore_questions, new String[]{
                                    "Username", "Score"}, new int[]{
                                    R.id.lbluserfriend, R.id.lblscorefriend});
                            highscorelist.setAdapter(adapter);

                            highscorelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                }

                            });
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                YoYo.with(Techniques.FadeInDown).duration(1000).playOn(findViewById(R.id.lv_highscore));
            }
        });
    }
}
