/*
 * Shows one quiz game between the local player and one opponent, played as three rounds of five
 * questions. load fetches the game's question rows from the server and works out which question
 * each side has reached. When the data has changed, it may adjust the score, then calls checkState
 * and then setAll. checkState can push a new state code through setState and open a won, lost or
 * draw dialog; setAll fills the progress labels, the score and the play button. load runs on every
 * resume and on each local broadcast named reloadgameview while the screen is in front. The first
 * visit also runs a guided tour, stepped by onClick and a counter.
 */
package org.daltefen;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

/**
 * Implements View.OnClickListener so that clicks on the tour's button come back to onClick. Most
 * fields are shared state written by load and then read by checkState, setAll and the button
 * handlers.
 */
public class StartGame extends AppCompatActivity implements View.OnClickListener {
    /**
     * Own nickname from the MyPref preferences, or "defaultname" when none is stored.
     */
    String smyname;
    /**
     * Own user id as a string. load compares it with fiUser1 to decide which answer column belongs
     * to this player.
     */
    String myid;
    String gameid;
    /**
     * Opponent's display name from the intent. Comparing it with the computer opponent's name
     * switches scoring, dialogs and the give-up flow.
     */
    String gegner;
    /**
     * Id of the other user in the row, used as the target of a friend request.
     */
    String idgegner;
    /**
     * Friend flag and win and loss points, copied from each row in turn, so the last row's values
     * remain.
     */
    String isfriend;
    String Winnerpoints;
    String Loserpoints;
    ProgressDialog pDialog;
    /**
     * "Answer1" or "Answer2": the answer column that belongs to this player. It selects the branch
     * in checkState and is passed to the question and stats screens.
     */
    String player;
    /**
     * Own score and opponent score as strings. They are swapped from the server's Point1 and
     * Point2 when this player is the second user.
     */
    String point1;
    String point2;
    SharedPreferences pref;
    String response;
    /**
     * State code of the last row read. It is passed to checkState.
     */
    String state;
    ArrayList<HashMap<String, String>> gamesarray = new ArrayList<HashMap<String, String>>();

    /**
     * Last gamedata array received. It is null until the first successful load and is compared by
     * its text to skip work when nothing changed.
     */
    JSONArray games = null;
    /**
     * True only when setAll decides the player may start their next question. It is reset to false
     * at the start of each load that processes new data.
     */
    Boolean canPlay = false;
    /**
     * Index of the first row whose own answer is "0", or 15 when there is none. It is -1 only
     * while load is scanning the rows.
     */
    Integer indexQuestion = -1;
    /**
     * The same position as indexQuestion, computed from the opponent's answer column.
     */
    Integer indexQuestionGegner = -1;
    /**
     * Round wins against the computer. Only the computer branch of load sets them, and the state
     * 13 checks in checkState compare them.
     */
    Integer p1, p2;
    /**
     * Stays true until a load with the progress dialog has finished. It decides whether onResume
     * shows the dialog and whether setAll plays the entrance animation.
     */
    boolean firstrun = true;
    /**
     * Current tour step, read and then advanced by onClick.
     */
    int counter = 0;
    private BroadcastReceiver mReceiver;

