/*
 * Robolectric tests that play the local euchre game through EuchreActivity by touch and click.
 * start launches the activity through StartProgram (accept says whether the EULA counts as already
 * accepted), then idles. tap and touch send synthetic MotionEvents to the table, and waitForTurn
 * polls the model until the local player may act. startAtBid writes a board into the default
 * preferences under "savedGame" before start, so the activity restores it. The model states the
 * tests reach are 0 and 1 for the two bidding rounds, 2 for the dealer's discard, 3 for play and 5
 * for a finished game.
 */
package com.allatra.android.euchre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.allatra.android.cardgame.CardBitmapFactory;
import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.card.Card;
import com.allatra.euchre.EuchreGameModel;
import com.allatra.gameengine.HelpActivity;
import com.allatra.graphicsengine.Renderable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;

/** The local game, played through EuchreActivity as its user would. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {
    ActivityController<EuchreActivity> controller;
    EuchreActivity a;
    EuchreTableView table;

    static void idle(long ms) {
        // idleFor advances the looper's clock by ms and runs every message that falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    void start(boolean accept) {
        controller = StartProgram.start(accept);
        a = controller.get();
        // The euchre activity's card view is a EuchreTableView, whose model and sprites the tests
        // read.
        table = (EuchreTableView) a.mCardView;
        idle(1000);
    }

    EuchreGameModel model() {
        return (EuchreGameModel) table.model;
    }

    int me() {
        // The model's seat index of the local player, found from the table's player id.
        return model().getIndex(table.playerId);
    }

    boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are equal, and the meta state is 0.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void tap(Renderable r) {
        // The centre of the box maps to the sprite's centre under any angle, so
        // Renderable.contains accepts it whenever mScale is not 0.
        touch(MotionEvent.ACTION_DOWN, r.x + r.mWidth / 2, r.y + r.mHeight / 2);
        touch(MotionEvent.ACTION_UP, r.x + r.mWidth / 2, r.y + r.mHeight / 2);
    }

    /** Idles until the board says it is the local player's turn in the given state. */
    void waitForTurn(int state) {
        // At most 200 polls of 500 ms, or 100 s of simulated time. If the turn never comes, the
        // assert below fails and shows the state that was reached.
        for (int i = 0; i < 200 && !(model().currentPlayer == me() && model().state == state); i++)
            idle(500);
        assertEquals(state, model().state);
        // An extra second lets the moves that lead into the turn finish before the test touches
        // cards.
        idle(1000);
    }

    /** A restored board, as if the game had been left at it: the local player deals, the others passed. */
    void startAtBid(int state) throws Exception {
        EuchreGameModel m = new EuchreGameModel();
        // Seat 0 is the local player: the tests below read its hand at index 0 and expect it as
        // bidder.
        String[] ids = {"-1", "cpu3", "cpu2", "cpu1"};
        for (int seat = 0; seat < 4; seat++) {
            m.addPlayer(seat, "P" + seat, ids[seat]);
            for (int v = 7; v < 12; v++)
                m.cards[seat] |= Card.toMask(Card.make(seat, v));
            m.bids[seat] = 1;
        }
        m.upCard = Card.make(0, 12);
        m.upSuit = 0;
        m.dealer = 0;
        m.currentPlayer = 0;
        // Every seat is first marked with bid 1; seat 0, the dealer and current player, is then
        // reset to 0, so only it has yet to bid.
        m.bids[0] = 0;
        m.state = state;
        // The saved form the activity restores: a JSON object with playerCount and the serialized
        // board.
        prefs().edit().putString("savedGame",
                new JSONObject().put("playerCount", 4).put("board", m.serialize()).toString()).commit();
        start(true);
    }

    @Test
    public void theEulaShowsOnTheFirstStartAndItsAcceptIsKept() {
        start(false);
        // Declining the EULA must finish the activity; idle(0) runs the click's posted work first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());

        start(true);
        // The second start, with accept true, must leave the acceptance stored in the preferences.
        assertTrue(prefs().getBoolean("accepted_eula", false));
    }

    @Test
    public void aBidADiscardAndACardComeBackAsTheNextBoard() throws Exception {
        startAtBid(0);
        assertTrue(visible(R.id.bidView));
        assertEquals(5, Card.count(model().cards[0]));
        CardSprite up = table.cardToSprite.get(model().upCard);
        CardSprite held = table.cardToSprite.get(Card.make(0, 7));
        // Both sprites are shown, and the held card lies wholly below the up card.
        assertTrue(up.mVisible && held.mVisible && held.y > up.y + up.mHeight);

        // Accepting as dealer orders the up card into the local hand, so it grows to six cards and
        // state 2 waits for a discard.
        a.findViewById(R.id.acceptButton).performClick();
        waitForTurn(2);
        assertEquals(0, model().bidder);
        assertEquals(6, Card.count(model().cards[0]));
        // The prompt sprite must be on the draw list while the discard is awaited.
        assertTrue(table.spriteRenderer.getSprites().contains(table.promptSprite));
        int discard = Card.make(0, 7);
        tap(table.cardToSprite.get(discard));
        // The chat arrives before the discard, so its bubble must last through the state changes
        // that follow.
        table.updateChat("West", "Hi");
        idle(1000);
        assertEquals(3, model().state);
        assertFalse(Card.hasCard(model().cards[0], discard));

        waitForTurn(3);
        // The chat bubble stays through the boards, and goes after its 5 s below.
        assertTrue(table.spriteRenderer.getSprites().contains(table.mChatSprite));
        // West (screen seat 1) led: its card lies at West's place in the trick.
        CardTableView.PlayerInfo west = table.mLocationMap.get("p1");
        CardSprite led = table.cardToSprite.get(model().trick[1]);
        // Positions are compared to within one pixel.
        assertEquals(west.trickX, led.x, 1);
        assertEquals(west.trickY, led.y, 1);
        long legal = model().getLegalPlays(table.playerId);
        // Uses the lowest set bit of the legal-play mask: a mask of 0b1000_0000 gives 7.
        int card = Card.make(0, Long.numberOfTrailingZeros(legal));
        CardSprite cs = table.cardToSprite.get(card);
        // A press 5 px inside the card, a move 100 px up to start a drag, a move to the trick
        // centre and a release there play the card by dragging.
        touch(MotionEvent.ACTION_DOWN, cs.x + 5, cs.y + 5);
        touch(MotionEvent.ACTION_MOVE, cs.x + 5, cs.y - 100);
        touch(MotionEvent.ACTION_MOVE, table.trickCenterX, table.trickCenterY);
        touch(MotionEvent.ACTION_UP, table.trickCenterX, table.trickCenterY);
        // 300 ms lets the drop reach the model.
        idle(300);
        assertEquals(card, model().trick[0]);
        assertFalse(Card.hasCard(model().cards[0], card));
        idle(1500);
        assertFalse(table.spriteRenderer.getSprites().contains(table.mChatSprite));
    }

    @Test
    public void roundTwoShowsItsButtonsOnScreenAndTheMenuButtonEndsTheGame() throws Exception {
        startAtBid(1);
        // Each second-round button must be shown, have a width and lie within the table's width on
        // screen.
        for (int id : new int[] {R.id.diamondsButton, R.id.clubsButton, R.id.heartsButton, R.id.alone, R.id.pass2Button}) {
            View v = a.findViewById(id);
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            assertTrue(v.isShown() && v.getWidth() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= table.getWidth());
        }
        // The menu button opens a popup; its item with id 0 ends the game.
        a.findViewById(com.allatra.gameengine.R.id.menuButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(0, 0);
        idle(0);
        assertTrue(visible(R.id.mainView));
        assertFalse(visible(R.id.bid2View));
        // Ending the game leaves the service in state 0.
        assertEquals(0, a.mGameService.getState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGamePlayedToItsEndShowsTheSummaryAndReturnsToTheMenu() {
        start(true);
        a.findViewById(R.id.startGame).performClick();
        idle(1000);
        assertFalse(visible(R.id.mainView));
        boolean over = false;
        // At most 2000 steps of 500 ms. Each step acts on whatever the screen shows: the summary,
        // a bidding view or the local player's turn.
        for (int step = 0; step < 2000 && !visible(R.id.mainView); step++) {
            idle(500);
            EuchreGameModel m = model();
            if (table.summary.mVisible) {
                Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
                table.summary.draw(c);
                // summary.draw must restore the canvas, or every sprite drawn after it would be
                // transformed.
                assertTrue(c.getMatrix().isIdentity()); // what is drawn after it stays in place
                // A summary shown in state 5 ends the game; in any other state it closes a hand.
                // Either way, a tap dismisses it.
                over = m.state == 5;
                if (over)
                    assertTrue(m.gameWinner >= 0 && m.scores[m.gameWinner] >= m.winningScore);
                tap(table.summary);
            } else if (visible(R.id.bidView)) {
                for (int c : table.lastTrickSprite.mCards)
                    assertEquals(-1, c); // no trick of the last hand in the box
                a.findViewById(R.id.passButton).performClick();
            } else if (visible(R.id.bid2View)) {
                // Presses the first of these buttons that is visible, with pass tried first.
                int[] ids = {R.id.pass2Button, R.id.spadesButton, R.id.diamondsButton, R.id.clubsButton};
                for (int id : ids)
                    if (visible(id)) {
                        a.findViewById(id).performClick();
                        break;
                    }
            } else if (m.currentPlayer == me() && m.state >= 2 && m.state <= 3) {
                // Any held card may be discarded in state 2, so the whole hand is the mask; in
                // state 3 only legal plays count.
                long legal = m.state == 2 ? m.cards[me()] : m.getLegalPlays(table.playerId);
                tap(table.cardToSprite.get(Long.numberOfTrailingZeros(legal)));
            }
        }
        // The loop must have seen the final summary and come back to the main menu.
        assertTrue(over && visible(R.id.mainView));
        assertEquals(0, a.mGameService.getState());
    }

    @Test
    public void pausingSavesTheGameAndANewServiceRestoresIt() {
        prefs().edit().putBoolean("autoPlay", false).commit(); // no card plays itself after the restore
        start(true);
        a.findViewById(R.id.startGame).performClick();
        // Three seconds let the deal finish, so the hand read below is the one that gets saved.
        idle(3000);
        long hand = model().cards[me()];
        // Driving the activity through pause, stop and destroy is what writes "savedGame".
        controller.pause().stop().destroy();
        assertNotNull(prefs().getString("savedGame", null));

        // The first start already stored the EULA acceptance, so starting with false does not
        // block the restore.
        start(false);
        idle(1000);
        assertEquals(3, a.mGameService.getState());
        assertFalse(visible(R.id.mainView));
        // The restored hand must equal the saved one, bit for bit.
        assertEquals(hand, model().cards[me()]);
    }

    @Test
    public void theMenuChoicesOpenWhatTheyOpen() {
        start(true);
        a.findViewById(R.id.Settings).performClick();
        assertEquals(GameSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.helpButton).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Options item 3 opens the About dialog, whose text must be the about_text string.
        a.onOptionsItemSelected(new RoboMenuItem(3));
        TextView about = ShadowAlertDialog.getLatestAlertDialog().findViewById(com.allatra.gameengine.R.id.about_text_view);
        assertEquals(a.getText(com.allatra.gameengine.R.string.about_text).toString(), about.getText().toString());

        // Item 6 asks for confirmation first. The started intent then carries a send intent as
        // EXTRA_INTENT, and its text must begin with "Log Data".
        a.onOptionsItemSelected(new RoboMenuItem(6));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Log Data"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsShapeTheNextGameAndReachTheTable() {
        // Written before the game starts, so the new model reads stickDealer as screwDealer and
        // gameLength "9" as a winning score of 9.
        prefs().edit().putBoolean("stickDealer", true).putString("gameLength", "9").commit();
        // The GameSettings screen must offer the suitOrder preference.
        assertNotNull(Robolectric.buildActivity(GameSettings.class).setup().get().findPreference("suitOrder"));
        start(true);
        a.findViewById(R.id.startGame).performClick();
        idle(1000);
        assertTrue(model().screwDealer);
        assertEquals(9, model().winningScore);
        // Changed while the table is running; the table must pick it up without a restart.
        prefs().edit().putBoolean("upRightTrickCards", true).commit();
        assertTrue(table.upRight);
        // each Card Appearance choice draws a face of its own
        ArrayList<Bitmap> faces = new ArrayList<Bitmap>();
        for (String look : new String[] { "0", "1", "2", "4", "5", "6", "7" }) {
            prefs().edit().putString("cardAppearence", look).commit();
            Bitmap face = CardBitmapFactory.getCard(Card.make(1, 12));
            for (Bitmap seen : faces)
                assertFalse(look, face.sameAs(seen));
            faces.add(face);
        }
    }
}
