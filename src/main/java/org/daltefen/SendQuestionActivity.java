/*
 * Lets a logged-in user submit a four-answer quiz question to a chosen category. onCreate reads
 * the user id from "MyPref" and calls getcats, which loads the categories into the spinner and
 * keeps the selected category's id in selectedid; a failed load closes the screen. onButton checks
 * the form and passes the texts to addquestion, which sends them as a GET query and closes the
 * screen on a "true" reply. All requests share pDialog, which each onStart replaces and onDestroy
 * dismisses.
 */
package org.daltefen;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class SendQuestionActivity extends AppCompatActivity {

    private ProgressDialog pDialog;
    /**
     * User id stored at login, or 0 if none was stored; it is sent as the id parameter of every
     * submission.
     */
    Integer myid = 0;
    JSONArray cats = null;
    /**
     * Id of the chosen category; it stays null until the spinner reports a selection, and onButton
     * refuses to submit while it is null.
     */
    String selectedid;
    Spinner spinner;

    private EditText etquestion;
    private EditText etsolu1;
    private EditText etsolu2;
    private EditText etsolu3;
    private EditText etsolu4;
    private RadioGroup correct;
    private RadioGroup art;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_question);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myid = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getInt("id", 0);


        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getcats();
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    /**
     * Builds the query from its arguments. The free texts are URL-encoded, while category, type
     * and correct are appended as given, and the user id comes last. Only the exact reply "true"
     * counts as success; any other reply, like a failed request, is shown and reported through
     * CustomExcpetion.send.
     */
    public void addquestion(String category, String type, String content, String solu1, String solu2, String solu3, String solu4, String correct) {

        AsyncHTTP.get("question/addquestion.php?" + "category=" + category + "&type=" + type + "&content=" + Uri.encode(content)
                + "&solu1=" + Uri.encode(solu1) + "&solu2=" + Uri.encode(solu2) + "&solu3=" + Uri.encode(solu3) + "&solu4=" + Uri.encode(solu4) + "&correct=" + correct + "&id=" + myid.toString(), null, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                pDialog = new ProgressDialog(SendQuestionActivity.this);
                pDialog.setMessage("Lädt...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen oder erneut versuchen.");
                CustomExcpetion.send("Send Question Error\nStatuscode: " + statusCode + "\nResponseString " + responseString + "\nThrowable " + throwable.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pDialog.dismiss();
                if (responseString.equals("true")) {
                    finish();
                    Toaster.toastLong("Frage zur Durchsicht ans Team gesendet.");
                } else {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                    CustomExcpetion.send("Send Question Error\nStatuscode: " + statusCode + "\nResponseString " + responseString);
                }
            }
        });
    }

    /**
     * Looks the views up again on every click. Commit checks the question (at least 3 characters),
     * then each answer (at least one character) in order, flagging and focusing the first field
     * that fails, then the category; each failure breaks out of the switch without sending.
     */
    public void onButton(View v) {
        correct = (RadioGroup)findViewById(R.id.rb_4);
        etquestion = (EditText) findViewById(R.id.et_question);
        etsolu1 = (EditText) findViewById(R.id.et_answer1);
        etsolu2 = (EditText) findViewById(R.id.et_answer2);
        etsolu3 = (EditText) findViewById(R.id.et_answer3);
        etsolu4 = (EditText) findViewById(R.id.et_answer4);

        switch (v.getId()) {
            case R.id.btn_sendin_commit:
                if (etquestion.length() < 3) {
                    etquestion.setError("Bitte eine Frage eingeben");
                    etquestion.requestFocus();
                    break;
                } else if (etsolu1.length() < 1) {
                    etsolu1.setError("Bitte eine Antwort eingeben");
                    etsolu1.requestFocus();
                    break;
                } else if (etsolu2.length() < 1) {
                    etsolu2.setError("Bitte eine Antwort eingeben");
                    etsolu2.requestFocus();
                    break;
                } else if (etsolu3.length() < 1) {
                    etsolu3.setError("Bitte eine Antwort eingeben");
                    etsolu3.requestFocus();
                    break;
                } else if (etsolu4.length() < 1) {
                    etsolu4.setError("Bitte eine Antwort eingeben");
                    etsolu4.requestFocus();
                    break;
                } else if (selectedid == null) {
                    Toaster.toastLong("Keine Kategorie gewählt");
                    break;
                } else {
                    //only simple text
                    String category = selectedid;
                    // Stays 1 when no radio button is checked, since getCheckedRadioButtonId then
                    // returns -1 and matches no case, so an untouched group submits answer 1.
                    Integer correctanswer = 1;

                    int radioanswer = correct.getCheckedRadioButtonId();
                    switch(radioanswer) {
                        case R.id.rb_4_1:
                            correctanswer = 1;
                            break;
                        case R.id.rb_4_2:
                            correctanswer = 2;
                            break;
                        case R.id.rb_4_3:
                            correctanswer = 3;
                            break;
                        case R.id.rb_4_4:
                            correctanswer = 4;
                            break;
                    }
                    //No errors
                    addquestion(category, "1", etquestion.getText().toString(), etsolu1.getText().toString(), etsolu2.getText().toString(), etsolu3.getText().toString(), etsolu4.getText().toString(), correctanswer.toString()); //sendung vorbereiten
                }
                break;
            case R.id.btn_sendin_cancel:
                finish();
                break;
        }
    }

    /**
     * Loads the category list. Both failure overloads close the screen, since no question can be
     * filed without a category.
     */
    public void getcats() {
        AsyncHTTP.get("question/getcategory.php", null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                pDialog = new ProgressDialog(SendQuestionActivity.this);
                pDialog.setMessage("Lade Kategorien...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                finish();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                finish();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Ids and names are filled in step, so a spinner position indexes both lists:
                    // picking the third name stores list_id.get(2).
                    final ArrayList<String> list_id = new ArrayList<String>();
                    ArrayList<String> list_name = new ArrayList<String>();

                    // Each entry must have an id and a name; a missing field throws before the
                    // adapter is set, so the spinner stays empty and selectedid stays null.
                    cats = response.getJSONArray("category");
                    for(int i = 0; i < cats.length(); i++){

                        JSONObject c = cats.getJSONObject(i);

                        String id = c.getString("id");
                        String name = c.getString("name");

                        list_id.add(id);
                        list_name.add(name);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SendQuestionActivity.this, android.R.layout.simple_spinner_item, list_name);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // An empty category array gives an empty spinner in which no selection ever
                    // fires, so submission stays blocked by the null check.
                    spinner = (Spinner) findViewById(R.id.spinner);
                    spinner.setAdapter(dataAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            selectedid = list_id.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {

                        }

                    });
                } catch (final JSONException e) {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                }
                // Runs after both the success and the parse-error path.
                pDialog.dismiss();
            }
        });
    }
}
