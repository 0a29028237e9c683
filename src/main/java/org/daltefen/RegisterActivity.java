/*
 * Registers a new account from a form, then logs straight in with the same credentials and opens
 * the main screen. onButtonClick checks the fields in a fixed order. If all pass, it sends the
 * name, the MD5 hex of the password and the e-mail in a GET query, and the server's text reply
 * picks the outcome. On a "true" reply, connect sends a login request, stores the returned id and
 * name in the "MyPref" preferences, and startmenu replaces the task with MainActivity. Both
 * requests share pDialog, which each onStart replaces and onDestroy dismisses.
 */
package org.daltefen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Progress dialog of whichever request is running; it is set only in a request's onStart, so
     * it is null until the first request starts, which is why onDestroy checks it.
     */
    ProgressDialog pDialog;

    /**
     * Hashes the string's bytes in the platform's default charset and returns the digest as
     * lowercase hex, two digits per byte, so an MD5 result is always 32 characters; returns an
     * empty string if the MD5 algorithm is unavailable.
     */
    public static final String md5(final String s) { //md5 Hash erzeugen
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
                // rather than the sign-extended "ffffffff"; a byte of 10 gives "a", which the loop
                // below pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    /**
     * Returns false for null; otherwise the whole text must match the platform's e-mail pattern,
     * so leading or trailing spaces make it fail.
     */
    public final static boolean isValidEmail(CharSequence target) { //prüft eine E-Mailadresse mit einem regulären Ausdruck
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * Handles both form buttons by view id, and any other id does nothing. Cancel closes the
     * screen. Create checks the fields in order and stops at the first failure, shaking the
     * offending field and showing a toast; only when every check passes is the registration
     * request sent.
     */
    public void onButtonClick(View v) {
        EditText etName = (EditText) findViewById(R.id.et_register_name);
        EditText etPass1 = (EditText) findViewById(R.id.et_register_pass1);
        EditText etPass2 = (EditText) findViewById(R.id.et_register_pass2);
        EditText etMail = (EditText) findViewById(R.id.et_register_mail);


        String sname = etName.getText().toString(); //liest den Namen ein
        String spass = etPass1.getText().toString(); //liest das 1. Passwort ein


        switch (v.getId()) {
            case R.id.btn_register_cancel:
                YoYo.with(Techniques.FadeIn)
                        .duration(100)
                        .playOn(findViewById(R.id.btn_register_cancel));
                finish();
                break;
            case R.id.btn_register_create:
                YoYo.with(Techniques.FadeIn)
                        .duration(100)
                        .playOn(findViewById(R.id.btn_register_create));


                // Empty or whitespace-only names fail here, as does any name containing a space
                // character; other whitespace such as tabs inside the name is not checked.
                if (sname.trim().length() == 0 || sname.contains(" ")) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_name));
                    Toaster.toast("Der Benutzername darf keine Leerzeichen enthalten");
                }
                else if (etName.length() < 3) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_name));
                    Toaster.toast("Der Benutzername muss mindestens 3 Zeichen lang sein.");
                } else if (spass.trim().length() == 0 || spass.contains(" ")) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass1));
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass2));
                    Toaster.toast("Das Passwort darf keine Leerzeichen enthalten");
                } else if (!etPass1.getText().toString().equals(etPass2.getText().toString())) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass1));
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass2));
                    Toaster.toast("Die Passwörter sind ungleich");
                } else if (etPass1.length() < 6) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass1));
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_pass2));
                    Toaster.toast("Das Passwort muss mindestens 6 Zeichen lang sein.");
                } else if (!isValidEmail(etMail.getText().toString())) {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(findViewById(R.id.et_register_mail));
                    Toaster.toast("E-Mail ungültig");
                } else {
                    //No errors
                    //Just Connect
                    final String name = etName.getText().toString();
                    final String password = etPass1.getText().toString();
                    final String mail = etMail.getText().toString();
                    // Name and e-mail are URL-encoded; the password goes only as its MD5 hex,
                    // whose characters need no encoding.
                    AsyncHTTP.get("account/register.php?username=" + Uri.encode(name) + "&password=" + md5(password) + "&email=" + Uri.encode(mail) + "&device=android", null, new TextHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            // Replaces pDialog; it is not cancelable, so the user waits for the
                            // reply.
                            pDialog = new ProgressDialog(RegisterActivity.this);
                            pDialog.setMessage("Erstelle Account...");
                            pDialog.setIndeterminate(false);
                            pDialog.setCancelable(false);
                            pDialog.show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            pDialog.dismiss();
                            Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
                            // Reports the status code, body and throwable text through
                            // CustomExcpetion.send in addition to the toast.
                            CustomExcpetion.send("Register (RegisterActivity) Error\nStatuscode: " + statusCode + "\nResponseString " + responseString + "\nThrowable " + throwable.toString());
                        }
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            pDialog.dismiss();
                            // The plain-text reply picks the branch: "true" is success, "name" or
                            // "email" marks a taken name or address, and anything else is shown
                            // and reported as unknown.
                            if (responseString.equals("true")) {
                                Toaster.toastLong("Account erfolgreich erstellt");
                                // Passes the plain password; connect hashes it the same way, so
                                // login sends the same hex as registration.
                                connect(name, password);
                            } else if (responseString.equals("name")) {
                                YoYo.with(Techniques.Shake)
                                        .duration(500)
                                        .playOn(findViewById(R.id.et_register_name));
                                Toaster.toastLong("Nutzername bereits vorhanden.");
                            } else if (responseString.equals("email")) {
                                YoYo.with(Techniques.Shake)
                                        .duration(500)
                                        .playOn(findViewById(R.id.et_register_mail));
                                Toaster.toastLong("E-Mail bereits im System");
                            } else {
                                Toaster.toastLong("Unbekannter Fehler aufgetreten");
                                CustomExcpetion.send("Register (RegisterActivity) Error\nStatuscode: " + statusCode + "\nResponseString " + responseString);
                            }
                        }
                    });
                }
                break;
        }
    }

    public void connect(String username, String password) {
        // Logs in with the MD5 hex of the password and expects a JSON object holding id and
        // username.
        AsyncHTTP.get("account/login.php?username=" + Uri.encode(username) + "&password=" + md5(password), null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                pDialog = new ProgressDialog(RegisterActivity.this);
                pDialog.setMessage("Melde an...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            // The JSON handler calls this overload when the error body parsed as JSON, and the
            // next one when it arrived as plain text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                Toaster.toastLong("Unbekannter Fehler aufgetreten");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply missing id or username throws before any preference is written, so
                // nothing is stored and the screen stays open with an error toast.
                try {
                    Integer myid = response.getInt("id");
                    String loginusername = response.getString("username");

                    // Each edit() is a separate synchronous commit, writing the logged-in flag,
                    // nickname, id and notifications flag in that order.
                    final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    pref.edit().putBoolean("loggedin", true).commit();
                    pref.edit().putString("nickname", loginusername).commit();
                    pref.edit().putInt("id", myid).commit();
                    pref.edit().putBoolean("enablenots", true).commit();

                    startmenu();
                } catch (JSONException e) {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                }
                // Runs on both the success and the parse-error path, so the dialog closes either
                // way.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Starts MainActivity in a fresh task, clearing this and every earlier screen from it, so Back
     * does not return to the registration form.
     */
    public void startmenu() {
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
