package com.allatra.euchre;

import com.allatra.card.CardGameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a Euchre game. A play is the JSON that EuchreActivity builds: {"id", "action": state,
 * "bid": code, "suit"} for a bid, {"id", "action": 2 or 3, "card"} for a discard or a card. After
 * each accepted play the board goes to every seat; a finished hand goes out as its state-4 board,
 * then the next deal (or the state-5 game over) goes out.
 */
public class EuchreGameController extends CardGameController {

    public GameModel createModel() {
        return new EuchreGameModel();
    }

    public GameStrategy createStrategy() {
        return new EuchreStrategy();
    }

    public synchronized void startGame() throws JSONException {
        super.startGame();
    }

    public synchronized boolean handlePlay(JSONObject play) throws JSONException {
        EuchreGameModel m = (EuchreGameModel) gameModel;
        if (m == null)
            return false;
        int seat = m.getIndex(play.optString(MessageData.MSG_SRC, null));
        int action = play.optInt("action", -1);
        if (seat < 0 || seat != m.getCurrentPlayer() || action != m.state)
            return false;
        boolean ok = action < 2 ? m.bid(seat, play.optInt("bid", 0), play.optInt("suit", -1))
                : m.play(seat, play.optInt("card", -1));
        if (!ok)
            return false;
        m.away[seat] = false;
        m.stamp();
        if (m.state == 3 && m.trickWinner >= 0) {
            // The finished trick goes out on a board of its own, with nobody to play, so the table
            // awards it before the winner is asked to lead.
            m.currentPlayer = -1;
            transmitModel();
            m.endTrick();
        }
        if (m.state == 4) {
            transmitModel();
            m.nextHand();
        }
        int p = m.getCurrentPlayer();
        m.timeoutDuration = (p >= 0 && m.away[p]) ? 1000L : 20000L;
        scheduleTimeout();
        transmitModel();
        return true;
    }
}
