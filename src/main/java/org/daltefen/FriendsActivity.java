package org.daltefen;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class FriendsActivity extends AppCompatActivity {
    Integer myid = 0;
    ArrayList<HashMap<String, String>> friendarray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> friendarrayeingehend = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> friendarrayausgehend = new ArrayList<HashMap<String, String>>();
    JSONArray friends = null;
    ListView listfriends, listfriendseingehend, listfriendsausgehend;
    public ProgressDialog pDialog;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myid = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("id", 0);


        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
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
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("reloadfriendview"));
        update();

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onPause();
    }


    public void update() {
        AsyncHTTP.get("friend/getfriends.php?id=" + myid.toString(), null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                if (pDialog != null) pDialog.dismiss();
                pDialog = new ProgressDialog(
                        FriendsActivity.this);
                pDialog.setMessage("Lade Freunde ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                CustomExcpetion.send("Friends Error" + "\n" + "Statuscode: " + statusCode + "\n" + "Throwable " + throwable.toString());
                FriendsActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                CustomExcpetion.send("Friends Error" + "\n" + "Statuscode: " + statusCode + "\n" + "Throwable " + throwable.toString());
                FriendsActivity.this.finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Boolean friendexists = false;
                Boolean friendeingehendexists = false;
                Boolean friendausgehendexists = false;
                friendarray.clear();
                friendarrayeingehend.clear();
                friendarrayausgehend.clear();

                listfriends = (ListView) findViewById(R.id.listfriends);
                listfriendseingehend = (ListView) findViewById(R.id.listfriendseingehend);
                listfriendsausgehend = (ListView) findViewById(R.id.listfriendsausgehend);

                ArrayList<String> list_username = new ArrayList<String>();
                ArrayList<String> list_score = new ArrayList<String>();
                ArrayList<Integer> list_status = new ArrayList<Integer>();

                try {
                    friends = response.getJSONArray("friends");
                    for (int i = 0; i < friends.length(); i++) {
                        JSONObject c = friends.getJSONObject(i);

                        String fiUser1 = c.getString("fiUser1");
                        String fiUser2 = c.getString("fiUser2");
                        String Friendaccepted = c.getString("Friendaccepted");
                        String Addmessage = c.getString("Addmessage");
                        String idFriend = c.getString("idFriend");
                        String Username = c.getString("Username");
                        String Score = c.getString("Score");
                        Boolean Online = c.getBoolean("online");

                        if (Friendaccepted.equals("1")) {
                            friendexists = true;
                            HashMap<String, String> map = new HashMap<String, String>();

                            list_username.add(Username);
                            list_score.add(Score);
                            if (Online) {
                                list_status.add(R.drawable.status_on);
                            } else {
                                list_status.add(R.drawable.status_off);
                            }

                            map.put("fiUser1", fiUser1);
                            map.put("fiUser2", fiUser2);
                            map.put("Friendaccepted", Friendaccepted);
                            map.put("Addmessage", Addmessage);
                            map.put("idFriend", idFriend);
                            map.put("Username", Username);
                            map.put("Score", Score);
                            friendarray.add(map);

                            String[] myusernames = list_username.toArray(new String[list_username.size()]);
                            String[] myscore = list_score.toArray(new String[list_score.size()]);
                            Integer[] mystatus = list_status.toArray(new Integer[list_status.size()]);

                            CustomListAdapter adapter2 = new CustomListAdapter(FriendsActivity.this, myusernames, myscore, mystatus);
                            listfriends.setAdapter(adapter2);

                            listfriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view,
                                                        int position, long id) {

                                    herausfordern(friendarray.get(position).get("idFriend"), friendarray.get(position).get("Username"));

                                }
                            });
                        } else {
                            if (fiUser2.equals(myid.toString())) {
                                friendeingehendexists = true;
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("fiUser1", fiUser1);
                                map.put("fiUser2", fiUser2);
                                map.put("Friendaccepted", Friendaccepted);
                                map.put("Addmessage", Addmessage);
                                map.put("idFriend", idFriend);
                                map.put("Username", Username);
                                map.put("Score", Score);

                                friendarrayeingehend.add(map);
                                ListAdapter adapter = new SimpleAdapter(FriendsActivity.this, friendarrayeingehend, R.layout.list_friends, new String[]{"Username", "Score"}, new int[]{R.id.lbluserfriend, R.id.lblscorefriend});
                                listfriendseingehend.setAdapter(adapter);

                                listfriendseingehend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view,
                                                            int position, long id) {

                                        annahme(friendarrayeingehend.get(position).get("fiUser1"), friendarrayeingehend.get(position).get("Username"), friendarrayeingehend.get(position).get("Addmessage"));

                                    }
                                });
                            } else if (fiUser1.equals(myid.toString())) {
                                friendausgehendexists = true;
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("fiUser1", fiUser1);
                                map.put("fiUser2", fiUser2);
                                map.put("Friendaccepted", Friendaccepted);
                                map.put("Addmessage", Addmessage);
                                map.put("idFriend", idFriend);
                                map.put("Username", Username);
                                map.put("Score", Score);

                                friendarrayausgehend.add(map);
                                ListAdapter adapter = new SimpleAdapter(FriendsActivity.this, friendarrayausgehend, R.layout.list_friends, new String[]{"Username", "Score"}, new int[]{R.id.lbluserfriend, R.id.lblscorefriend});
                                listfriendsausgehend.setAdapter(adapter);

                                listfriendsausgehend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view,
                                                            int position, long id) {

                                        cancelrequest(friendarrayausgehend.get(position).get("idFriend"), friendarrayausgehend.get(position).get("Username"));

                                    }
                                });
                            }
                        }
                    }
                    if (!friendexists) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Meldung", "Keine Daten");
                        friendarray.add(map);
                        ListAdapter adapter = new SimpleAdapter(FriendsActivity.this, friendarray, R.layout.list_nodata, new String[]{"Meldung"}, new int[]{R.id.lblnodata});
                        listfriends.setAdapter(adapter);
                        listfriends.setOnItemClickListener(null);
                    }
                    if (!friendeingehendexists) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Meldung", "Keine Daten");
                        friendarrayeingehend.add(map);
                        ListAdapter adapter = new SimpleAdapter(FriendsActivity.this, friendarrayeingehend, R.layout.list_nodata, new String[]{"Meldung"}, new int[]{R.id.lblnodata});
                        listfriendseingehend.setAdapter(adapter);
                        listfriendseingehend.setOnItemClickListener(null);
                    }
                    if (!friendausgehendexists) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Meldung", "Keine Daten");
                        friendarrayausgehend.add(map);
                        ListAdapter adapter = new SimpleAdapter(FriendsActivity.this, friendarrayausgehend, R.layout.list_nodata, new String[]{"Meldung"}, new int[]{R.id.lblnodata});
                        listfriendsausgehend.setAdapter(adapter);
                        listfriendsausgehend.setOnItemClickListener(null);
                    }
                    pDialog.dismiss();
                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toaster.toastLong("Unbekannter Fehler aufgetreten");
                    CustomExcpetion.send("Friends Error" + "\n" + " JSON Exception" + "\n" + "Throwable " + e.toString());
                    e.printStackTrace();
                }

                YoYo.with(Techniques.FadeInDown).duration(500).playOn(findViewById(R.id.listfriends));
                YoYo.with(Techniques.FadeInDown).duration(500).playOn(findViewById(R.id.listfriendseingehend));
                YoYo.with(Techniques.FadeInDown).duration(500).playOn(findViewById(R.id.listfriendsausgehend));

            }
        });

    }

    public void deletefriend(final String idfriend, String friendname) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(friendname + " löschen?");

        alertDialogBuilder
                .setMessage("Möchtest du " + friendname + " wirklich aus deiner Freundesliste löschen?")
                .setCancelable(true)
                .setPositiveButton("ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AsyncHTTP.get("friend/deletefriend.php?id1=" + myid.toString() + "&id2=" + idfriend + "&bool=true", null, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                pDialog = new ProgressDialog(
                                        FriendsActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String streamData, Throwable error) {
                                pDialog.dismiss();
                                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                pDialog.dismiss();
                                update();
                            }
                        });
                    }
                })
                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void cancelrequest(final String idfriend, String friendname) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Anfrage abbrechen?");

        alertDialogBuilder
                .setMessage(friendname + " hat deine Freundschaft noch nicht bestätigt. Anfrage abbrechen?")
                .setCancelable(true)
                .setPositiveButton("ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AsyncHTTP.get("friend/deletefriend.php?id1=" + myid.toString() + "&id2=" + idfriend + "&bool=true", null, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                pDialog = new ProgressDialog(
                                        FriendsActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String streamData, Throwable error) {
                                pDialog.dismiss();
                                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                pDialog.dismiss();
                                update();
                            }
                        });
                    }
                })
                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void annahme(final String idfriend, String friendname, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Freundschaftsanfrage bestätigen");

        alertDialogBuilder
                .setMessage("Nachricht von " + friendname + ": " + message)
                .setCancelable(true)
                .setPositiveButton("annehmen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AsyncHTTP.get("friend/acceptfriend.php?id1=" + myid.toString() + "&id2=" + idfriend + "&bool=true", null, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                pDialog = new ProgressDialog(
                                        FriendsActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String streamData, Throwable error) {
                                pDialog.dismiss();
                                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                pDialog.dismiss();
                                update();
                            }
                        });
                    }
                })
                .setNegativeButton("ablehnen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AsyncHTTP.get("friend/acceptfriend.php?id1=" + myid.toString() + "&id2=" + idfriend + "&bool=false", null, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                pDialog = new ProgressDialog(
                                        FriendsActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String streamData, Throwable error) {
                                pDialog.dismiss();
                                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                pDialog.dismiss();
                                update();
                            }
                        });
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    public void herausfordern(final String idfriend, final String friendname) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(friendname + " herausfordern");

        alertDialogBuilder
                .setMessage("Möchtest du " + friendname + " zu einem Spiel herausfordern?")
                .setCancelable(true)
                .setPositiveButton("ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AsyncHTTP.get("game/newgame.php?id1=" + myid.toString() + "&id2=" + idfriend, null, new TextHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                pDialog = new ProgressDialog(
                                        FriendsActivity.this);
                                pDialog.setMessage("Lädt...");
                                pDialog.setIndeterminate(false);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String streamData, Throwable error) {
                                pDialog.dismiss();
                                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                pDialog.dismiss();
                                if (response.equals("true")) {
                                    Toaster.toastLong("Anfrage erfolgreich versendet");
                                    FriendsActivity.this.finish();
                                } else if (response.equals("false")) {
                                    Toaster.toastLong("Es läuft bereits ein Spiel zwischen Dir und " + friendname);
                                }
                            }

                        });
                    }
                })
                .setNegativeButton("nein", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNeutralButton("Freund löschen", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deletefriend(idfriend, friendname);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_searchfriends) {
            Intent intent = new Intent(this, FriendSearchActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_refreshfriends) {
            update();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
