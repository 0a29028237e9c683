package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in game server once and gives the tests a user to act as. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static GameServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = GameServer.start(80);
        }
    }

    /**
     * Animations off, as for UI tests on a device: under Robolectric an animator running (such as
     * the question's 15 s progress bar) moves the clock to its end whenever the looper idles.
     */
    @Before
    public void animationsOff() {
        ValueAnimator.setDurationScale(0f);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) {
        if (!poll(condition)) {
            fail("timed out");
        }
    }

    /** Waits until the list shows these rows, then checks them. */
    static void assertRows(List<String> expected, ListView list) {
        poll(() -> expected.equals(rows(list)));
        assertEquals(expected, rows(list));
    }

    private static boolean poll(BooleanSupplier condition) {
        // loopj retries a refused connection for several seconds before it fails
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** As waitFor, letting the app's own delays pass meanwhile. */
    static void waitAdvancing(BooleanSupplier condition) {
        waitFor(() -> {
            advance(20);
            return condition.getAsBoolean();
        });
    }

    /** Lets the app's delayed steps (animations, handlers) run. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks a button of the dialog shown last (the app uses both kinds of AlertDialog). */
    static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each row of a list, as the user sees them, joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The main menu of the player logged in, loaded. */
    static MainActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !main.loading);
        return main;
    }

    /** The rows of the main menu's game list. */
    static List<String> games(MainActivity main) {
        return rows((ListView) main.findViewById(R.id.listgames));
    }

    /** Everything the dialog shown last says: title, message and buttons. */
    static String dialogText() {
        List<String> texts = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    static String http(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://trivia-host.example/" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String uniqueName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 6);
    }

    /** Registers a player on the server and returns its id. */
    static int newPlayer(String name) throws Exception {
        http("account/register.php?username=" + name + "&password=" + LoginActivity.md5("geheim1") + "&email=" + name + "@example.com&device=test");
        return new JSONObject(http("account/login.php?username=" + name + "&password=" + LoginActivity.md5("geheim1"))).getInt("id");
    }

    /** The newest game of a player on the server. */
    static GameServer.Game newestGame(int player) {
        synchronized (server) {
            GameServer.Game newest = null;
            for (GameServer.Game game : server.games.values()) {
                if (game.user1 == player || game.user2 == player) {
                    newest = game;
                }
            }
            return newest;
        }
    }

    static boolean gameGone(int id) {
        synchronized (server) {
            return !server.games.containsKey(id);
        }
    }

    /** Stores the player as logged in, tutorials seen, as the login screen would. */
    static SharedPreferences loginAs(int id, String name) {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        pref.edit().putBoolean("loggedin", true).putString("nickname", name).putInt("id", id)
                .putBoolean("firststart_main", false).putBoolean("firststart_game", false).commit();
        return pref;
    }
}
