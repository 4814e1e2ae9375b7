package com.allatra.domino.blockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.allatra.common.game.Connection;

import org.json.JSONObject;
import org.junit.Test;

public class DominoStrategyTest {
    JSONObject sent;

    final Connection connection = new Connection() {
        public String getName() {
            return "cpu";
        }

        public void receiveMessage(JSONObject msg) {
        }

        public void sendPlay(JSONObject play) {
            sent = play;
        }
    };

    /** "you" and "cpu" (to play, holding the bones given as left * 7 + right) at the ends left and right. */
    static BlockGameModel position(int left, int right, Integer... bones) {
        BlockGameModel m = new BlockGameModel();
        m.winningScore = 61;
        m.players.add(new BlockGameModel.Player("you", 0));
        m.players.add(new BlockGameModel.Player("cpu", bones));
        m.current = 1;
        m.left = left;
        m.right = right;
        return m;
    }

    void play(DominoStrategy s, BlockGameModel m) {
        sent = null;
        s.mId = "cpu";
        connection.mId = "cpu";
        s.makePlay(m, connection);
    }

    void assertPlay(int bone, int side) {
        assertEquals(bone, sent.optInt("bone"));
        assertEquals(side, sent.optInt("side"));
        assertEquals("cpu", sent.optString("id"));
    }

    @Test
    public void allFivesPlaysTheEndThatMakesAFive() {
        // [2|5] (7 pips) on the right shows 5; [6|5] (11 pips) on the left shows 6.
        play(new AllFivesStrategy(), position(5, 2, 19, 47));
        assertPlay(19, 1);
        // [3|5] fits the left end 3 turned round and shows 5; [6|3] as it lies shows 6.
        play(new AllFivesStrategy(), position(3, 0, 26, 45));
        assertPlay(26, 0);
    }

    @Test
    public void fivesThreesPlaysTheEndThatMakesAThree() {
        // [3|2] (5 pips) on the left shows 3; the double [4|4] (12) shows 4.
        play(new FivesThreesStrategy(), position(2, 4, 23, 32));
        assertPlay(23, 0);
    }

    @Test
    public void mugginsPlaysTheBoneThatShowsAFive() {
        // [5|1] (6 pips) on the left shows 5; [3|6] (9 pips) on the right shows 6.
        play(new MugginsStrategy(), position(1, 3, 36, 27));
        assertPlay(36, 0);
        // [6|2] fits only the north end.
        BlockGameModel m = position(1, 3, 44);
        m.north = 6;
        play(new MugginsStrategy(), m);
        assertPlay(44, 2);
    }

    @Test
    public void passesWithNoFittingBoneAndWaitsForItsTurn() {
        for (DominoStrategy s : new DominoStrategy[] {new AllFivesStrategy(), new FivesThreesStrategy(), new MugginsStrategy()}) {
            BlockGameModel m = position(5, 2, 32);
            play(s, m);
            assertPlay(-1, 0);

            m.current = 0;
            play(s, m);
            assertNull(sent);
        }
    }
}
