/*
 * Exercises the login, registration, forgotten-password and login_button screens against the
 * shared test game server from AppTestBase, driving real views under Robolectric. Tests create
 * players through newPlayer, type into the form fields and click buttons. They then either wait
 * for a toast or, through assertOpensMainMenu, wait for the screen to finish and hand over to
 * MainActivity. The session is read back from the "MyPref" shared preferences, so the success
 * checks look at the keys "loggedin", "nickname" and "id" that the app writes.
 */
package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    /**
     * Opens the same preference file the app uses for its session; mode 0 is private mode, so
     * reads here see what the activities committed.
     */
    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    /**
     * Shared success check: the screen must finish, its next started activity must be
     * MainActivity, and the session must be marked logged in under the given nickname.
     */
    private static void assertOpensMainMenu(android.app.Activity from, String name) {
        // Waits first because the login reply arrives asynchronously; reading the started intent
        // before the activity finishes could give null.
        waitFor(from::isFinishing);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref().getBoolean("loggedin", false));
        assertEquals(name, pref().getString("nickname", null));
    }

    @Test
    public void startShowsLoginUnlessLoggedIn() {
        // Fresh preferences mean no session, so the login screen stays open and starts nothing.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Once a session is stored, creating the login screen again must finish it at once and
        // forward to the main menu.
        loginAs(7, "berta");
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInOpensMainMenuWithTheName() throws Exception {
        // The plus checks that a special character survives the round trip: newPlayer gets it
        // encoded as %2B, the form gets the raw name, and assertOpensMainMenu expects the stored
        // nickname to keep the plus.
        String name = uniqueName("anna+");
        newPlayer(name.replace("+", "%2B"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_nick)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText("geheim1");
        login.findViewById(R.id.btnlogin).performClick();
        assertOpensMainMenu(login, name);

        // Clears the first-start flag so MainActivity shows no tutorial dialog before the toolbar
        // subtitle is read.
        pref().edit().putBoolean("firststart_main", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Angemeldet als " + name, ((Toolbar) main.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void wrongPasswordOnGoAndShortNameAreRefused() throws Exception {
        String name = uniqueName("carl");
        newPlayer(name);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_nick)).setText(name.replace("carl", "carl "));
        EditText password = login.findViewById(R.id.et_password);
        password.setText("falsch1");
        // Submits through the keyboard's Go action instead of the button, so this path must reach
        // the same refusal.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForToast("Benutzername oder Passwort falsch");
        assertFalse(login.isFinishing());

        // Resets the recorded dialogs so the null check below sees only what the two-letter name
        // causes.
        ShadowDialog.reset();
        ((EditText) login.findViewById(R.id.et_nick)).setText("ab");
        login.findViewById(R.id.btnlogin).performClick();
        // Two letters is below the minimum length; expecting no dialog after 500 ms means the name
        // is refused without a loading dialog.
        advance(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Fills all four registration fields and presses create; callers pass mismatched or malformed
     * values to trip single validation rules.
     */
    private static void register(RegisterActivity activity, String name, String pass1, String pass2, String mail) {
        ((EditText) activity.findViewById(R.id.et_register_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_register_pass1)).setText(pass1);
        ((EditText) activity.findViewById(R.id.et_register_pass2)).setText(pass2);
        ((EditText) activity.findViewById(R.id.et_register_mail)).setText(mail);
        activity.findViewById(R.id.btn_register_create).performClick();
    }

    @Test
    public void registerMakesAccountAndLogsIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The register button starts RegisterActivity by intent; building it from that same intent
        // keeps any extras the login screen passed.
        login.findViewById(R.id.btnregister).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        String name = uniqueName("dora");
        register(activity, name, "geheim1", "geheim1", name + "+quiz@example.com");
        assertOpensMainMenu(activity, name);
        // Looks up the new account by the id the app saved, so the server must have stored the
        // address with its plus tag intact.
        assertEquals(name + "+quiz@example.com", server.users.get(pref().getInt("id", 0)).email);
    }

    @Test
    public void registerChecksEachField() throws Exception {
        // One activity is reused for every case, so each rejected entry must leave the screen open
        // for the next.
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        String taken = uniqueName("emil");
        newPlayer(taken);
        String[][] cases = {
                {"mit leer", "geheim1", "geheim1", "a@example.com", "Der Benutzername darf keine Leerzeichen enthalten"},
                {"ab", "geheim1", "geheim1", "a@example.com", "Der Benutzername muss mindestens 3 Zeichen lang sein."},
                {"fritz", "geh eim", "geh eim", "a@example.com", "Das Passwort darf keine Leerzeichen enthalten"},
                {"fritz", "geheim1", "geheim2", "a@example.com", "Die Passwörter sind ungleich"},
                {"fritz", "kurz", "kurz", "a@example.com", "Das Passwort muss mindestens 6 Zeichen lang sein."},
                {"fritz", "geheim1", "geheim1", "keine-mail", "E-Mail ungültig"},
                {taken, "geheim1", "geheim1", "neu" + taken + "@example.com", "Nutzername bereits vorhanden."},
                {uniqueName("gina"), "geheim1", "geheim1", taken + "@example.com", "E-Mail bereits im System"},
        };
        for (String[] c : cases) {
            register(activity, c[0], c[1], c[2], c[3]);
            waitForToast(c[4]);
        }
        // After all eight refusals the screen must still be open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the forgotten-password dialog, enters an address, confirms, and waits for the answer
     * toast.
     */
    private static void requestPassword(LoginActivity login, String mail, String expected) {
        login.findViewById(R.id.tv_requestpassword).performClick();
        // Taking the latest dialog works because clicking the link has just shown it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(mail);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast(expected);
    }

    @Test
    public void forgottenPasswordAnswersForEachAddress() throws Exception {
        String name = uniqueName("hans");
        newPlayer(name);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Three addresses cover the three answers: a known address, a well-formed unknown one, and
        // one without an at sign.
        requestPassword(login, name + "@example.com", "E-Mail erfolgreich versendet.");
        requestPassword(login, "niemand" + name + "@example.com", "E-Mail im System nicht vorhanden.");
        requestPassword(login, "kein at", "E-Mail fehlerhaft");
    }

    @Test
    public void facebookLoginMakesServerAccount() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // In the test environment pressing login_button yields the user "ErikaM"; the app must
        // then create a server account for it.
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertOpensMainMenu(login, "ErikaM");
        // Locks the server while streaming its users so the map isn't read during a concurrent
        // update; the new account must carry a non-null fbid.
        synchronized (server) {
            assertTrue(server.users.values().stream().anyMatch(u -> "ErikaM".equals(u.name) && u.fbid != null));
        }
    }
}
