/*
 * Drives the main menu against the shared test game server: each test starts logged in as a fresh
 * player, creates games or sets flags through http calls, then opens MainActivity and checks the
 * game list, dialogs, started activities and preferences. Most tests chain two helpers: reload
 * refetches the list and waits until loading clears, and clickGame taps a row and returns whatever
 * activity that started. Game rows are read through games and compared as "opponent | label"
 * strings.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    private int me;
    private String myName;
    private SharedPreferences pref;

    /**
     * Each test gets its own unique player and stored session, so games made in one test don't
     * appear in another's list.
     */
    @Before
    public void logIn() throws Exception {
        myName = uniqueName("ida");
        me = newPlayer(myName);
        pref = loginAs(me, myName);
    }

    /**
     * load_points keeps loading set while the request runs; waiting for it to clear makes the list
     * current before the caller reads it.
     */
    private static void reload(MainActivity main) {
        main.load_points(false);
        waitFor(() -> !main.loading);
    }

    private static Intent clickGame(MainActivity main, int position) {
        shadowOf((ListView) main.findViewById(R.id.listgames)).performItemClick(position);
        // When the tap opens a dialog instead of a screen, this returns null and callers ignore
        // it.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainMenuShowsScoreAndRunningGames() throws Exception {
        MainActivity main = open();
        // A new player starts with 0 points and only the placeholder row.
        assertEquals("0", ((TextView) main.findViewById(R.id.tvpoints)).getText().toString());
        assertEquals(Arrays.asList("Keine laufenden Spiele"), games(main));

        String other = uniqueName("jan");
        // Putting me as the first id makes me the requester, so after reload the row shows the
        // sent-request label.
        http("game/newgame.php?id1=" + me + "&id2=" + newPlayer(other));
        reload(main);
        assertEquals(Arrays.asList(other + " | Anfrage versendet"), games(main));
    }

    @Test
    public void gameStatesMapToLabelsOrHiddenRows() throws Exception {
        // {state, my side, label shown or null when the row is hidden}
        String[][] cases = {
                {"0", "1", "Anfrage versendet"}, {"0", "2", "Neue Anfrage"}, {"1", "1", "Runde 1"},
                {"4", "1", "Warten"}, {"4", "2", "Wartet auf dich"}, {"5", "1", "Wartet auf dich"},
                {"6", "1", null}, {"6", "2", "Hat aufgegeben"}, {"7", "1", "Hat aufgegeben"}, {"7", "2", null},
                {"8", "2", "Spielende"}, {"9", "1", null}, {"10", "1", "Spielende"}, {"11", "1", "Disqualifiziert"},
                {"12", "1", "Du hast gewonnen"}, {"14", "2", "Gewonnen"}, {"17", "1", "Disqualifiziert"},
        };
        // Collects only the visible rows, each ended with a newline, in the order the games are
        // created.
        StringBuilder expected = new StringBuilder();
        for (String[] c : cases) {
            String other = uniqueName("opp");
            int id = newPlayer(other);
            // "1" puts me as id1 and "2" as id2; for example {"0","1"} sends
            // newgame.php?id1=me&id2=opp and expects "Anfrage versendet", while {"0","2"} reverses
            // the ids and expects "Neue Anfrage".
            http("game/newgame.php?id1=" + (c[1].equals("1") ? me + "&id2=" + id : id + "&id2=" + me));
            // Forces the state onto the game just created with this opponent, found through
            // newestGame.
            http("game/setstate.php?idg=" + newestGame(id).id + "&state=" + c[0] + "&index=0");
            if (c[2] != null) {
                expected.append(other).append(" | ").append(c[2]).append('\n');
            }
        }
        MainActivity main = open();
        // The extra newline after the join matches the trailing newline that every expected row
        // carries.
        assertEquals(expected.toString(), String.join("\n", games(main)) + "\n");
    }

    @Test
    public void randomPlayerGetsRequest() throws Exception {
        // A second player exists so the random search has someone to pick besides me.
        newPlayer(uniqueName("kai"));
        MainActivity main = open();
        main.findViewById(R.id.btn_randomplayer).performClick();
        // Gives the confirmation dialog time to appear before its positive button is clicked.
        advance(200);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Anfrage erfolgreich versendet");
        // State "0" is an open request, the same state the sent-request row shows above.
        assertEquals("0", newestGame(me).state);
    }

    @Test
    public void computerGameStartsOnce() {
        MainActivity main = open();
        // The first start must succeed and the second must be refused, leaving exactly one
        // computer game.
        for (String toast : new String[] {"Computerspiel erfolgreich gestartet", "Es läuft bereits ein Spiel gegen den Computer"}) {
            main.findViewById(R.id.btn_singlegame).performClick();
            advance(200);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitForToast(toast);
        }
        assertRows(Arrays.asList("DalteFenKI | Singleplayer"), main.findViewById(R.id.listgames));
    }

    @Test
    public void gameRequestIsAcceptedDeclinedOrWithdrawn() throws Exception {
        int challenger = newPlayer(uniqueName("lea"));
        http("game/newgame.php?id1=" + challenger + "&id2=" + me);
        int accepted = newestGame(me).id;
        MainActivity main = open();
        // The challenger's request is the only row, at position 0; confirming it accepts the game.
        clickGame(main, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits because the game screen starts only after the server's reply to the acceptance.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StartGame.class.getName(), started.getComponent().getClassName());
        // StartGame receives the game id as a string extra, and the server's state must have moved
        // from "0" to "1".
        assertEquals(String.valueOf(accepted), started.getStringExtra("idgame"));
        assertEquals("1", newestGame(me).state);

        http("game/newgame.php?id1=" + newPlayer(uniqueName("max")) + "&id2=" + me);
        int declined = newestGame(me).id;
        http("game/newgame.php?id1=" + me + "&id2=" + newPlayer(uniqueName("nora")));
        int withdrawn = newestGame(me).id;
        reload(main);
        // The test expects the rows after reload as accepted game, incoming request, sent request;
        // the negative button declines row 1 and the positive button withdraws row 2.
        clickGame(main, 1);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> gameGone(declined));
        clickGame(main, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> gameGone(withdrawn));
        reload(main);
        // Only the accepted game may remain once both requests are gone.
        assertEquals(1, games(main).size());
    }

    @Test
    public void openingGameShowsInterstitialAfterThreeLaunches() throws Exception {
        // id2=single creates a computer game, which the app lists with opponent DalteFenKI.
        http("game/newgame.php?id1=" + me + "&id2=single");
        // Starting from 4 launches, opening a game must count up to 5 and leave an interstitial
        // loaded.
        pref.edit().putInt("launches", 4).commit();
        MainActivity main = open();
        Intent started = clickGame(main, 0);
        assertEquals(StartGame.class.getName(), started.getComponent().getClassName());
        assertEquals("DalteFenKI", started.getStringExtra("gegner"));
        assertEquals(5, pref.getInt("launches", 0));
        assertTrue(main.mInterstitialAd.isLoaded());
    }

    @Test
    public void adsLoadUnlessPro() {
        assertTrue(open().mInterstitialAd.isLoaded());
        pref.edit().putBoolean("pro", true).commit();
        // With pro set, a newly opened main menu leaves the ad field null instead of loading one.
        assertNull(open().mInterstitialAd);
    }

    @Test
    public void settingsSwitchStoresNotifications() {
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        android.support.v7.widget.SwitchCompat enablenots = settings.findViewById(R.id.switch_enablenots);
        // Notifications start enabled; one click must persist false under "enablenots".
        assertTrue(enablenots.isChecked());
        enablenots.performClick();
        assertFalse(pref.getBoolean("enablenots", true));
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logging out finishes the menu, returns to login and clears the stored flag.
        assertFalse(pref.getBoolean("loggedin", true));
    }

    /** The showcase on top, the one a user sees. */
    static ShowcaseView showcase(View view) {
        ShowcaseView found = null;
        if (view instanceof ShowcaseView) {
            found = (ShowcaseView) view;
        } else if (view instanceof ViewGroup) {
            // Searches depth first and lets each later child overwrite an earlier find, because
            // later children draw above earlier ones; for example two showcases under the decor
            // view yield the second. A ShowcaseView's own children are not searched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView child = showcase(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }

    @Test
    public void firstStartRunsTutorialStepByStep() {
        // Forces the first-start path; accepting the welcome dialog must show a showcase and clear
        // the flag at once.
        pref.edit().putBoolean("firststart_main", true).commit();
        MainActivity main = open();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        advance(500);
        assertTrue(showcase(main.getWindow().getDecorView()).isShowing());
        assertFalse(pref.getBoolean("firststart_main", true));
        // Each onClick advances one tutorial step; after eight steps the showcase must sit on the
        // single-game button.
        for (int step = 0; step < 8; step++) {
            main.onClick(null);
            advance(500);
        }
        ShowcaseView last = showcase(main.getWindow().getDecorView());
        android.graphics.Point single = new ViewTarget(main.findViewById(R.id.btn_singlegame)).getPoint();
        assertEquals(single.x, last.getShowcaseX());
        assertEquals(single.y, last.getShowcaseY());
        // The ninth click ends the tutorial and clears the tutorial field.
        main.onClick(null);
        advance(500);
        assertFalse(main.tutorial);
    }
}
