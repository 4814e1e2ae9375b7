/*
 * Picks a domino play for a computer player when it is that player's turn. Each legal bone is
 * scored by its pips plus ten times the multiple-of-five count it would make on an open end, and
 * the best bone is sent with its end through the connection. Ends are coded 0 left, 1 right, 2
 * north and 4 south.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;

import java.util.List;

public class AllFivesStrategy extends DominoStrategy {

    /**
     * Returns the count itself when it is a multiple of five, otherwise zero: 15 gives 15, 12
     * gives 0.
     */
    int getPoints(int pipCount) {
        if ((pipCount % 5) != 0)
            return 0;

        return pipCount;
    }

    public void makePlay(GameModel model, Connection connection) {
        if (connection == null)
            return;

        BlockGameModel blockModel = (BlockGameModel) model;
        BlockGameModel.Player p = blockModel.getCurrent();

        if (p == null)
            return;

        // Acts only for the player this strategy belongs to; any other turn, a null connection or
        // no current player sends nothing.
        if (!p.mId.equals(mId))
            return;

        List<Integer> bones = blockModel.getLegalPlays(p);

        if (bones.size() == 0) {
            // With no legal bone it sends bone -1 and side 0.
            connection.sendPlay(-1, 0);
            return;

        }

        int maxV = -1;
        int maxSide = 0;
        int bestBone = bones.get(0);

        for (Integer b : bones) {
            int v = 0;
            int side = -1;
            int left = DominoUtils.getLeft(b);
            int right   = DominoUtils.getRight(b);

            v = left + right;

            // A double counts its half three times, so 4-4 weighs 12.
            if (DominoUtils.isDouble(b))
                v += DominoUtils.getLeft(b);

            int fivePoints = 0;

            if (blockModel.legalLeftPlay(b) > 0) {
                // The ternary binds before the sum: when the test holds only the bone's right half
                // is scored, otherwise its left half plus the south and north pip counts.
                fivePoints = getPoints((blockModel.getRightPipCount() + blockModel.legalLeftPlay(b) == 2) ?
                                                   DominoUtils.getRight(b) : DominoUtils.getLeft(b) + blockModel.getSouthPipCount() + blockModel.getNorthPipCount());
                side = 0;
            }

            if (blockModel.legalRightPlay(b) > 0) {
                int points = getPoints((blockModel.getRightPipCount() + blockModel.legalRightPlay(b) == 2) ?
                                               DominoUtils.getLeft(b) : DominoUtils.getRight(b) + blockModel.getSouthPipCount() + blockModel.getNorthPipCount());

                if (points > 0) {
                    if (points > fivePoints) {
                        fivePoints = points;
                        side = 1;
                    }
                }

                if (side == -1)
                    side = 1;
            }

            if (blockModel.legalNorthPlay(b) > 0) {
                int points = getPoints((blockModel.getRightPipCount() + blockModel.getLeftPipCount() + blockModel.getSouthPipCount() + blockModel.legalNorthPlay(b) ==
                                                2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b));

                // a spinner play also wins when no other side scored
                if ((points > 0 && points > fivePoints) || fivePoints == 0) {
                    fivePoints = points;
                    side = 2;
                }

                if (side == -1)
                    side = 2;
            }

            if (blockModel.legalSouthPlay(b) > 0) {
                int points = getPoints((blockModel.getRightPipCount() + blockModel.getLeftPipCount() + blockModel.getNorthPipCount() + blockModel.legalSouthPlay(b) ==
                                                2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b));

                if ((points > 0 && points > fivePoints) || fivePoints == 0) {
                    fivePoints = points;
                    side = 4;
                }

                if (side == -1)
                    side = 4;
            }

            // Scoring outweighs pip weight: a 5-5 whose play scores 10 rates 15 + 100 = 115.
            // Because the test below is strict, the earlier bone in the list wins ties.
            v = v + fivePoints * 10;

            if (v > maxV) {
                maxV = v;
                bestBone = b;
                maxSide = side;
            }

        }

        connection.sendPlay(bestBone, maxSide);
    }
}
