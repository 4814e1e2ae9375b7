package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;

import org.json.JSONObject;

/**
 * Sets up a block game position, asks each computer player for its play and prints the bone and
 * side that it sends through its Connection; then a hand with no fitting bone, which passes.
 */
public class DominoExample {
    static final String[] SIDES = {"left", "right", "north", "", "south"};

    public static void main(String[] args) {
        BlockGameModel model = new BlockGameModel();
        model.winningScore = 61;
        model.players.add(new BlockGameModel.Player("you", 0, 1));
        // [2|5], [6|5], [3|2] and [4|4] against the ends left 5, right 2, north 6 (spinner [6|6]).
        model.players.add(new BlockGameModel.Player("cpu", 19, 47, 23, 32));
        model.current = 1;
        model.left = 5;
        model.right = 2;
        model.north = 6;
        System.out.println("Ends: left 5, right 2, north 6; cpu holds [2|5] [6|5] [3|2] [4|4]");
        ask(model);

        model.players.get(1).bones.clear();
        model.players.get(1).bones.add(32);
        System.out.println("cpu holds only [4|4]");
        ask(model);
    }

    static void ask(GameModel model) {
        DominoStrategy[] strategies = {new AllFivesStrategy(), new FivesThreesStrategy(), new MugginsStrategy()};
        for (DominoStrategy s : strategies) {
            s.mId = "cpu";
            final String name = s.getClass().getSimpleName();
            Connection c = new Connection() {
                public String getName() {
                    return name;
                }

                public void receiveMessage(JSONObject msg) {
                }

                public void sendPlay(JSONObject play) {
                    int bone = play.optInt("bone");
                    if (bone < 0)
                        System.out.println("  " + name + ": pass");
                    else
                        System.out.println("  " + name + ": [" + DominoUtils.getLeft(bone) + "|" + DominoUtils.getRight(bone)
                                + "] on " + SIDES[play.optInt("side")]);
                }
            };
            c.mId = "cpu";
            s.makePlay(model, c);
        }
    }
}
