/*
 * Signs a user in with name and password or through Facebook, and offers a password-reset request
 * by email. Either login path sends a GET with an MD5 hex value as the password. On a JSON reply
 * it stores loggedin, nickname, id and enablenots under "MyPref", then opens MainActivity in a
 * cleared task. A stored loggedin flag skips straight to that menu during onCreate. onButtonClick
 * fills the username and password fields, and connect() relies on them being set first.
 */
package org.daltefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class LoginActivity extends AppCompatActivity {

    EditText etname, etpassword;
    private ProgressDialog pDialog;
    /**
     * Both are set from the input fields in onButtonClick before connect() reads them. After a
     * successful login, username is overwritten with the name the server returns.
     */
    private String username;
    private String password;

    /**
     * Created in onCreate. onActivityResult forwards to it, so it must exist before the Facebook
     * login screen returns.
     */
    CallbackManager callbackManager;

    /**
     * Returns the 32-character lowercase hex MD5 of the string, or an empty string if the MD5
     * algorithm is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking turns a signed byte into 0..255. For example, byte -1 becomes 255, which
                // gives "ff" instead of a sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, so byte 0x0A becomes "0a" and each byte always
                // contributes exactly two characters.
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
        // The Facebook SDK must be initialized before the layout that contains its LoginButton is
        // inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);
        // Pan mode shifts the window so the focused field stays visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        YoYo.with(Techniques.BounceInUp).duration(2000).playOn(findViewById(R.id.imageView));

        registerDoneButton();

        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is what allows connectfacebook to read the optional "email" field.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks the Graph API for the signed-in user's profile and hands the whole response
                // to connectfacebook.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        connectfacebook(response);
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the reply to the four fields connectfacebook reads.
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Toaster.toast("Login abgebrochen");
            }

            @Override
            public void onError(FacebookException e) {
                Toaster.toast("Fehler");
            }
        });

        // Checked last, so all listeners are registered even when the saved session sends the user
        // directly to the menu.
        if (getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("loggedin", false)) startmenu();
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) pDialog.dismiss(); // a dialog still loading leaves with its screen
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook callback registered in onCreate would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void registerDoneButton() {
        EditText etpass = (EditText) findViewById(R.id.et_password);
        final Button btnlogin = (Button) findViewById(R.id.btnlogin);

        etpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Go action is consumed. Other actions return false so the system handles
                // them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // performClick runs the button's normal click handling, so pressing Go on the
                    // keyboard acts like tapping login.
                    btnlogin.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void onButtonClick(final View v) {
        // Dispatches on the clicked view's id. Unknown ids fall through and do nothing.
        switch (v.getId()) {

            case R.id.btnlogin:
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btnlogin));
                etname = (EditText) findViewById(R.id.et_nick);
                etpassword = (EditText) findViewById(R.id.et_password);
                username = etname.getText().toString();
                password = etpassword.getText().toString();

                // Both fields need at least 3 characters. With name "ab", only the name field
                // shakes and no request is sent; the password is checked only once the name
                // passes.
                if (etname.getText().toString().length() < 3) {
                    YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.et_nick));
                } else if (etpassword.getText().toString().length() < 3) {
                    YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.et_password));
                } else {
                    connect();
                }
                break;

            case R.id.btnregister:
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.btnregister));
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_requestpassword:
                YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.tv_requestpassword));

                // Builds the password-reset prompt, with an email field inflated from a separate
                // layout.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("Passwort vergessen");
                alert.setMessage("Bitte gib deine E-Mail Adresse an, mit der du dich angemeldet hast. Du erhältst anschließend eine Mail mit deinem Passwort.");

                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.sendpassword, null);
                alert.setView(promptsView);

                final EditText input = (EditText) promptsView
                        .findViewById(R.id.editTextDialogUserInput);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String email = input.getEditableText().toString();
                            // Validates against Android's EMAIL_ADDRESS pattern. An invalid entry
                            // only shows a toast, and the dialog still closes.
                            if (!Patterns.EMAIL_ADDRESS.matcher(input.getText().toString()).matches()) {
                                Toaster.toastLong("E-Mail fehlerhaft");
                            } else {
                                // Uri.encode escapes characters such as "+" and "@", so the
                                // address reaches the server unchanged.
                                AsyncHTTP.get("account/password/sendpassword.php?email=" + Uri.encode(email), null, new TextHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        pDialog = new ProgressDialog(LoginActivity.this);
                                        pDialog.setMessage("Prüfe Eingabe...");
                                        pDialog.setIndeterminate(false);
                                        pDialog.setCancelable(false);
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
                                        // The server answers in plain text. Only the exact bodies
                                        // "true" and "false" are recognized, and anything else
                                        // counts as an unknown error.
                                        if (responseString.equals("true")) {
                                            Toaster.toastLong("E-Mail erfolgreich versendet.");
                                        } else if (responseString.equals("false")) {
                                            Toaster.toastLong("E-Mail im System nicht vorhanden.");
                                        } else {
                                            Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                                        }
                                    }
                                });
                            }
                        }
                    });

                    alert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    // Forces the keyboard open so the email can be typed immediately.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    alertDialog.show();


        }
    }


    public void connect() {
        // The username is URL-encoded. The password goes out as its MD5 hex, which needs no
        // encoding.
        AsyncHTTP.get("account/login.php?username=" + Uri.encode(username) + "&password=" + md5(password), null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage("Melde an...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            // The server reports wrong credentials with a plain "false" body, which lands in this
            // text overload rather than in success.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                if (responseString.equals("false")) {
                    Toaster.toastLong("Benutzername oder Passwort falsch");
                    YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.et_nick));
                    YoYo.with(Techniques.Shake).duration(500).playOn(findViewById(R.id.et_password));
                } else {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A reply lacking "id" or "username" throws here, shows the unknown-error
                    // toast, and skips both saving and navigation.
                    Integer myid = response.getInt("id");
                    username = response.getString("username");
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    // Each value is committed separately and synchronously. onCreate reads
                    // loggedin, and HighScoreActivity reads id.
                    preferences.edit().putBoolean("loggedin", true).commit();
                    preferences.edit().putString("nickname", username).commit();
                    preferences.edit().putInt("id", myid).commit();
                    preferences.edit().putBoolean("enablenots", true).commit();

                    startmenu();

                } catch (JSONException e) {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                }
                // Runs after startmenu on the success path too. onDestroy also dismisses the
                // dialog when this screen is torn down.
                pDialog.dismiss();
            }
        });
    }

    public void connectfacebook(GraphResponse response) {
        // Clears the SDK's login state right away. From here on, only the already-received Graph
        // response is used.
        LoginManager.getInstance().logOut();
        String fbid = "";
        String fname = "";
        String flastname = "";
        String mail = "";
        // This is null when the Graph call failed. The getString call then throws, and the broad
        // catch below shows an error toast.
        JSONObject user = response.getJSONObject();
        try {
            fbid = user.getString("id");
            fname = user.getString("first_name");
            flastname = user.getString("last_name");
            // optString yields an empty string when no email was granted or returned.
            mail = user.optString("email");
        } catch (Exception ex) {
            Toaster.toast("Fehler");
            return;
        }
        // Builds the username from the first name plus the initial of the last name. For example,
        // "Jane" and "Doe" give "JaneD".
        final String fbusername = fname + flastname.charAt(0);

        // The password sent is the MD5 hex of the Facebook id. The id is inserted without
        // encoding, while the name and email are encoded.
        AsyncHTTP.get("account/loginfacebook.php?username=" + Uri.encode(fbusername) + "&fbid=" + fbid + "&password=" + md5(fbid) + "&email=" + Uri.encode(mail) + "&device=android", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage("Melde an...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                pDialog.dismiss();
                Toaster.toastLong("Keine Verbindung zum Server. Internetverbindung prüfen");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                // A plain "email" body means the address is already registered to another account.
                if (responseString.equals("email")) {
                    Toaster.toastLong("E-Mail bereits vergeben. Bitte Passwort-Vergessen Funktion nutzen");
                } else {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Stores the same preference keys as connect(), so both login paths leave
                    // identical session state.
                    Integer myid = response.getInt("id");
                    username = response.getString("username");
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    preferences.edit().putBoolean("loggedin", true).commit();
                    preferences.edit().putString("nickname", username).commit();
                    preferences.edit().putInt("id", myid).commit();
                    preferences.edit().putBoolean("enablenots", true).commit();
                    startmenu();
                } catch (JSONException e) {
                    Toaster.toastLong("Unbekannter Fehler aufgetreten.");
                }
                pDialog.dismiss();
            }
        });
    }

    /**
     * NEW_TASK combined with CLEAR_TASK removes the existing task, so Back from the menu cannot
     * return to the login screen.
     */
    public void startmenu() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }
}