    private ShowcaseView showcaseView;
    Toolbar toolbar;
    /**
     * Set once the tour has started in this instance. While it is set, the play button does
     * nothing, and giving up hides the tour.
     */
    Boolean tutorial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_game);

        toolbar = (Toolbar) findViewById(R.id.toolbar_startgame);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        gameid = extras.getString("idgame");
        myid = extras.getString("myid");
        smyname = pref.getString("nickname", "defaultname");
        // Replaces the id taken from the extras with the stored integer id, defaulting to 0. For
        // example, a stored 42 becomes "42", which is what the row's fiUser1 is compared with.
        myid = new Integer(pref.getInt("id", 0)).toString();
        gegner = extras.getString("gegner");

        getSupportActionBar().setTitle("Spiel gegen " + gegner);
        // Any reloadgameview broadcast reloads quietly, without the progress dialog.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                load(false);
            }
        };
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        load(firstrun);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("reloadgameview"));
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The tour runs only while the firststart_game flag is still at its default of true.
        if (pref.getBoolean("firststart_game", true)) {
            tutorial = true;
            maketut();

            // Storing false right away means later visits skip the tour, even if this one is left
            // before the tour ends.
            pref.edit().putBoolean("firststart_game", false).commit();
        }
    }

    /**
     * Builds the first tour card with no highlighted view and all touches blocked. Clicks on its
     * Weiter button go to onClick, which moves the tour on.
     */
    private void maketut() {
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(Target.NONE)
                .setStyle(R.style.CustomShowcaseTheme)
                .replaceEndButton(R.layout.tour_btn1)
                .blockAllTouches()
                .setOnClickListener(this)
                .withHoloShowcase()
                .build();
        showcaseView.setButtonText("Weiter");
        showcaseView.setContentTitle("Das Spielmenü");
        showcaseView.setContentText("Das hier ist das Spielmenü. Das Spiel besteht aus 3 Runden mit jeweils 5 Fragen. Nach jeder Runde werden die richtigen Antworten verglichen und der Punktestand neu berechnet.");
    }

    @Override
    public void onClick(View v) {

        switch (counter) {
            case 0:
                showcaseView.setShowcase(new ViewTarget(R.id.textView12, this), false);
                showcaseView.setContentTitle("Deine Statistik");
                showcaseView.setContentText("Hier findest du deine Statistik. Du siehst bei welcher Frage und bei welcher Runde du momentan bist.");
                break;
            case 1:
                showcaseView.setShowcase(new ViewTarget(R.id.lbl_startgame_myquestion, this), true);
                showcaseView.setContentTitle("Deine Statistik");
                showcaseView.setContentText("Hier findest du deine Statistik. Du siehst bei welcher Frage und bei welcher Runde du momentan bist.");
                break;
            case 2:
                showcaseView.setShowcase(new ViewTarget(R.id.textView124, this), true);
                showcaseView.setContentTitle("Gegnerstatistik");
                showcaseView.setContentText("Das ist die Statistik deines Gegners. Du kannst in Echtzeit seinen aktuellen Fortschritt im Spiel beobachten.");
                // Keeps the text below the highlighted opponent statistics. Step 4 later moves it
                // above again for the score.
                showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);

                break;

            case 3:
                showcaseView.setShowcase(new ViewTarget(R.id.lbl_startgame_enemyquestion, this), true);
                showcaseView.setContentTitle("Gegnerstatistik");
                showcaseView.setContentText("Das ist die Statistik deines Gegners. Du kannst in Echtzeit seinen aktuellen Fortschritt im Spiel beobachten.");
                break;
            case 4:
                showcaseView.setShowcase(new ViewTarget(R.id.tv_startgame_stand, this), true);
                showcaseView.setContentTitle("Punktestand");
                showcaseView.setContentText("Das ist euer Punktestand. Nach jeder Runde wird der Punktestand neu berechnet.");
                showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                break;

            case 5:
                showcaseView.setShowcase(new ViewTarget(R.id.btn_play, this), true);
                showcaseView.setContentTitle("Spiel starten");
                showcaseView.setContentText("Hier kommst du zu deiner laufenden Runde und deren Fragen. Dort siehst du erst die Kategorie und hast im Anschluss 15 Sekunden Zeit die Frage richtig zu beantworten.");

                break;
            case 6:
                showcaseView.hide();
                // Targets the stats item of the toolbar through ToolbarActionItemTarget, with
                // clicks still coming back to this method.
                showcaseView = new ShowcaseView.Builder(this)
                        .setTarget(new ToolbarActionItemTarget(toolbar, R.id.action_showstats))
                        .setStyle(R.style.CustomShowcaseTheme)
                        .replaceEndButton(R.layout.tour_btn1)
                        .blockAllTouches()
                        .setOnClickListener(this)
                        .withHoloShowcase()
                        .setContentTitle("Statistik")
                        .setContentText("Die Statistik für das laufende Spiel findet sich hier. Dort kannst du auch nochmal alle Fragen durchgehen, welche du bereits beantwortet hast. Außerdem siehst du, ob dein Gegner die Frage richtig beantwortet hat.")
                        .build();
                break;
            case 7:
                showcaseView.hide();
                // The last card does not block touches, so the give-up button underneath it can be
                // pressed.
                showcaseView = new ShowcaseView.Builder(this)
                        .setTarget( new ViewTarget(R.id.btn_giveup, this))
                        .setStyle(R.style.CustomShowcaseTheme)
                        .replaceEndButton(R.layout.tour_btn1)
                        .setOnClickListener(this)
                        .withHoloShowcase()
                        .setContentTitle("Ende")
                        .setContentText("Nun aber genug erklärt! Gib das Spiel gegen unsere DalteFenKI auf. Drücke dazu auf \"Aufgeben\" Wir wünschen dir viel Spaß beim Spielen!")
                        .build();
                // Hides the end button, so the tour waits on the give-up button. The give-up
                // dialog hides the tour when the opponent is the computer.
                showcaseView.hideButton();
                break;
            case 8:
                showcaseView.hide();
                break;
        }
        counter++;
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Fetches the game data. On either failure it shows a toast and closes the screen. On success
     * it rebuilds the shared state only when the gamedata text differs from the last copy;
     * otherwise it only dismisses the dialog. When the dialog is shown, it is dismissed on every
     * path except a JSON error.
     */
    public void load(Boolean withDialog) {
        if (withDialog) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Lädt...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        AsyncHTTP.get("game/getgamedata.php?id=" + gameid, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                if (withDialog) pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (withDialog) pDialog.dismiss();
                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // On the first load games is null, so the data is always processed. After
                    // that, a response with identical JSON text is skipped.
                    if (!(games != null && games.toString().equals(response.getJSONArray("gamedata").toString()))) {
                        // Resets the positions and the play flag before the rows are scanned. The
                        // scan then keeps the first open row it finds for each side.
                        indexQuestion = -1;
                        indexQuestionGegner = -1;
                        canPlay = false;
                        games = response.getJSONArray("gamedata");
                        // Each row is one question. It carries both players' ids, both answers,
                        // the correct answer and the game-wide values that are copied into the
                        // fields.
                        for (int i = 0; i < games.length(); i++) {
                            JSONObject c = games.getJSONObject(i);

                            // Storing each json item in variable
                            String Category = c.getString("Category");
                            String Content = c.getString("Content");
                            String Type = c.getString("Type");
                            String Correct = c.getString("Correct");
                            String Solution1 = c.getString("Solution1");
                            String Solution2 = c.getString("Solution2");
                            String Solution3 = c.getString("Solution3");
                            String Solution4 = c.getString("Solution4");
                            String State = c.getString("State");
                            String fiUser1 = c.getString("fiUser1");
                            String fiUser2 = c.getString("fiUser2");
                            String Point1 = c.getString("Point1");
                            String Point2 = c.getString("Point2");
                            String idQuestion = c.getString("idQuestion");
                            isfriend = c.getString("isFriend");
                            Winnerpoints = c.getString("Winnerpoint");
                            Loserpoints = c.getString("Looserpoint");
                            state = c.getString("State");
                            // tmp hashmap for single node
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            map.put("Category", Category);
                            map.put("Content", Content);
                            map.put("Type", Type);
                            map.put("Correct", Correct);
                            map.put("Solution1", Solution1);
                            map.put("Solution2", Solution2);
                            map.put("Solution3", Solution3);
                            map.put("Solution4", Solution4);
                            map.put("fiUser1", fiUser1);
                            map.put("fiUser2", fiUser2);
                            map.put("State", State);
                            map.put("idQuestion", idQuestion);
                            gamesarray.add(map);
                            // When this player is fiUser1, the scores are taken as they are and
                            // Answer1 is their column. Any other id takes the mirrored view: the
                            // points are swapped and the opponent is fiUser1.
                            if (myid.equals(fiUser1)) {
                                player = "Answer1";
                                point1 = Point1;
                                point2 = Point2;
                                idgegner = fiUser2;
                                // Keeps only the first row whose own answer is "0". For example,
                                // if rows 0 to 6 hold answers and row 7 holds "0", indexQuestion
                                // becomes 7.
                                if (c.getString("Answer1").equals("0") && indexQuestion == -1)
                                    indexQuestion = i;
                                if (c.getString("Answer2").equals("0") && indexQuestionGegner == -1)
                                    indexQuestionGegner = i;
                            } else {
                                player = "Answer2";
                                point1 = Point2;
                                point2 = Point1;
                                idgegner = fiUser1;
                                if (c.getString("Answer2").equals("0") && indexQuestion == -1)
                                    indexQuestion = i;
                                if (c.getString("Answer1").equals("0") && indexQuestionGegner == -1)
                                    indexQuestionGegner = i;
                            }
                        }
                        final Button btn = (Button) findViewById(R.id.btn_addfriend);
                        // Hides and disables the friend button when the two players are already
                        // friends or the opponent is the computer. Any other flag value leaves the
                        // button as it was.
                        if (isfriend.equals("true") || gegner.equals("DalteFenKI")) {
                            btn.setVisibility(View.INVISIBLE);
                            btn.setEnabled(false);
                        } else if (isfriend.equals("false")) {
                            btn.setVisibility(View.VISIBLE);
                            btn.setEnabled(true);
                        }
                        // A value still at -1 means no row held "0", so 15 stands for all
                        // questions answered. setAll and checkState test for that value.
                        if (indexQuestion == -1)
                            indexQuestion = 15;
                        if (indexQuestionGegner == -1)
                            indexQuestionGegner = 15;

                        // Counts of correct answers per round: mpr for Answer1 and cpr for
                        // Answer2. Only the computer branch fills them.
                        Integer mpr1 = 0;
                        Integer cpr1 = 0;
                        Integer mpr2 = 0;
                        Integer cpr2 = 0;
                        Integer mpr3 = 0;
                        Integer cpr3 = 0;
                        // Against the computer the score is worked out here from the rows, not
                        // taken from the server. Answer1 is counted as the player and Answer2 as
                        // the computer.
                        if (gegner.equals("DalteFenKI")) {
                            try {
                                // Rows 0 to 4 make up round 1, rows 5 to 9 round 2 and rows 10 to
                                // 14 round 3.
                                for (int i = 0; i < 5; i++) {
                                    JSONObject c = games.getJSONObject(i);

                                    if (c.getString("Correct").equals(c.getString("Answer2"))) {
                                        cpr1++;
                                    }
                                    if (c.getString("Correct").equals(c.getString("Answer1"))) {
                                        mpr1++;
                                    }

                                }
                                for (int i = 5; i < 10; i++) {
                                    JSONObject c = games.getJSONObject(i);
                                    if (c.getString("Correct").equals(c.getString("Answer2"))) {
                                        cpr2++;
                                    }
                                    if (c.getString("Correct").equals(c.getString("Answer1"))) {
                                        mpr2++;
                                    }

                                }
                                for (int i = 10; i < 15; i++) {
                                    JSONObject c = games.getJSONObject(i);
                                    if (c.getString("Correct").equals(c.getString("Answer2"))) {
                                        cpr3++;
                                    }
                                    if (c.getString("Correct").equals(c.getString("Answer1"))) {
                                        mpr3++;
                                    }

                                }
                            } catch (Exception ex) {
                                // keep the counts gathered so far
                            }
                            // Each finished round gives one point to the side with more correct
                            // answers; a tie gives none. For example, with indexQuestion 7 only
                            // round 1 counts: mpr1=3 and cpr1=2 give a score of 1 : 0. At
                            // indexQuestion 4 or below the score stays 0 : 0.
                            Integer mypoints = 0;
                            Integer gegnerpoints = 0;
                            if (indexQuestion > 4 && indexQuestion <= 9) {
                                if (mpr1 > cpr1)
                                    mypoints++;
                                else if (cpr1 > mpr1)
                                    gegnerpoints++;
                            } else if (indexQuestion > 9 && indexQuestion < 15) {
                                if (mpr1 > cpr1)
                                    mypoints++;
                                else if (cpr1 > mpr1)
                                    gegnerpoints++;
                                if (mpr2 > cpr2)
                                    mypoints++;
                                else if (cpr2 > mpr2)
                                    gegnerpoints++;
                            } else if (indexQuestion == 15) {
                                if (mpr1 > cpr1)
                                    mypoints++;
                                else if (cpr1 > mpr1)
                                    gegnerpoints++;
                                if (mpr2 > cpr2)
                                    mypoints++;
                                else if (cpr2 > mpr2)
                                    gegnerpoints++;
                                if (mpr3 > cpr3)
                                    mypoints++;
                                else if (cpr3 > mpr3)
                                    gegnerpoints++;
                            }
                            // Replaces the server points chosen above, so against the computer the
                            // displayed score is this local count.
                            point1 = mypoints.toString();
                            point2 = gegnerpoints.toString();
                            p1 = mypoints;
                            p2 = gegnerpoints;
                        }
                        // Runs before setAll, so an end-of-game dialog can open while the views
                        // are still being filled.
                        checkState(state);


                    setAll(withDialog);

                    } else {
                        if (withDialog) {
                            pDialog.dismiss();

                        }
                    }
                } catch (JSONException e) {
                    // Any missing key or malformed row closes the screen with a short error toast.
                    finish();
                    Toaster.toast("Fehler");
                }

            }


        });

    }


    /**
     * Turns the state code read from the server, plus both positions, into a follow-up code sent
     * through setState and possibly an end dialog. The two answer columns use mirrored codes: 4
     * and 5 at round ends, 6 and 7 after giving up, 9 and 10 at the end, 14 and 15 and 16 after a
     * result. Each if-chain tests the incoming code, not the code just sent. For example, an
     * incoming 7 in the first column sends 6 but shows only the won dialog, and the lost branch
     * does not fire.
     */
    public void checkState(String state) {

        if (player.equals("Answer1")) {
            // At a round boundary (5, 10 or 15) the boundary code is sent only when the opponent
            // is not beyond this round. For example, with indexQuestion 5, the opponent at 3 and
            // state "1", it sends state 4 with index 5.
            if (indexQuestion == 5 && indexQuestionGegner <= 5) {
                if (state.equals("5") || state.equals("1"))
                    setState("4", indexQuestion.toString());
            } else if (indexQuestion == 10 && indexQuestionGegner > 4 && indexQuestionGegner <= 10) {
                if (state.equals("5") || state.equals("2"))
                    setState("4", indexQuestion.toString());
            } else if (indexQuestion == 15 && indexQuestionGegner >= 10) {
                if (state.equals("5") || state.equals("3"))
                    setState("4", indexQuestion.toString());
            }
            if (state.equals("7")) {
                setState("6", "0");
                makeAlert("won");
            } else if (state.equals("8") || state.equals("10")) {
                setState("9", "0");
            } else if (state.equals("12") || state.equals("16")) {
                setState("14", "0");
                makeAlert("won");
            }
            if (state.equals("6")) {
                makeAlert("lost");
            } else if (state.equals("11") || state.equals("17")) {
                setState("14", "0");
                makeAlert("lost");
            } else if (state.equals("13") && indexQuestion == 15 && p1 > p2) {
                setState("13", "0");
                makeAlert("won");
            } else if (state.equals("13") && indexQuestion == 15 && p1 < p2) {
                setState("13", "0");
                makeAlert("lost");
            } else if (state.equals("13") && indexQuestion == 15 && p1 == p2) {
                setState("13", "0");
                makeAlert("remis");
            }

        } else if (player.equals("Answer2")) {

            // Mirrors the first column with code 5 instead of 4 and the same round conditions.
            if (indexQuestion == 5 && indexQuestionGegner <= 5) {
                if (state.equals("4") || state.equals("1"))
                    setState("5", indexQuestion.toString());
            } else if (indexQuestion == 10 && indexQuestionGegner > 4 && indexQuestionGegner <= 10) {
                if (state.equals("4") || state.equals("2"))
                    setState("5", indexQuestion.toString());
            } else if (indexQuestion == 15 && indexQuestionGegner >= 10) {
                if (state.equals("4") || state.equals("3"))
                    setState("5", indexQuestion.toString());
            }
            if (state.equals("6")) {
                setState("7", "0");
                makeAlert("won");
            } else if (state.equals("8") || state.equals("9")) {
                setState("10", "0");
            } else if (state.equals("11") || state.equals("14")) {
                setState("15", "0");
                makeAlert("won");
            }
            if (state.equals("7")) {
                makeAlert("lost");
            } else if (state.equals("12") || state.equals("15")) {
                setState("16", "0");
                makeAlert("lost");
            }
        }
        // Codes 8, 9 and 10 end the game on points for both columns. The strings are compared
        // first, so "2" and "2" give a draw, while "2" and "1" give won.
        if (state.equals("8") || state.equals("9") || state.equals("10")) {
            if (point1.equals(point2)) {
                makeAlert("remis");
            } else if (Integer.parseInt(point1) > Integer.parseInt(point2)) {
                makeAlert("won");
            } else {
                makeAlert("lost");
            }
        }
    }


    /**
     * Sends a new state code and an index for this game. A success does nothing further; a failure
     * shows a toast and closes the screen.
     */
    public void setState(String state, String index) {
        AsyncHTTP.get("game/setstate.php?idg=" + gameid + "&state=" + state + "&index=" + index, null, new TextHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                finish();
            }
        });
    }

    /**
     * Fills the labels from the two positions and decides canPlay. An index i below 15 shows round
     * i/5+1 and question i%5+1; for example, 7 shows "2 / 3" and "3 / 5". An index of 15 shows "3
     * / 3" and "5 / 5".
     */
    public void setAll(boolean withDialog) {
        final TextView lb_roundFromUs = (TextView) findViewById(R.id.lbl_startgame_myround);
        final TextView lb_questionFromUs = (TextView) findViewById(R.id.lbl_startgame_myquestion);
        final TextView lb_questionFromEnemy = (TextView) findViewById(R.id.lbl_startgame_enemyquestion);
        final TextView lb_roundFromEnemy = (TextView) findViewById(R.id.lbl_startgame_enemyround);
        final TextView myname = (TextView) findViewById(R.id.tv_startgame_myname);
        final TextView myname2 = (TextView) findViewById(R.id.tv_startgame_myname2);
        final TextView gegnername = (TextView) findViewById(R.id.tv_startgame_gegner);
        final TextView gegnername2 = (TextView) findViewById(R.id.tv_startgame_gegner2);
        final TextView stand = (TextView) findViewById(R.id.tv_startgame_stand);
        final Button btnplay = (Button) findViewById(R.id.btn_play);

        // Round 1 is always playable. A later round opens only once the opponent has passed the
        // end of the previous round. For example, with the player at 6 and the opponent at 4, the
        // button reads "Warte auf" followed by the opponent's name. At 15 canPlay stays false.
        if (indexQuestion <= 4) {
            canPlay = true;
            lb_roundFromUs.setText("1 / 3");
            lb_questionFromUs.setText(indexQuestion + 1 + " / 5");
        } else if (indexQuestion <= 9) {
            if (indexQuestionGegner > 4)
                canPlay = true;
            lb_roundFromUs.setText("2 / 3");
            lb_questionFromUs.setText(indexQuestion - 4 + " / 5");
        } else if (indexQuestion <= 14) {
            if (indexQuestionGegner > 9)
                canPlay = true;
            lb_roundFromUs.setText("3 / 3");
            lb_questionFromUs.setText((indexQuestion - 9) + " / 5");
        } else if (indexQuestion == 15) {
            lb_roundFromUs.setText("3 / 3");
            lb_questionFromUs.setText("5" + " / 5");
        }

        if (indexQuestionGegner <= 4) {
            lb_roundFromEnemy.setText("1 / 3");
            lb_questionFromEnemy.setText(indexQuestionGegner + 1 + " / 5");
        } else if (indexQuestionGegner <= 9) {
            lb_roundFromEnemy.setText("2 / 3");
            lb_questionFromEnemy.setText(indexQuestionGegner - 4 + " / 5");
        } else if (indexQuestionGegner <= 14) {
            lb_roundFromEnemy.setText("3 / 3");
            lb_questionFromEnemy.setText(indexQuestionGegner - 9 + " / 5");
        } else if (indexQuestionGegner == 15) {
            lb_roundFromEnemy.setText("3 / 3");
            lb_questionFromEnemy.setText("5" + " / 5");
        }
        if (canPlay) {
            btnplay.setText("Spielen");
        } else {
            btnplay.setText("Warte auf " + gegner);
        }
        myname.setText(smyname);
        myname2.setText(smyname);
        gegnername.setText(gegner);
        gegnername2.setText(gegner);
        stand.setText(point1 + " : " + point2);
        // On the first run the hidden layout is revealed and slid in 200 ms later.
        if (firstrun) {
            Handler handler = new Handler();
            final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_startgame);
            handler.postDelayed(new Runnable() {
                public void run() {
                    ll.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.ll_mystats));
                    YoYo.with(Techniques.SlideInLeft).duration(500).playOn(findViewById(R.id.tv_startgame_myname));
                    YoYo.with(Techniques.SlideInRight).duration(500).playOn(findViewById(R.id.ll_gegnerstats));
                    YoYo.with(Techniques.SlideInRight).duration(500).playOn(findViewById(R.id.tv_startgame_gegner));

                    YoYo.with(Techniques.SlideInUp).duration(500).playOn(findViewById(R.id.ll1));
                    YoYo.with(Techniques.SlideInUp).duration(500).playOn(findViewById(R.id.ll2));
                    YoYo.with(Techniques.SlideInUp).duration(500).playOn(findViewById(R.id.btn_play));


                }
            }, 200);
        }
        // firstrun is cleared only after a load that showed the dialog. The first load from
        // onResume always shows it, so later loads skip the animation.
        if (withDialog) {
            firstrun = false;
            pDialog.dismiss();
        }

    }

    /**
     * Dispatches the play, give-up and friend buttons by their view id.
     */
    public void onButton(View view) {

        switch (view.getId()) {
            case R.id.btn_play:
                // Starts only when the round is open and no tour is running. A short fade plays,
                // and 150 ms later the question screen opens with the whole game JSON and both
                // positions.
                if (canPlay && !tutorial) {
                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_play));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(
                                    StartGame.this,
                                    QuestionActivity.class);
                            intent.putExtra("game", games.toString());
                            intent.putExtra("player", player);
                            intent.putExtra("indexQuestion", indexQuestion);
                            intent.putExtra("indexQuestionGegner", indexQuestionGegner);
                            intent.putExtra("myname", smyname);
                            intent.putExtra("hisname", gegner);
                            intent.putExtra("idgame", gameid);
                            startActivity(intent);
                        }
                    }, 150);

                } else
                    Toaster.toastLong("Du kannst noch nicht Spielen. " + gegner + " muss die Runde erst zu Ende spielen.");
                break;
            case R.id.btn_giveup:
                // Asks for confirmation before giving up. The computer opponent's text leaves out
                // the point penalty.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        StartGame.this);
                alertDialogBuilder.setTitle("Aufgeben");
                alertDialogBuilder
                        .setCancelable(true)
                        .setPositiveButton("ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Against the computer, giving up sends 13 and closes the
                                        // screen at once. Otherwise it sends 6 from the first
                                        // column or 7 from the second, then reloads with the
                                        // dialog so checkState can react to the new state.
                                        if (gegner.equals("DalteFenKI")) {
                                            if(tutorial)
                                                showcaseView.hide();
                                            setState("13", "0");
                                            finish();
                                        } else if (player.equals("Answer1")) {
                                            setState("6", "0");
                                            load(true);
                                        } else {
                                            setState("7", "0");
                                            load(true);

                                        }

                                    }


                                })
                        .setNegativeButton("nein",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                if (gegner.equals("DalteFenKI")) {
                    alertDialogBuilder.setMessage("Möchtest du das Spiel gegen die DalteFenKI wirklich aufgeben?");

                } else {
                    alertDialogBuilder.setMessage("Möchtest du das Spiel wirklich aufgeben? Dafür bekommst du Punkte abgezogen.");
                }

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


                break;
            // Opens a dialog with a message field. Confirming sends a friend request from myid to
            // idgegner with the message URL-encoded. A reply of "true" or "false" gives a toast;
            // any other reply shows nothing.
            case R.id.btn_addfriend:
                LayoutInflater li = LayoutInflater.from(this);
                View addview = li
                        .inflate(R.layout.addfriend, null);
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(
                        this);
                alertDialogBuilder2.setView(addview);
                final EditText userInput = (EditText) addview
                        .findViewById(R.id.et_addfriend);
                alertDialogBuilder2
                        .setCancelable(false)
                        .setTitle("Freundschaftsanfrage an " + gegner + " senden")
                        .setPositiveButton("senden",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String message = userInput.getText().toString();
                                        AsyncHTTP.get("friend/addfriend.php?id1=" + myid.toString() + "&id2=" + idgegner + "&m=" + encodeParam(message), null, new TextHttpResponseHandler() {
                                            public void onSuccess(int statuscode, Header[] headers, String response) {
                                                if (response.equals("true"))
                                                    Toaster.toastLong("Anfrage versendet");
                                                if (response.equals("false"))
                                                    Toaster.toastLong("Ihr seid bereits befreundet.");
                                            }

                                            public void onFailure(int statuscode, Header[] headers, String response, Throwable error) {
                                                Toaster.toastLong("Internetverbindung prüfen");
                                            }


                                        });
                                    }


                                })
                        .setNegativeButton("abbrechen",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                AlertDialog alertDialog2 = alertDialogBuilder2.create();
                alertDialog2.show();
                break;


        }
    }

    /**
     * Encodes text as a URL query value in UTF-8. Every Java platform supports UTF-8, so the
     * checked exception is rewrapped as an unchecked one rather than declared.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows a result dialog that cannot be cancelled, and both of its buttons close the screen.
     * The stats button opens the stats screen first. Win and loss texts quote the server's point
     * values, except against the computer. A mode other than won, lost or remis shows nothing.
     */
    public void makeAlert(String mode) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Schließen", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setNeutralButton("Statistik ansehen", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showstats();
                finish();
            }
        });
        if (mode.equals("won")) {
            alertDialogBuilder.setTitle("Gewonnen!");
            if (!gegner.equals("DalteFenKI"))
                alertDialogBuilder.setMessage("Du hast gewonnen und dafür " + Winnerpoints + " Punkte erhalten.");
            else
                alertDialogBuilder.setMessage("Du hast gegen den Computer gewonnen!");
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (mode.equals("lost")) {
            alertDialogBuilder.setTitle("Verloren :(");
            if (!gegner.equals("DalteFenKI"))
                alertDialogBuilder.setMessage("Du hast verloren und " + Loserpoints + " Punkte abgezogen bekommen.");
            else
                alertDialogBuilder.setMessage("Du hast gegen den Computer verloren.");
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (mode.equals("remis")) {
            alertDialogBuilder.setTitle("Unentschieden");
            alertDialogBuilder.setMessage("Ihr habt unentschieden gespielt!");
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game, menu);
        return true;
    }


    /**
     * Opens the stats screen with the current game JSON, this player's answer column, both
     * positions and both names. Unlike the play button, it passes no game id.
     */
    public void showstats() {
        Intent intent = new Intent(
                StartGame.this,
                StatsActivity.class);
        intent.putExtra("game", games.toString());
        intent.putExtra("player", player);
        intent.putExtra("indexQuestion", indexQuestion);
        intent.putExtra("indexQuestionGegner", indexQuestionGegner);
        intent.putExtra("myname", smyname);
        intent.putExtra("hisname", gegner);

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_showstats) {
            showstats();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
