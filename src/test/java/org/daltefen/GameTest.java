/*
 * Plays games end to end against the game server. Server-side state (new game, accept, answers,
 * state) is set up through direct HTTP calls. StartGame, QuestionActivity, StatsActivity and the
 * first-game tutorial are then driven under Robolectric, with the fake clock advanced by hand for
 * the screens' delays. Answers are computed from the questions the server holds, so each test
 * knows what is right. Sides are switched by rewriting the logged-in player in preferences before
 * a screen is opened.
 */
package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import gameserver.GameServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTestBase {

    private int me;
    private int him;
    private String myName;
    private String hisName;

    /**
     * Two fresh players per test, with the first one logged in.
     */
    @Before
    public void players() throws Exception {
        myName = uniqueName("olga");
        hisName = uniqueName("paul");
        me = newPlayer(myName);
        him = newPlayer(hisName);
        loginAs(me, myName);
    }

    /** A game of mine against him, accepted. */
    private GameServer.Game twoPlayerGame() throws Exception {
        // A game between two players is accepted here with bool=true; newestGame finds the one
        // just created, since this player has no other.
        http("game/newgame.php?id1=" + me + "&id2=" + him);
        GameServer.Game game = newestGame(me);
        http("game/acceptgame.php?id=" + game.id + "&bool=true");
        return game;
    }

    private GameServer.Game computerGame() throws Exception {
        // id2=single makes the second side the computer; these tests give it no accept step.
        http("game/newgame.php?id1=" + me + "&id2=single");
        return newestGame(me);
    }

    private static String correct(GameServer.Game game, int index) {
        return game.questions.get(index).correct();
    }

    /** Answers questions from..to-1 of a game for one player, right or wrong. */
    private static void answer(GameServer.Game game, String player, int from, int to, boolean right) throws Exception {
        // A wrong answer is correct % 4 + 1, which maps 1→2, 2→3, 3→4 and 4→1, so it always
        // differs from the right one among the four.
        for (int i = from; i < to; i++) {
            String answer = right ? correct(game, i) : String.valueOf(Integer.parseInt(correct(game, i)) % 4 + 1);
            // "Answer1" writes the game's first user's column and "Answer2" the second's; the
            // tests read them back as game.answer1 and game.answer2.
            http("game/setanswer.php?idg=" + game.id + "&idq=" + game.questions.get(i).id() + "&player=" + player + "&answer=" + answer);
        }
    }

    private static StartGame open(GameServer.Game game, String opponent) {
        // The overview reads the game id as a string and the opponent's name from the intent.
        Intent intent = new Intent().putExtra("idgame", String.valueOf(game.id)).putExtra("gegner", opponent);
        StartGame start = Robolectric.buildActivity(StartGame.class, intent).setup().get();
        // games is set once the server's answer has been handled; the 300 ms then let the
        // overview's delayed steps run.
        waitFor(() -> start.games != null);
        advance(300);
        return start;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String counters(StartGame start) {
        // Joins my round and question, then his, as in "1 / 3, 1 / 5; 2 / 3, 1 / 5".
        return text(start, R.id.lbl_startgame_myround) + ", " + text(start, R.id.lbl_startgame_myquestion) + "; "
                + text(start, R.id.lbl_startgame_enemyround) + ", " + text(start, R.id.lbl_startgame_enemyquestion);
    }

    @Test
    public void overviewShowsBothPlayersAndSendsTurn() throws Exception {
        GameServer.Game game = twoPlayerGame();
        StartGame start = open(game, hisName);
        assertEquals(View.VISIBLE, start.findViewById(R.id.ll_startgame).getVisibility());
        assertEquals(myName, text(start, R.id.tv_startgame_myname));
        assertEquals(hisName, text(start, R.id.tv_startgame_gegner));
        assertEquals("0 : 0", text(start, R.id.tv_startgame_stand));
        assertEquals("Spielen", text(start, R.id.btn_play));

        // Once my five answers are in, the button waits for him, and the server's state becomes
        // "4" after the screen is opened.
        answer(game, "Answer1", 0, 5, true);
        start = open(game, hisName);
        assertEquals("Warte auf " + hisName, text(start, R.id.btn_play));
        waitFor(() -> game.state.equals("4"));
    }

    @Test
    public void countersFollowEachPlayersAnswers() throws Exception {
        GameServer.Game game = twoPlayerGame();
        answer(game, "Answer2", 0, 5, true);
        assertEquals("1 / 3, 1 / 5; 2 / 3, 1 / 5", counters(open(game, hisName)));
        answer(game, "Answer1", 0, 7, true);
        answer(game, "Answer2", 5, 10, true);
        StartGame start = open(game, hisName);
        // My seven answers are one round plus two, giving round 2, question 3; his ten are two
        // full rounds, giving round 3, question 1.
        assertEquals("2 / 3, 3 / 5; 3 / 3, 1 / 5", counters(start));
        assertEquals("Spielen", text(start, R.id.btn_play));
        answer(game, "Answer1", 7, 15, true);
        answer(game, "Answer2", 10, 12, true);
        // After all fifteen my counter stays at "3 / 3, 5 / 5"; his twelve are two rounds plus
        // two, giving round 3, question 3.
        assertEquals("3 / 3, 5 / 5; 3 / 3, 3 / 5", counters(open(game, hisName)));
    }

    @Test
    public void endStatesAreAnsweredWithAlerts() throws Exception {
        GameServer.Game game = twoPlayerGame();
        // Sets state 7 directly; opening the overview shows the win alert with 10 points, after
        // which the state becomes "6".
        http("game/setstate.php?idg=" + game.id + "&state=7&index=0");
        open(game, hisName);
        assertTrue(dialogText(), dialogText().contains("Gewonnen! | Du hast gewonnen und dafür 10 Punkte erhalten."));
        waitFor(() -> game.state.equals("6"));

        GameServer.Game finished = twoPlayerGame();
        answer(finished, "Answer1", 0, 15, true);
        answer(finished, "Answer2", 0, 15, false);
        // All right against all wrong: the server reaches state "8" as soon as the last answer is
        // stored.
        assertEquals("8", finished.state);
        open(finished, hisName);
        assertTrue(dialogText().contains("Gewonnen!"));
        // Each side sees the end once: my opening moves the state from "8" to "9", his moves it
        // from "9" to "10".
        waitFor(() -> finished.state.equals("9"));
        loginAs(him, hisName);
        open(finished, myName);
        assertTrue(dialogText().contains("Verloren :( | Du hast verloren und 5 Punkte abgezogen bekommen."));
        waitFor(() -> finished.state.equals("10"));

        GameServer.Game tie = twoPlayerGame();
        answer(tie, "Answer1", 0, 15, true);
        answer(tie, "Answer2", 0, 15, true);
        open(tie, myName);
        // Both players answered all fifteen right, so the alert reports a tie.
        assertTrue(dialogText().contains("Unentschieden"));
    }

    @Test
    public void computerGameIsScoredByRoundsAndEnds() throws Exception {
        GameServer.Game game = computerGame();
        // Rounds one and three go to me and round two to the computer, so the score is "2 : 1" in
        // rounds won, even though the answers counted would be ten to five.
        answer(game, "Answer1", 0, 5, true);
        answer(game, "Answer2", 0, 5, false);
        answer(game, "Answer1", 5, 10, false);
        answer(game, "Answer2", 5, 10, true);
        answer(game, "Answer1", 10, 15, true);
        answer(game, "Answer2", 10, 15, false);
        StartGame start = open(game, "DalteFenKI");
        assertEquals("2 : 1", text(start, R.id.tv_startgame_stand));
        assertTrue(dialogText().contains("Gewonnen! | Du hast gegen den Computer gewonnen!"));
        // After the alert, a computer game is removed from the server.
        waitFor(() -> gameGone(game.id));
    }

    /** Clicks the category picture, waits for the answers, and gives the answer (1..4). */
    private static void answerQuestion(QuestionActivity question, String answer) {
        // Each advance lets the question screen's delayed steps run; the category picture is
        // clicked first, and only after the later waits are the answer buttons tapped.
        advance(400);
        question.findViewById(R.id.img_category).performClick();
        advance(1100);
        // Picasso hands the picture on after a short delay of its own
        waitAdvancing(() -> question.Type.equals("1") || question.imgloaded);
        advance(1300);
        int[] buttons = {R.id.btn_question_a1, R.id.btn_question_a2, R.id.btn_question_a3, R.id.btn_question_a4};
        // An answer of "1" to "4" taps button index 0 to 3.
        question.findViewById(buttons[Integer.parseInt(answer) - 1]).performClick();
        advance(500);
    }

    private static int backgroundOf(android.app.Activity activity, int id) {
        // The drawable resource the background was created from, used to read a button's colour.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static QuestionActivity play(GameServer.Game game, String opponent) {
        // Opens the overview, presses play, and builds the QuestionActivity from the intent the
        // overview started.
        StartGame start = open(game, opponent);
        start.findViewById(R.id.btn_play).performClick();
        advance(200);
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    /** Plays the five questions of a round, all right or all wrong, and sees each stored. */
    private static void playRound(QuestionActivity question, GameServer.Game game, String[] answers, int round, boolean right) {
        // For each question it answers, checks that a picture view exists exactly for non-"1"
        // types, waits for the server to store the answer, then waits for the next question or for
        // the screen to close.
        for (int i = round; i < round + 5; i++) {
            String answer = right ? correct(game, i) : String.valueOf(Integer.parseInt(correct(game, i)) % 4 + 1);
            answerQuestion(question, answer);
            assertEquals(game.questions.get(i).type().equals("1"), question.findViewById(R.id.imgview_gamequestion) == null);
            int index = i;
            waitFor(() -> answer.equals(answers[index]));
            waitAdvancing(() -> question.isFinishing() || question.findViewById(R.id.img_category) != null);
        }
        // After a round's fifth answer the question screen closes.
        assertTrue(question.isFinishing());
    }

    @Test
    public void roundOfFiveQuestionsWithImageIsPlayedAndStored() throws Exception {
        GameServer.Game game = computerGame();
        int image = 0;
        while (game.questions.get(image).type().equals("1")) {
            image++;
        }
        // Start of that question's round, e.g. index 7 gives 7 - 7 % 5 = 5; earlier rounds are
        // answered by HTTP so that the app opens on it.
        int round = image - image % 5;
        answer(game, "Answer1", 0, round, true);
        playRound(play(game, "DalteFenKI"), game, game.answer1, round, true);
        if (round < 10) {
            // Playing one round stores exactly five answers: the next round's first slot still
            // holds "0".
            assertEquals("0", game.answer1[round + 5]);
        }
    }

    @Test
    public void twoPlayersPlayWholeGameAndScoresChange() throws Exception {
        GameServer.Game game = twoPlayerGame();
        for (int round = 0; round < 15; round += 5) {
            loginAs(me, myName);
            playRound(play(game, hisName), game, game.answer1, round, true);
            loginAs(him, hisName);
            playRound(play(game, myName), game, game.answer2, round, round > 0);
        }
        assertEquals("8", game.state);
        loginAs(me, myName);
        // The overview shows "1 : 0" for this finished game.
        assertEquals("1 : 0", text(open(game, hisName), R.id.tv_startgame_stand));
        assertTrue(dialogText().contains("Gewonnen!"));
        waitFor(() -> game.state.equals("9"));
        assertEndedGameLeavesBothLists(game, "Spielende", "Verloren :(");
        ListView highscore = Robolectric.setupActivity(HighScoreActivity.class).findViewById(R.id.lv_highscore);
        waitFor(() -> rows(highscore).size() > 1);
        // Highscore rows end with the points: 10 for my win and -5 for his loss in this game.
        assertTrue(rows(highscore).stream().anyMatch(row -> row.endsWith(". " + myName + " | 10")));
        assertTrue(rows(highscore).stream().anyMatch(row -> row.endsWith(". " + hisName + " | -5")));
    }

    /**
     * He finds the ended game in the list and opens it; then it is gone from both lists, and I,
     * who saw its end first, am not told its end again.
     */
    private void assertEndedGameLeavesBothLists(GameServer.Game game, String label, String alert) {
        loginAs(him, hisName);
        // Until he has opened it, his list shows the ended game with the given label.
        assertEquals(Arrays.asList(myName + " | " + label), games(open()));
        open(game, myName);
        assertTrue(dialogText().contains(alert));
        // Once both sides have seen the end, the server deletes the game, and neither main menu
        // lists it.
        waitFor(() -> gameGone(game.id));
        assertEquals(Arrays.asList("Keine laufenden Spiele"), games(open()));
        loginAs(me, myName);
        assertEquals(Arrays.asList("Keine laufenden Spiele"), games(open()));
    }

    @Test
    public void wrongAnswerIsRedAndTimeOutOrBackGivesUp() throws Exception {
        GameServer.Game drawn = computerGame();
        int first = 0;
        // two text questions, and the one after them, in one round: a round's last answer closes the screen
        while (first % 5 > 2 || !drawn.questions.get(first).type().equals("1") || !drawn.questions.get(first + 1).type().equals("1")) {
            if (++first > 12) { // none in this game: it ends, and another is drawn
                // Ends the drawn game with state 13 before drawing another.
                http("game/setstate.php?idg=" + drawn.id + "&state=13&index=0");
                drawn = computerGame();
                first = 0;
            }
        }
        // Final copies, for use in the lambdas below.
        GameServer.Game game = drawn;
        int text = first;
        answer(game, "Answer1", 0, text, true);
        QuestionActivity question = play(game, "DalteFenKI");
        String wrong = String.valueOf(Integer.parseInt(correct(game, text)) % 4 + 1);
        answerQuestion(question, wrong);
        int[] buttons = {R.id.btn_question_a1, R.id.btn_question_a2, R.id.btn_question_a3, R.id.btn_question_a4};
        // The wrong pick turns red and the right answer green.
        assertEquals(R.drawable.btn_red, backgroundOf(question, buttons[Integer.parseInt(wrong) - 1]));
        assertEquals(R.drawable.btn_green, backgroundOf(question, buttons[Integer.parseInt(correct(game, text)) - 1]));
        waitFor(() -> wrong.equals(game.answer1[text]));
        waitAdvancing(() -> question.findViewById(R.id.img_category) != null);
        advance(400);
        question.findViewById(R.id.img_category).performClick();
        // The second text question is left alone: 2400 ms after the click plus 15500 ms run past
        // the 15 s answer time.
        advance(2400);
        advance(15500);
        // For the timed-out question the server receives "5".
        waitFor(() -> "5".equals(game.answer1[text + 1]));
        // After the timeout the right answer is still shown in green.
        assertEquals(R.drawable.btn_green, backgroundOf(question, buttons[Integer.parseInt(correct(game, text + 1)) - 1]));
        // A timeout closes the question screen although the round is not over.
        waitAdvancing(question::isFinishing);

        QuestionActivity again = play(game, "DalteFenKI");
        advance(400);
        again.findViewById(R.id.img_category).performClick();
        advance(1100);
        // Reopens on the third question and presses back once the answers are due; confirming the
        // dialog gives the question up.
        again.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        advance(1150); // the answers slide in after it, and take no tap; back only leaves
        String late = String.valueOf(Integer.parseInt(correct(game, text + 2)) % 4 + 1);
        again.findViewById(buttons[Integer.parseInt(late) - 1]).performClick();
        // A tap after giving up does not mark the button red.
        assertNotEquals(R.drawable.btn_red, backgroundOf(again, buttons[Integer.parseInt(late) - 1]));
        // A second back now just leaves the screen, and the given-up question is also stored as
        // "5".
        again.onBackPressed();
        assertTrue(again.isFinishing());
        waitAdvancing(() -> "5".equals(game.answer1[text + 2]));
    }

    @Test
    public void givingUpEndsTheGame() throws Exception {
        GameServer.Game game = twoPlayerGame();
        StartGame start = open(game, hisName);
        start.findViewById(R.id.btn_giveup).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> game.state.equals("6"));
        // the app sends the state and reloads at once; the reload may reach the server first
        start.load(false);
        waitFor(() -> dialogText().contains("Verloren :("));
        // Giving up costs me 5 points and gives him 10.
        assertEquals(-5, server.users.get(me).score);
        assertEquals(10, server.users.get(him).score);
        // His list labels the game "Hat aufgegeben", and he is shown a win.
        assertEndedGameLeavesBothLists(game, "Hat aufgegeben", "Gewonnen!");

        GameServer.Game single = computerGame();
        StartGame againstComputer = open(single, "DalteFenKI");
        againstComputer.findViewById(R.id.btn_giveup).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Against the computer, giving up closes the overview at once and the server deletes the
        // game.
        assertTrue(againstComputer.isFinishing());
        waitFor(() -> gameGone(single.id));
    }

    @Test
    public void opponentIsAskedToBeFriend() throws Exception {
        GameServer.Game game = twoPlayerGame();
        StartGame start = open(game, hisName);
        // A second request to the same opponent gets "Ihr seid bereits befreundet." instead of
        // "Anfrage versendet".
        for (String toast : new String[] {"Anfrage versendet", "Ihr seid bereits befreundet."}) {
            start.findViewById(R.id.btn_addfriend).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_addfriend)).setText("Hallo");
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitForToast(toast);
        }
    }

    private static View page(StatsActivity stats, int position) {
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // so the page's view is found by that tag.
        return stats.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static int circle(View page, int id) {
        ImageView image = page.findViewById(id);
        // 0 when the circle shows no drawable, otherwise the resource it was created from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statisticsShowCirclesPerRoundAndVisibleQuestions() throws Exception {
        GameServer.Game game = twoPlayerGame();
        answer(game, "Answer1", 0, 5, true);
        answer(game, "Answer1", 5, 6, false);
        answer(game, "Answer1", 6, 7, true);
        answer(game, "Answer2", 0, 5, false);
        StartGame start = open(game, hisName);
        shadowOf(start).clickMenuItem(R.id.action_showstats);
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ViewPager pager = stats.findViewById(R.id.container);
        assertEquals("Runde 2", pager.getAdapter().getPageTitle(1));

        View first = page(stats, 0);
        assertEquals(R.drawable.pointslogo_green, circle(first, R.id.img_q5_p1));
        // Round one, question five: green for me, red for him.
        assertEquals(R.drawable.pointslogo_red, circle(first, R.id.img_q5_p2));
        pager.setCurrentItem(1);
        // Switches to the second page and lets the pager settle before reading it.
        advance(500);
        View second = page(stats, 1);
        // In round two my first circle is red and my second green; my third and his first stay
        // empty, as neither was answered.
        assertEquals(R.drawable.pointslogo_red, circle(second, R.id.img_q1_p1));
        assertEquals(R.drawable.pointslogo_green, circle(second, R.id.img_q2_p1));
        assertEquals(0, circle(second, R.id.img_q3_p1));
        assertEquals(0, circle(second, R.id.img_q1_p2));

        // Tapping an answered question shows its text (index 6 is round two's second question);
        // tapping an unanswered one shows "Frage noch unsichtbar".
        stats.onclick(second.findViewById(R.id.tv_q2));
        assertEquals(game.questions.get(6).content(), ShadowToast.getTextOfLatestToast());
        stats.onclick(second.findViewById(R.id.tv_q3));
        assertEquals("Frage noch unsichtbar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstGameRunsTutorialUpToStatsItem() throws Exception {
        // loginAs sets firststart_game to false, so it is set back to true here to make the
        // tutorial run.
        loginAs(me, myName).edit().putBoolean("firststart_game", true).commit();
        StartGame start = open(computerGame(), "DalteFenKI");
        // Seven clicks step the showcase along to the step that points at the stats menu item.
        for (int step = 0; step < 7; step++) {
            start.onClick(null);
            advance(500);
        }
        ShowcaseView stats = MainActivityTest.showcase(start.getWindow().getDecorView());
        View item = ((Toolbar) start.findViewById(R.id.toolbar_startgame)).findViewById(R.id.action_showstats);
        int[] location = new int[2];
        item.getLocationInWindow(location);
        // The showcase's centre must equal the centre of the stats item in window coordinates.
        assertEquals(location[0] + item.getWidth() / 2, stats.getShowcaseX());
        assertEquals(location[1] + item.getHeight() / 2, stats.getShowcaseY());
        assertFalse(loginAs(me, myName).getBoolean("firststart_game", true));
    }
}
