/*
 * Main screen after login. It reads the user id, nickname and pro flag from the "MyPref"
 * preferences, then on every resume fetches the score and, once that succeeds, the list of games
 * from the server, so load_points always runs before load_games. Each game's numeric server state
 * and the viewer's seat (fiUser1 or fiUser2) become a German label. Tapping a row either answers a
 * challenge through acceptGame or opens StartGame, with an interstitial ad in between for non-pro
 * users. Layout buttons are handled in onButtonClick, and a first-run tour moves a ShowcaseView
 * step by step through onClick and the counter field.
 */
package org.daltefen;

import android.app.NotificationManager;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.appevents.AppEventsLogger;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.daltefen.gcm.RegistrationIntentService;

import xdroid.toaster.Toaster;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Own user id as a string, from the int preference "id" (a missing key gives "0"). It goes
     * into every request URL and is compared as text with fiUser1 and fiUser2 to tell which seat
     * the viewer holds in a game.
     */
    String myid = "";
    SharedPreferences pref;
    ProgressDialog pDialog;
    /**
     * When true, no ad objects are created, so mInterstitialAd stays null. Every use of it below
     * sits behind a !pro check.
     */
    Boolean pro = false;
    ListView listgames;
    /**
     * Row data for the games list. Rows are appended in the same order as the adapter's name and
     * status arrays, so a click position indexes straight into it. When no game is shown it holds
     * a single "Meldung" placeholder entry instead.
     */
    ArrayList<HashMap<String, String>> gamesarray = new ArrayList<HashMap<String, String>>();
    JSONArray games = null;
    InterstitialAd mInterstitialAd;
    /**
     * Game to open once an interstitial closes. It is set before the ad is shown, because
     * onAdClosed launches it and nothing else starts the game on that path.
     */
    Intent startgame;
    /**
     * Opponent name passed to StartGame by acceptGame. It is only assigned when an incoming
     * challenge ("Neue Anfrage") is tapped.
     */
    String gegner = "";
    /**
     * True while the first-run tour is active. The single-game flow reads it to hide the overlay
     * and show the closing step.
     */
    Boolean tutorial = false;
    /**
     * Current tour step for onClick. It increments on every overlay button press, including
     * presses after the last step.
     */
    int counter = 0;
    /**
     * Set when a reload starts and cleared only in the callbacks of load_games.
     */
    boolean loading = false;
    int launches;
    private ShowcaseView showcaseView;
    /**
     * Receiver for the local "reloadmainview" broadcast. It is registered in onResume and
     * unregistered in onPause, so it only reacts while the screen is in the foreground.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.headlogo);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The stored int id is turned into text here so that later string comparisons against the
        // server's fiUser fields work directly.
        myid = new Integer(pref.getInt("id", 0)).toString();
        launches = pref.getInt("launches", 0);
        pro = pref.getBoolean("pro", false);
        String myusername = pref.getString("nickname", "defaultname");
        toolbar.setSubtitle("Angemeldet als " + myusername);

        // Starts the push-registration service on every creation of this screen.
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);

        // Ads are only set up for non-pro users. In that case the banner loads at once and one
        // interstitial is preloaded for the games list.
        if (!pro) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.bannerbig_ad_unit_id));
            // Closing the ad both preloads the next interstitial and starts the StartGame intent
            // saved in startgame. This is the only way a game opens when an ad was shown first.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    startActivity(startgame);
                }
            });
            requestNewInterstitial();

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // A reload broadcast first closes any visible loading dialog, then reloads score and games
        // with a fresh dialog, so two dialogs never stack.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                load_points(true);

            }
        };

}

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }


    /**
     * Loads a fresh ad request into the existing interstitial. Only reached when mInterstitialAd
     * was created, that is, for non-pro users.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * First tour step. It has no target and blocks all touches, so only its button moves the tour
     * on. Each button press calls this activity's onClick, where counter 0 moves the highlight to
     * the games list.
     */
    private void showcase() {
        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(Target.NONE)
                .setStyle(R.style.CustomShowcaseTheme)
                .replaceEndButton(R.layout.tour_btn1)
                .blockAllTouches()
                .setOnClickListener(this)
                .withHoloShowcase()
                .build();
        showcaseView.setButtonText("Weiter");
        showcaseView.setContentTitle("Willkommen bei DalteFen!");
        showcaseView.setContentText("Wir werden dir zunächst in einer kurzen Einführung zeigen, wie das Spiel funktioniert.");

    }
    /**
     * Closing tour message, shown after the single game request returns during the tour. By then
     * counter is 8, so pressing its button runs case 8, which ends the tour and hides the overlay.
     */
    private void showcase2() {

        showcaseView = new ShowcaseView.Builder(this)
                .setStyle(R.style.CustomShowcaseTheme)
                .replaceEndButton(R.layout.tour_btn1)
                .setOnClickListener(this)
                .withHoloShowcase()
                .build();
        showcaseView.setContentTitle("Prima");
        showcaseView.setContentText("Wenn das Spiel geladen wurde, solltest du nun gegen die DalteFenKI spielen können, indem du auf das Spiel klickst.");
        showcaseView.setButtonText("OK");
    }
    @Override
    public void onClick(View v) {
        switch (counter) {
            case 0:
                showcaseView.setShowcase(new ViewTarget(R.id.listgames, this), false);
                showcaseView.setContentTitle("Spiele");
                showcaseView.setContentText("In der Mitte findest du deine laufenden Spiele. Noch ist deine Liste leer, aber das kann sich schnell ändern.");
                break;
            case 1:
                showcaseView.setShowcase(new ViewTarget(R.id.btn_randomplayer, this), true);
                showcaseView.setContentTitle("Zufallsspiele");
                showcaseView.setContentText("Du kannst ein Spiel gegen einen zufälligen Spieler starten, indem du auf diesen Button klickst und eine Anfrage verschickst.");
                showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                break;
            case 2:
                showcaseView.setShowcase(new ViewTarget(R.id.btn_yourfriends, this), true);
                showcaseView.setContentTitle("Freunde");
                showcaseView.setContentText("Du kannst auch ein Spiel gegen einen Freund spielen oder neue Freunde suchen, wenn du auf diesen Button klickst.");
                break;
            case 3:
                showcaseView.setShowcase(new ViewTarget(R.id.btn_singlegame, this), true);
                showcaseView.setContentTitle("Einzelspieler");
                showcaseView.setContentText("Und wenn du mal alleine gegen den Computer spielen möchtest, dann kannst du das hier tun.");
                break;
            case 4:
                showcaseView.setShowcase(new ViewTarget(R.id.tvpoints, this), true);
                showcaseView.setContentTitle("Punkte");
                showcaseView.setContentText("Das sind deine Punkte. Diese bekommst du, wenn du Spiele gewonnen hast oder indem du neue Fragen ans Team sendest.");
                showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
                break;
            case 5:
                showcaseView.setShowcase(new ViewTarget(R.id.img_main_highscore, this), true);
                showcaseView.setContentTitle("HighScore");
                showcaseView.setContentText("Wenn du besonders gut bist oder uns viele Fragen eingeschickt hast, dann findest du dich womöglich in der Highscoreliste wieder.");
                showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                break;
            case 6:
                showcaseView.setShowcase(new ViewTarget(R.id.img_main_sendin, this), true);
                showcaseView.setContentTitle("Fragen");
                showcaseView.setContentText("Du möchtest uns Fragen einsenden und dafür Punkte kassieren? Nur zu!");
                break;
            // The touch-blocking overlay is replaced by one without blockAllTouches, so the
            // highlighted SINGLE button can actually be tapped. Its own button is hidden, which
            // leaves tapping SINGLE as the only way forward; that path calls showcase2.
            case 7:

                showcaseView.hide();
                showcaseView = new ShowcaseView.Builder(this)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .replaceEndButton(R.layout.tour_btn1)
                        .setOnClickListener(this)
                        .withHoloShowcase()
                        .build();
                showcaseView.setShowcase(new ViewTarget(R.id.btn_singlegame, this), true);
                showcaseView.setContentTitle("Los geht's!");
                showcaseView.setContentText("Lass uns doch mal ein Spiel gegen den Computer starten. Klicke dazu auf den Button 'SINGLE'.");
                showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                showcaseView.hideButton();
                break;
            // Reached from the showcase2 button: tutorial is cleared and the tour ends.
            case 8:
                tutorial = false;
                showcaseView.hide();
                break;
        }
        // Runs after every case. Beyond 8 no case matches, so further presses only raise the
        // number.
        counter++;
    }


    /**
     * Loads the score into tvpoints and, on success, chains into load_games with the same
     * withDialog flag. On failure the games list is not requested and the score text shows the
     * offline message instead.
     */
    public void load_points(final Boolean withDialog) {
        final TextView tv = (TextView)findViewById(R.id.tvpoints);
        loading=true;
        if(withDialog) {
            // A new non-cancelable dialog is stored in the shared pDialog field. The reload
            // receiver and onDestroy dismiss whatever dialog that field holds.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Lädt...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        // The score comes back as plain text and is shown as is, without any parsing.
        AsyncHTTP.get("general/getdata.php?id=" + myid.toString() + "&data=score", null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(withDialog) {
                    pDialog.dismiss();
                }

                    tv.setText("keine Internetverbindung");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                tv.setText(responseString);
                if(withDialog) {
                    // The score animation runs only on the dialog path, so quieter reloads with
                    // withDialog false are not animated.
                    YoYo.with(Techniques.StandUp).duration(3000).playOn(findViewById(R.id.tvpoints));
                    pDialog.dismiss();
                }
                load_games(withDialog);
            }
        });

    }

    /**
     * Fetches the user's games as JSON and rebuilds the list. The two failure handlers cover error
     * bodies that parse as JSON and those that don't; both report the error through
     * CustomExcpetion, but only the JSON one also shows a toast.
     */
    public void load_games(final Boolean withDialog) {
        AsyncHTTP.get("game/checkgames.php?id=" + myid.toString(), null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                CustomExcpetion.send("Load_Games (MainActivity) Error\nStatuscode: " + statusCode + "\nJSONresponse " + String.valueOf(response) + "\nThrowable " + throwable.toString());
                loading = false;
                if(withDialog) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomExcpetion.send("Load_Games (MainActivity) Error\nStatuscode: " + statusCode + "\nResponseString " + responseString + "\nThrowable " + throwable.toString());
                loading = false;
                if(withDialog) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listgames = (ListView) findViewById(R.id.listgames);
                boolean exists = false;

                ArrayList<String> list_username = new ArrayList<String>();
                ArrayList<String> list_status = new ArrayList<String>();

                try {
                    // Cleared before refilling so rows from the previous load don't remain and
                    // positions stay aligned with the new adapter.
                    gamesarray.clear();
                    games = response.getJSONArray("games");

                    for (int i = 0; i < games.length(); i++) {

                        boolean show = true;
                        JSONObject c = games.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // A state and seat pair that matches no branch below keeps this empty
                        // label while show stays true, so the row is still listed with a blank
                        // status.
                        String state = "";

                        // Label depends on both the state and which seat myid holds. Example: for
                        // State "4" fiUser1 sees "Warten" and fiUser2 sees "Wartet auf dich", and
                        // State "5" swaps the two. States 6, 7, 9, 10 and 14 to 17 hide the row
                        // from one of the seats.
                        if (c.getString("State").equals("0") && myid.equals(c.getString("fiUser1"))) {
                            state = "Anfrage versendet";
                        } else if (c.getString("State").equals("0") && myid.equals(c.getString("fiUser2"))) {
                            state = "Neue Anfrage";
                        } else if (c.getString("State").equals("1")) {
                            state = "Runde 1";
                        } else if (c.getString("State").equals("2")) {
                            state = "Runde 2";
                        } else if (c.getString("State").equals("3")) {
                            state = "Runde 3";
                        } else if (c.getString("State").equals("4") && myid.equals(c.getString("fiUser1"))) {
                            state = "Warten";
                        } else if (c.getString("State").equals("4") && myid.equals(c.getString("fiUser2"))) {
                            state = "Wartet auf dich";
                        } else if (c.getString("State").equals("5") && myid.equals(c.getString("fiUser1"))) {
                            state = "Wartet auf dich";
                        } else if (c.getString("State").equals("5") && myid.equals(c.getString("fiUser2"))) {
                            state = "Warten";
                        } else if (c.getString("State").equals("6") && myid.equals(c.getString("fiUser1"))) {
                            show = false;
                        } else if (c.getString("State").equals("6") && myid.equals(c.getString("fiUser2"))) {
                            state = "Hat aufgegeben";
                        } else if (c.getString("State").equals("7") && myid.equals(c.getString("fiUser1"))) {
                            state = "Hat aufgegeben";
                        } else if (c.getString("State").equals("7") && myid.equals(c.getString("fiUser2"))) {
                            show = false;
                        } else if (c.getString("State").equals("8")) {
                            state = "Spielende";
                        } else if (c.getString("State").equals("9") && myid.equals(c.getString("fiUser1"))) {
                            show = false;
                        } else if (c.getString("State").equals("9") && myid.equals(c.getString("fiUser2"))) {
                            state = "Spielende";
                        } else if (c.getString("State").equals("10") && myid.equals(c.getString("fiUser1"))) {
                            state = "Spielende";
                        } else if (c.getString("State").equals("10") && myid.equals(c.getString("fiUser2"))) {
                            show = false;
                        } else if (c.getString("State").equals("11") && myid.equals(c.getString("fiUser1"))) {
                            state = "Disqualifiziert";
                        } else if (c.getString("State").equals("11") && myid.equals(c.getString("fiUser2"))) {
                            state = "Du hast gewonnen";
                        } else if (c.getString("State").equals("12") && myid.equals(c.getString("fiUser1"))) {
                            state = "Du hast gewonnen";
                        } else if (c.getString("State").equals("12") && myid.equals(c.getString("fiUser2"))) {
                            state = "Disqualifiziert";
                        } else if (c.getString("State").equals("13")) { //Singleplayer
                            state = "Singleplayer";
                        } else if (( c.getString("State").equals("14") || c.getString("State").equals("15") ) && myid.equals(c.getString("fiUser1"))) {
                            show = false;
                        } else if (c.getString("State").equals("14") && myid.equals(c.getString("fiUser2"))) {
                            state = "Gewonnen";
                        } else if (c.getString("State").equals("15") && myid.equals(c.getString("fiUser2"))) {
                            state = "Disqualifiziert";
                        } else if (( c.getString("State").equals("16") || c.getString("State").equals("17") ) && myid.equals(c.getString("fiUser2"))) {
                            show = false;
                        } else if (c.getString("State").equals("16") && myid.equals(c.getString("fiUser1"))) {
                            state = "Gewonnen";
                        } else if (c.getString("State").equals("17") && myid.equals(c.getString("fiUser1"))) {
                            state = "Disqualifiziert";
                        }

                        // Only shown games go into gamesarray and the two label lists, keeping all
                        // three the same length and order.
                        if(show) {
                            exists = true;
                            map.put("idGame", c.getString("idGame"));
                            map.put("fiUser1", c.getString("fiUser1"));
                            map.put("fiUser2", c.getString("fiUser2"));
                            map.put("Username", c.getString("Username"));
                            map.put("State", state);
                            gamesarray.add(map);
                            list_username.add(c.getString("Username"));
                            list_status.add(state);

                            // Arrays and adapter are rebuilt after each shown row, so once the
                            // loop ends the adapter holds every shown game. The click listener is
                            // reset the same way and reads gamesarray by position.
                            String[] myusernames = list_username.toArray(new String[list_username.size()]);
                            String[] mystatus = list_status.toArray(new String[list_username.size()]);

                            CustomListAdapter2 adapter = new CustomListAdapter2(MainActivity.this, myusernames, mystatus);
                            listgames.setAdapter(adapter);

                            listgames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // Opening any game row clears all of this app's notifications.
                                    NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notifManager.cancelAll();
                                    // The player's own unanswered request can only be withdrawn.
                                    // "ja" sends acceptGame(false), "nein" does nothing.
                                    if (gamesarray.get(position).get("State").equals("Anfrage versendet")) {
                                        final String idGame = gamesarray.get(position).get("idGame");
                                        final String Username = gamesarray.get(position).get("Username");

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                        alertDialogBuilder.setTitle("Anfrage löschen?");
                                        alertDialogBuilder.setMessage("Möchtest du deine an Spielanfrage an " + Username + " löschen?").setCancelable(true).setPositiveButton("ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                acceptGame(false, idGame);
                                            }
                                        })
                                                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else if (gamesarray.get(position).get("State").equals("Neue Anfrage")) {
                                        final String idGame = gamesarray.get(position).get("idGame");
                                        final String Username = gamesarray.get(position).get("Username");
                                        gegner = Username;

                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                        alertDialogBuilder.setTitle("Herausforderung von " + Username);
                                        alertDialogBuilder.setMessage("Möchtest du die Herausforderung von " + Username + " annehmen?").setCancelable(true).setPositiveButton("ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                acceptGame(true, idGame);
                                            }
                                        })
                                                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        acceptGame(false, idGame);
                                                    }
                                                });

                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                    } else {
                                        // Every other label opens the game directly. The intent is
                                        // kept in the field so the ad listener can start it later.
                                        startgame = new Intent(MainActivity.this, StartGame.class);
                                        startgame.putExtra("idgame", gamesarray.get(position).get("idGame"));
                                        startgame.putExtra("gegner", gamesarray.get(position).get("Username"));
                                        // An ad is shown only for non-pro users once the stored
                                        // counter is above 3, and only if one finished loading;
                                        // otherwise the game opens at once. Example: with
                                        // "launches" at 4 and an ad ready, the game starts from
                                        // onAdClosed.
                                        if (!pro && pref.getInt("launches", 0) > 3) {
                                            if (mInterstitialAd.isLoaded()) {
                                                mInterstitialAd.show();
                                            } else {
                                                startActivity(startgame);
                                            }
                                        } else {
                                            startActivity(startgame);
                                        }
                                        // Counts every game opening. The default of 1 means a
                                        // missing key is stored as 2 on the first tap.
                                        pref.edit().putInt("launches", pref.getInt("launches", 1) + 1).commit();
                                    }
                                }
                            });
                        }
                    }
                    // With no visible game, the list shows a single "Keine laufenden Spiele" entry
                    // through a SimpleAdapter. The click listener is removed so tapping it does
                    // nothing.
                    if (!exists) {
                        gamesarray.clear();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Meldung", "Keine laufenden Spiele");
                        gamesarray.add(map);

                        ListAdapter adapter = new SimpleAdapter(MainActivity.this, gamesarray, R.layout.list_nodata, new String[]{"Meldung"}, new int[]{R.id.lblnodata});
                        listgames.setAdapter(adapter);
                        listgames.setOnItemClickListener(null);
                    }

                } catch (JSONException e) {
                    CustomExcpetion.send("Load_Games (MainActivity) JSON Exception Error\nStatuscode: " + statusCode + "\nThrowable " + e.toString() + e.getMessage());

                    if(withDialog) {
                        pDialog.dismiss();
                    }
                }
                // Runs after both the normal and the JSON-error path, so loading is cleared and
                // the dialog closed either way.
                loading = false;
                if(withDialog) {
                    pDialog.dismiss();
                    YoYo.with(Techniques.FadeInDown).duration(500).playOn(findViewById(R.id.listgames));
                }
            }
        });
    }

    /**
     * Sends a yes or no for game id to the server. Boolean concatenation puts "true" or "false"
     * into the URL. Only the body "true" counts as success, and only an accepted game then opens
     * StartGame; a successful decline or withdrawal changes nothing on screen.
     */
    public void acceptGame(final Boolean accept, final String id) {
        final ProgressDialog acceptDialog = new ProgressDialog(this);
        AsyncHTTP.get("game/acceptgame.php?id="+ id + "&bool=" + accept, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is shown in onStart, so it appears only once the request actually
                // begins.
                acceptDialog.setMessage("Lädt...");
                acceptDialog.setIndeterminate(false);
                acceptDialog.setCancelable(false);
                acceptDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                acceptDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                acceptDialog.dismiss();
                if(responseString.equals("true")) {
                    if(accept) {
                        Intent i = new Intent(MainActivity.this, StartGame.class);
                        i.putExtra("idgame", id);
                        i.putExtra("gegner",gegner);
                        startActivity(i);
                    }
                } else {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                }
            }
        });
    }

    /**
     * Handles the screen's buttons by view id. Each case plays a 100 ms fade on the tapped view
     * and posts its real action 150 ms later, so the animation finishes before a dialog or new
     * screen covers it.
     */
    public void onButtonClick(View v) {

        switch (v.getId()) {
            case R.id.btn_randomplayer:

                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_randomplayer));
                    Handler handler_random = new Handler();
                    handler_random.postDelayed(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder.setTitle("Zufälligen Spieler suchen");
                            alertDialogBuilder.setMessage("Möchtest du einen zufälligen Spieler zu einem Spiel herausfordern?").setCancelable(true).setPositiveButton("ja", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Challenges a random opponent. "true" means the request was
                                    // sent and the list is reloaded, "false" means no player was
                                    // found, and any other body counts as an unknown error.
                                    AsyncHTTP.get("game/newgame.php?id1=" + myid.toString() + "&id2=random", null, new TextHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            if (responseString.equals("true")) {
                                                Toaster.toastLong("Anfrage erfolgreich versendet");
                                                load_games(true);

                                            } else if (responseString.equals("false")) {
                                                Toaster.toastLong("Es konnte kein Spieler gefunden werden");

                                            } else {
                                                Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                                            }
                                        }
                                    });
                                }
                            })
                                    .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();


                        }
                    }, 150);
                break;


            case R.id.btn_yourfriends:

                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_yourfriends));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, FriendsActivity.class);
                            startActivity(intent);
                        }
                    }, 150);
                break;

            // Starts a game against the computer after confirmation. During the tour this is the
            // step the overlay from case 7 asks for.
            case R.id.btn_singlegame:

                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btn_singlegame));

                    Handler handler_single = new Handler();
                    handler_single.postDelayed(new Runnable() {
                        public void run() {
                            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(MainActivity.this);
                            alertDialogBuilder2.setTitle("Singleplayer");
                            alertDialogBuilder2.setMessage("Möchtest du den Trainingsmodus starten und gegen den Computer spielen?").setCancelable(true).setPositiveButton("ja", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Hides the tour overlay so it does not sit over the loading
                                    // dialog and toasts that follow.
                                    if (tutorial) {
                                        showcaseView.hide();
                                    }
                                    AsyncHTTP.get("game/newgame.php?id1=" + myid.toString() + "&id2=single", null, new TextHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Unlike load_points, this dialog can be cancelled by
                                            // the user. It is stored in the same pDialog field.
                                            pDialog = new ProgressDialog(MainActivity.this);
                                            pDialog.setMessage("Lädt...");
                                            pDialog.setIndeterminate(false);
                                            pDialog.setCancelable(true);
                                            pDialog.show();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            pDialog.dismiss();
                                            Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            pDialog.dismiss();


                                            if (responseString.equals("true")) {
                                                Toaster.toastLong("Computerspiel erfolgreich gestartet");
                                                // Reloads the list so the new "Singleplayer" row
                                                // appears. A "false" body means a computer game is
                                                // already running.
                                                load_games(true);

                                            } else if (responseString.equals("false")) {
                                                Toaster.toastLong("Es läuft bereits ein Spiel gegen den Computer");

                                            } else {
                                                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                                            }

                                            // The tour moves to its closing step whatever the
                                            // server answered.
                                            if (tutorial) {
                                                showcase2();
                                            }

                                        }
                                    });
                                }
                            }).setNegativeButton("nein", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            AlertDialog alertDialog2 = alertDialogBuilder2.create();
                            alertDialog2.show();
                        }
                    }, 150);


                break;


            case R.id.img_main_highscore:

                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.img_main_highscore));
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, HighScoreActivity.class);
                            startActivity(intent);
                        }
                    }, 150);
                break;


            case R.id.img_main_sendin:

                    YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.img_main_sendin));
                    Handler handler3 = new Handler();
                    handler3.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, SendQuestionActivity.class);
                            startActivity(intent);
                        }
                    }, 150);



                break;

        }
    }

    /**
     * Asks once whether to run the tour, and the dialog cannot be dismissed without an answer.
     * "ja" turns on tutorial mode and opens the first step; "nein" also writes firststart_game as
     * false.
     */
    public void maketutalert() {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Willkommen bei DalteFen. Möchtest du eine kurze Einführung in das Spiel erhalten?").setCancelable(false).setPositiveButton("ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                tutorial = true;
                showcase();
            }
        })
                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        pref.edit().putBoolean("firststart_game", false).commit();
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
        // Stored as soon as the question appears, so later calls to onResume skip it whichever
        // answer is given.
        pref.edit().putBoolean("firststart_main", false).commit();
    }
    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        load_points(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("reloadmainview"));

        if(pref.getBoolean("firststart_main", true)){
            maketutalert();
        }
    }

    @Override
    public void onPause() {
        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu; the items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if(id == R.id.action_logout) {

            // This local pref shadows the field but reads the same "MyPref" file.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            pref.edit().putBoolean("loggedin", false).apply();
            pref.edit().putBoolean("enablenots", false).apply();
            Intent intent = new Intent(this, LoginActivity.class);
            finish();
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
