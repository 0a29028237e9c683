/*
 * Covers the remaining screens and services: high scores, screen rotation during loading, sending
 * in a question, push message handling, push token registration and error reporting. Each test
 * starts logged in as a fresh player, and tests that read or change server state take the server's
 * lock, as user() does for its lookup by name. Push tests deliver a message by running
 * MyGcmListenerService directly through push() and then check local broadcasts, notifications and
 * reloaded views. The last two tests make requests fail, by an unknown id or a stopped server, and
 * check what the user sees.
 */
package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.daltefen.gcm.MyGcmListenerService;
import org.daltefen.gcm.QuickstartPreferences;
import org.daltefen.gcm.RegistrationIntentService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MiscTest extends AppTestBase {

    private int me;
    private String myName;
    private SharedPreferences pref;

    @Before
    public void logIn() throws Exception {
        myName = uniqueName("alma");
        me = newPlayer(myName);
        pref = loginAs(me, myName);
    }

    /**
     * findFirst().get() throws NoSuchElementException when no user has the name, which fails the
     * calling test.
     */
    private static GameServer.User user(String name) {
        synchronized (server) {
            return server.users.values().stream().filter(u -> u.name.equals(name)).findFirst().get();
        }
    }

    @Test
    public void highScoresAreRankedByPointsThenByQuestions() throws Exception {
        String best = uniqueName("bruno");
        newPlayer(best);
        // Both records change under one lock so the high-score request sees them together.
        synchronized (server) {
            user(best).score = 1000000;
            user(myName).questions = 1000000;
        }
        HighScoreActivity highscore = Robolectric.setupActivity(HighScoreActivity.class);
        ListView list = highscore.findViewById(R.id.lv_highscore);
        // Waits until at least two rows arrive; ranked by points, the million-point player must be
        // first.
        waitFor(() -> rows(list).size() > 1);
        assertEquals("1. " + best + " | 1000000", rows(list).get(0));

        ((RadioButton) highscore.findViewById(R.id.button22)).setChecked(true);
        waitFor(() -> rows(list).get(0).startsWith("1. " + myName));
        assertEquals("1. " + myName + " | 1000000", rows(list).get(0));
    }

    @Test
    public void screenTurnedWhileLoadingTakesItsDialogAlong() {
        // Each of the four screens opens a loading dialog on start; holding the server lock keeps
        // the reply pending while the screen is recreated.
        for (Class<? extends Activity> screen : Arrays.asList(SendQuestionActivity.class, FriendsActivity.class, HighScoreActivity.class, MainActivity.class)) {
            synchronized (server) { // the server holds its answer while the screen is turned
                ShadowDialog.reset();
                ActivityController<? extends Activity> turned = Robolectric.buildActivity(screen).setup();
                waitFor(() -> ShadowDialog.getLatestDialog() != null);
                Dialog loading = ShadowDialog.getLatestDialog();
                // Recreating stands in for a rotation; the dialog from the old instance must no
                // longer be showing.
                turned.recreate();
                assertFalse(screen.getSimpleName(), loading.isShowing());
            }
        }
    }

    @Test
    public void questionIsSentInWithItsCategory() {
        SendQuestionActivity send = Robolectric.setupActivity(SendQuestionActivity.class);
        Spinner spinner = send.findViewById(R.id.spinner);
        waitFor(() -> spinner.getAdapter() != null);
        // Ten categories are expected, with "Chemie" at index 6.
        assertEquals(10, spinner.getAdapter().getCount());
        assertEquals("Chemie", spinner.getAdapter().getItem(6));

        // Fields are checked in order: an empty question is flagged before any empty answer.
        send.findViewById(R.id.btn_sendin_commit).performClick();
        assertEquals("Bitte eine Frage eingeben", ((EditText) send.findViewById(R.id.et_question)).getError().toString());
        ((EditText) send.findViewById(R.id.et_question)).setText("Welches Element steckt in H2O + CO2 (#8)?");
        send.findViewById(R.id.btn_sendin_commit).performClick();
        assertEquals("Bitte eine Antwort eingeben", ((EditText) send.findViewById(R.id.et_answer1)).getError().toString());

        spinner.setSelection(6);
        // Runs queued main-thread work so the selection reaches the spinner's listener before
        // commit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String[] answers = {"Gold", "Sauerstoff", "Osmium", "Eisen"};
        int[] fields = {R.id.et_answer1, R.id.et_answer2, R.id.et_answer3, R.id.et_answer4};
        for (int i = 0; i < 4; i++) {
            ((EditText) send.findViewById(fields[i])).setText(answers[i]);
        }
        ((RadioButton) send.findViewById(R.id.rb_4_2)).setChecked(true);
        send.findViewById(R.id.btn_sendin_commit).performClick();
        waitForToast("Frage zur Durchsicht ans Team gesendet.");
        GameServer.SentQuestion sent;
        synchronized (server) {
            sent = server.sentQuestions.get(server.sentQuestions.size() - 1);
        }
        // Spinner index 6 arrives as category "7", one higher; the correct answer is the second
        // entry, solutions()[1].
        assertEquals(Arrays.asList(String.valueOf(me), "7", "Welches Element steckt in H2O + CO2 (#8)?", "Sauerstoff", "2"),
                Arrays.asList(String.valueOf(sent.user()), sent.category(), sent.content(), sent.solutions()[1], sent.correct()));
        // A new player starts at 0 points, so the score must equal exactly one question reward.
        assertEquals(GameServer.QUESTION_POINTS, user(myName).score);
    }

    /**
     * Builds the intent a push delivery carries, with sender and message text, and runs the
     * listener service's create and start directly.
     */
    private static void push(String message) {
        Intent intent = new Intent().putExtra("from", "gcm").putExtra("message", message);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageReloadsOpenMainMenuAndNotifies() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView points = main.findViewById(R.id.tvpoints);
        // Waits for the first load so the later change to 42 can only come from the reload the
        // push triggers.
        waitFor(() -> points.getText().toString().equals("0"));
        synchronized (server) {
            user(myName).score = 42;
        }
        push(myName + " hat dich herausgefordert");
        waitFor(() -> points.getText().toString().equals("42"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The challenge message must also post exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void pushMessageChoosesBroadcastsAndNotification() {
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // Listens for all three reload actions so each case can check which were sent and in which
        // order.
        IntentFilter filter = new IntentFilter(QuickstartPreferences.RELOAD);
        filter.addAction(QuickstartPreferences.RELOADGV);
        filter.addAction(QuickstartPreferences.RELOADFRIENDS);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // {message, broadcasts expected, notified}
        String[][] cases = {
                {"reload", "[reloadmainview]", "false"},
                {"reloadgameview", "[reloadgameview]", "false"},
                {"reloadfriend", "[reloadfriendview]", "false"},
                {"Neue Freundschaftsanfrage von Bea", "[reloadfriendview]", "true"},
                {"Bea hat das Spiel aufgegeben", "[reloadgameview, reloadmainview]", "true"},
                {"Bea hat geantwortet", "[reloadmainview]", "true"},
        };
        // Each case clears earlier broadcasts and notifications, and idling the main looper
        // delivers the queued local broadcasts before the checks; for example "Bea hat das Spiel
        // aufgegeben" must send reloadgameview then reloadmainview and post one notification.
        for (String[] c : cases) {
            received.clear();
            notifications.cancelAll();
            push(c[0]);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(c[0], c[1], received.toString());
            assertEquals(c[0], Boolean.parseBoolean(c[2]), shadowOf(notifications).size() == 1);
        }

        // With notifications turned off, a message that otherwise notifies must post none.
        pref.edit().putBoolean("enablenots", false).commit();
        notifications.cancelAll();
        push("Bea hat geantwortet");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pushTokenIsRegisteredWithServer() {
        List<String> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent.getAction());
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        Robolectric.setupActivity(MainActivity.class);
        // Opening the main menu starts the registration service; the test runs it by hand from the
        // recorded intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // REGISTRATION_COMPLETE marks the end of registration; only then are the preference and
        // the server checked.
        waitFor(() -> !completed.isEmpty());
        assertTrue(pref.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        synchronized (server) {
            // The server must hold a 32-character token under my id.
            assertEquals(32, server.tokens.get(me).length());
        }
    }

    @Test
    public void failedRequestIsReportedToServer() {
        // An id the server doesn't know makes the friends request fail with status 404.
        pref.edit().putInt("id", 999999).commit();
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        waitForToast("Unbekannter Fehler aufgetreten");
        assertTrue(friends.isFinishing());
        // Finishing the screen must also dismiss its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The error report reaches the server asynchronously, so the check polls for the newest
        // one.
        waitFor(() -> {
            synchronized (server) {
                return !server.reports.isEmpty() && server.reports.get(server.reports.size() - 1).startsWith("Friends Error\nStatuscode: 404");
            }
        });
    }

    @Test
    public void stoppedServerShowsFailureText() {
        // With the server stopped, the points request fails and the field must show the
        // no-connection text.
        server.stop();
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            TextView points = main.findViewById(R.id.tvpoints);
            waitFor(() -> points.getText().toString().equals("keine Internetverbindung"));
        } finally {
            // The finally block starts a new server on port 80 and stores it in the shared field,
            // so later tests have one even when the wait fails.
            server = GameServer.start(80);
        }
    }
}
