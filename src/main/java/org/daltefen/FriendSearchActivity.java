/*
 * Lets the user find other users by name and send one of them a friend request with a message.
 * onCreate reads the user's own id from preferences and calls searchfriends, which shows a hint
 * row and attaches a text watcher. Once the trimmed text is longer than two characters, each
 * change calls search, which queries the server and rebinds the list from its reply. Tapping a
 * result row opens the dialog from sendrequest, which sends the request and shows a progress
 * dialog until the server answers. The list view, its backing arraylist, the search field and
 * pDialog are fields shared by these callbacks.
 */
package org.daltefen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

public class FriendSearchActivity extends AppCompatActivity {


    EditText searchfriends;
    ListView searchviewlist;
    /**
     * Backing rows for the list: maps keyed Username, Score and idUser for results, or Meldung for
     * a message row. search and searchfriends replace the list, and the click listener reads it at
     * tap time.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
    JSONArray search = null;
    /**
     * The user's own id, 0 until onCreate reads it; it is compared as a string with row ids so the
     * user cannot send a request to themself.
     */
    Integer myid = 0;
    /**
     * The progress dialog of the running friend request, created in its onStart and dismissed on
     * success, on failure or in onDestroy.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to 0 when no value is stored under key id in MyPref.
        myid = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("id",0);
        // Must follow setContentView, because searchfriends looks up the search field and the list
        // view.
        searchfriends();
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    public void search() {
        searchfriends = (EditText) findViewById(R.id.et_searchfriends);
        arraylist = new ArrayList<HashMap<String, String>>();

        searchviewlist = (ListView) findViewById(R.id.lv_searchfriends);
        // The response handler keeps this text to check whether the reply still matches the field.
        String searchstring = searchfriends.getText().toString().trim();

        // The name is URL-encoded so spaces or & cannot split the query; for example, Anna Maria
        // is sent as Anna+Maria.
        AsyncHTTP.get("friend/searchfriends.php?name=" + encodeParam(searchstring), null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            // Both failure overloads show the same toast, whatever form the error body takes.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            // The reply is dropped when the field text has changed in the meantime: a reply for
            // ann that arrives after the user typed anna no longer matches and is ignored.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (!searchstring.equals(searchfriends.getText().toString().trim())) return; // an older search answered late
                try {
                    if (response == null){
                        finish();
                        Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                    } else {
                        // Getting JSON Array from the response
                        search = response.getJSONArray("search");
                        // Clearing matters when two requests share the same trimmed text, such as
                        // anna and then anna with a trailing space: both replies pass the check
                        // above, and without the clear the second reply would add duplicate rows.
                        arraylist.clear();
                        // No matches gives one Meldung row, bound to list_nodata.
                        if (search.length() == 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Meldung", "Nichts gefunden");
                            arraylist.add(map);

                            ListAdapter adapter = new SimpleAdapter(FriendSearchActivity.this, arraylist,
                                    R.layout.list_nodata, new String[]{"Meldung"},
                                    new int[]{R.id.lblnodata});
                            // Binding data
                            searchviewlist.setAdapter(adapter);

                        }
                        // Each pass adds one row and binds a new SimpleAdapter over the whole
                        // list, so after the last pass the list shows every result, for example
                        // three rows for three matches.
                        for (int i = 0; i < search.length(); i++) {
                            JSONObject c = search.getJSONObject(i);

                            // Storing  JSON item in a Variable
                            String user = c.getString("Username");
                            // A missing key throws JSONException, which is caught below; rows
                            // bound in earlier passes stay on screen.
                            String score = c.getString("Score");
                            String id = c.getString("idUser");

                            // Adding value HashMap key => value
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("Username", user);
                            map.put("Score", score);
                            map.put("idUser", id);

                            arraylist.add(map);

                            // Only Username and Score are shown; idUser stays in the map for the
                            // click listener.
                            ListAdapter adapter = new SimpleAdapter(FriendSearchActivity.this, arraylist,
                                    R.layout.list_friends, new String[]{"Username", "Score"},
                                    new int[]{R.id.lbluserfriend, R.id.lblscorefriend});

                            // Binding data
                            searchviewlist.setAdapter(adapter);

                            searchviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Message rows carry no user id
                                    String clickedId = arraylist.get(i).get("idUser");
                                    // Taps on message rows (null id) and on the user's own row do
                                    // nothing; with myid 7, the row whose idUser is 7 is ignored.
                                    if(clickedId != null && !clickedId.equals(myid.toString())) {
                                        sendrequest(clickedId,arraylist.get(i).get("Username"));
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the list keeps whatever was bound
                    // before the error.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Shows the hint row, then attaches the watcher that drives search; onCreate calls this once.
     */
    public void searchfriends() {
        searchfriends = (EditText) findViewById(R.id.et_searchfriends);

        arraylist = new ArrayList<HashMap<String, String>>();

        searchviewlist = (ListView) findViewById(R.id.lv_searchfriends);

        arraylist.clear();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Meldung", "Bitte Namen in die Suche eingeben");
        arraylist.add(map);

        ListAdapter adapter = new SimpleAdapter(FriendSearchActivity.this, arraylist,
                R.layout.list_nodata, new String[]{"Meldung"},
                new int[]{R.id.lblnodata});

        // Binding data
        searchviewlist.setAdapter(adapter);

        searchfriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // More than two trimmed characters are needed: an shows the hint again, ann sends
                // a query, and each further keystroke sends another query.
                if (searchfriends.getText().toString().trim().length() > 2) {
                    search();
                }else {
                    // Below the threshold the list goes back to the single hint row.
                    arraylist.clear();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Meldung", "Bitte Namen in die Suche eingeben");
                    arraylist.add(map);

                    ListAdapter adapter = new SimpleAdapter(FriendSearchActivity.this, arraylist,
                            R.layout.list_nodata, new String[]{"Meldung"},
                            new int[]{R.id.lblnodata});

                    // Binding data
                    searchviewlist.setAdapter(adapter);
                }
            }
        });
    }
    /**
     * Opens a non-cancelable dialog that asks for a message; only the senden button sends a
     * request, carrying the user's own id, the chosen id and the message.
     */
    public void sendrequest(final String userid,String username){

        View addview = LayoutInflater.from(this).inflate(R.layout.addfriend, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

// set addfriend layout to alertdialog builder
        alertDialogBuilder.setView(addview);

        final EditText userInput = (EditText) addview.findViewById(R.id.et_addfriend);

// set dialog message
        alertDialogBuilder.setCancelable(false)
                .setTitle("Freundschaftsanfrage an "+username+" senden")
                .setPositiveButton("senden",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String message = userInput.getText().toString();
                                // All three values are URL-encoded so a message such as Hi & bye
                                // cannot add a query parameter; it is sent as Hi+%26+bye.
                                AsyncHTTP.get("friend/addfriend.php?id1="+encodeParam(myid.toString())+"&id2="+encodeParam(userid)+"&m="+encodeParam(message), null, new TextHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // Created when the request starts and not cancelable, so
                                        // the user waits for the reply; onDestroy dismisses it if
                                        // the screen closes first.
                                        pDialog = new ProgressDialog(FriendSearchActivity.this);

                                        pDialog.setMessage("Lädt...");
                                        pDialog.setIndeterminate(false);
                                        pDialog.setCancelable(false);

                                        pDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        pDialog.dismiss();
                                        // The reply is compared exactly: true means the request
                                        // was sent and closes the screen, false means a request is
                                        // already pending, and anything else, including true with
                                        // trailing whitespace, counts as an unknown error.
                                        if(responseString.equals("true")) {
                                            Toaster.toastLong("Anfrage versendet");
                                            finish();
                                        }else if(responseString.equals("false")){
                                            Toaster.toastLong("Es läuft bereits eine Freunschaftsanfrage");
                                        }else{
                                            Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // The progress dialog is dismissed before the toast, so a
                                        // failed request does not leave the screen blocked.
                                        pDialog.dismiss();
                                        Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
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

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }

    /**
     * URL-encodes a query value as UTF-8; every Java platform must support UTF-8, so the checked
     * exception is rethrown unchecked rather than handled.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
