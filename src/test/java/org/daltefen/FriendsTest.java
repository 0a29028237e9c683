/*
 * Tests the friends screens against the running game server. Each friendship or request is first
 * created by direct HTTP calls. The three lists of FriendsActivity (friends, incoming, outgoing)
 * and the search screen are then checked row by row and through the dialogs their rows open. Every
 * test registers a freshly named player and logs in as it, so its lists start empty.
 */
package org.daltefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FriendsTest extends AppTestBase {

    /**
     * The single row each of the three lists shows when it has nothing to list.
     */
    private static final List<String> NO_DATA = Arrays.asList("Keine Daten");

    private int me;
    private String myName;

    /**
     * Runs before each test, giving it a new player with no friends and no requests.
     */
    @Before
    public void logIn() throws Exception {
        myName = uniqueName("quirin");
        me = newPlayer(myName);
        loginAs(me, myName);
    }

    private static ListView list(FriendsActivity friends, int id) {
        return friends.findViewById(id);
    }

    private String befriend(String prefix) throws Exception {
        String name = uniqueName(prefix);
        int id = newPlayer(name);
        http("friend/addfriend.php?id1=" + id + "&id2=" + me + "&m=Hallo");
        http("friend/acceptfriend.php?id1=" + me + "&id2=" + id + "&bool=true");
        return name;
    }

    /**
     * "Spielen%3F" is escaped by hand because http() sends the path as given; the incoming-request
     * test sees it decoded as "Spielen?" in the dialog.
     */
    private String requestFrom(String prefix) throws Exception {
        String name = uniqueName(prefix);
        http("friend/addfriend.php?id1=" + newPlayer(name) + "&id2=" + me + "&m=Spielen%3F");
        return name;
    }

    private String requestTo(String prefix) throws Exception {
        String name = uniqueName(prefix);
        http("friend/addfriend.php?id1=" + me + "&id2=" + newPlayer(name) + "&m=Hi");
        return name;
    }

    @Test
    public void friendsListShowsThreeGroupsAndRefreshes() throws Exception {
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        // A fresh player: all three lists must show the empty row before any data exists.
        assertRows(NO_DATA, list(friends, R.id.listfriends));
        assertRows(NO_DATA, list(friends, R.id.listfriendseingehend));
        assertRows(NO_DATA, list(friends, R.id.listfriendsausgehend));

        String online = befriend("rita");
        String offline = befriend("sven");
        synchronized (server) {
            // lastSeen 0 makes the second friend show as offline; the write holds the server's
            // lock, like every other direct access to its maps in these tests.
            server.users.values().stream().filter(u -> u.name.equals(offline)).findFirst().get().lastSeen = 0;
        }
        String incoming = requestFrom("tom");
        String outgoing = requestTo("uwe");
        // The screen shows the friendships and requests made after it opened only once this reload
        // has answered.
        shadowOf(friends).clickMenuItem(R.id.action_refreshfriends);
        ListView list = list(friends, R.id.listfriends);
        // Friends appear in the order they were made; the " | 0" is each row's second text, the
        // same for every new player.
        assertRows(Arrays.asList(online + " | 0", offline + " | 0"), list);
        assertRows(Arrays.asList(incoming + " | 0"), list(friends, R.id.listfriendseingehend));
        assertRows(Arrays.asList(outgoing + " | 0"), list(friends, R.id.listfriendsausgehend));
        // getView with no convertView builds a new row, whose status icon is then checked by
        // drawable resource.
        ImageView first = list.getAdapter().getView(0, null, list).findViewById(R.id.img_status);
        ImageView second = list.getAdapter().getView(1, null, list).findViewById(R.id.img_status);
        assertEquals(R.drawable.status_on, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.status_off, shadowOf(second.getDrawable()).getCreatedFromResId());

        // Refreshes again and clicks at once: the incoming row already loaded must still open its
        // dialog while the reload is in flight.
        shadowOf(friends).clickMenuItem(R.id.action_refreshfriends);
        shadowOf(list(friends, R.id.listfriendseingehend)).performItemClick(0); // before the reload answers
        assertTrue(dialogText().contains("Nachricht von " + incoming));
    }

    @Test
    public void friendIsChallengedOnceAndDeleted() throws Exception {
        String friend = befriend("vera");
        // Each pass opens a new screen, so the list is reloaded; the first challenge is sent and
        // the second gets the toast about a running game.
        for (String toast : new String[] {"Anfrage erfolgreich versendet", "Es läuft bereits ein Spiel zwischen Dir und " + friend}) {
            FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
            assertRows(Arrays.asList(friend + " | 0"), list(friends, R.id.listfriends));
            shadowOf(list(friends, R.id.listfriends)).performItemClick(0);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitForToast(toast);
        }
        // The game the first challenge created is still in state "0".
        assertEquals("0", newestGame(me).state);

        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        assertRows(Arrays.asList(friend + " | 0"), list(friends, R.id.listfriends));
        shadowOf(list(friends, R.id.listfriends)).performItemClick(0);
        // The neutral button leads to the delete step, whose confirming dialog gets the positive
        // click.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertRows(NO_DATA, list(friends, R.id.listfriends));
        // Once the list shows only the empty row, clicking it opens no dialog: the latest dialog
        // is still the delete confirmation.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(list(friends, R.id.listfriends)).performItemClick(0);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void incomingRequestIsAcceptedOrDeclined() throws Exception {
        String accepted = requestFrom("wim");
        String declined = requestFrom("xaver");
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        ListView incoming = list(friends, R.id.listfriendseingehend);
        assertRows(Arrays.asList(accepted + " | 0", declined + " | 0"), incoming);
        shadowOf(incoming).performItemClick(0);
        // The dialog quotes the request's message after the sender's name.
        assertTrue(dialogText().contains("Nachricht von " + accepted + ": Spielen?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertRows(Arrays.asList(accepted + " | 0"), list(friends, R.id.listfriends));
        shadowOf(incoming).performItemClick(0);
        // The negative button declines the second request; the friends list still holds only the
        // accepted one.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertRows(NO_DATA, incoming);
        assertRows(Arrays.asList(accepted + " | 0"), list(friends, R.id.listfriends));
    }

    @Test
    public void outgoingRequestIsWithdrawn() throws Exception {
        String outgoing = requestTo("yvonne");
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        ListView list = list(friends, R.id.listfriendsausgehend);
        assertRows(Arrays.asList(outgoing + " | 0"), list);
        shadowOf(list).performItemClick(0);
        // Positive on an outgoing request's dialog withdraws it, leaving the list empty.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertRows(NO_DATA, list);
    }

    @Test
    public void searchFindsUsersAndSendsRequest() throws Exception {
        // Search acts on text changes alone, with no submit. An unknown name finds nothing and two
        // characters give the prompt row. The name in upper case still finds the player, so
        // matching ignores case.
        FriendsActivity friends = Robolectric.setupActivity(FriendsActivity.class);
        shadowOf(friends).clickMenuItem(R.id.action_searchfriends);
        FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        String name = uniqueName("zora");
        // The player is registered after the search screen has opened, so each text change has to
        // ask the server.
        int zora = newPlayer(name);
        EditText field = search.findViewById(R.id.et_searchfriends);
        ListView results = search.findViewById(R.id.lv_searchfriends);
        field.setText("zz" + name);
        assertRows(Arrays.asList("Nichts gefunden"), results);
        field.setText(name.substring(0, 2));
        assertRows(Arrays.asList("Bitte Namen in die Suche eingeben"), results);
        field.setText(name.toUpperCase());
        assertRows(Arrays.asList(name + " | 0"), results);

        // Sent twice: the first request goes out, the second gets the toast about a request that
        // already exists.
        for (String toast : new String[] {"Anfrage versendet", "Es läuft bereits eine Freunschaftsanfrage"}) {
            // The message typed holds "&", "+", spaces and an umlaut; the check below needs it to
            // arrive unchanged.
            shadowOf(results).performItemClick(0);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_addfriend)).setText("Grüße & 2+2 Runden?");
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitForToast(toast);
        }
        // After the sends the search screen is finishing.
        assertTrue(search.isFinishing());
        synchronized (server) {
            // An exact match on the stored text shows the app escaped "&" and "+" so that the
            // server neither split the query nor turned "+" into a space.
            assertTrue(server.friendships.stream().anyMatch(f -> f.user2 == zora && f.message.equals("Grüße & 2+2 Runden?")));
        }
    }
}
