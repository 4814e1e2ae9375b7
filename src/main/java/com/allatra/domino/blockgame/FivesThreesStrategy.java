/*
 * Chooses a computer player's domino play under fives-and-threes scoring. Each legal bone is rated
 * by its pips plus ten times the points it would make on the best open end, and the top bone is
 * sent with its end code, 0 left, 1 right, 2 north or 4 south. It acts only when a connection is
 * given and the current player's id matches this strategy's mId.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;

import java.util.List;

public class FivesThreesStrategy extends DominoStrategy {

    /**
     * Adds the fives count and the threes count of the end total, so 15 gives 3 + 5 = 8, 9 gives 3
     * and 10 gives 2; a current player holding a single bone earns one more, and any result above
     * the model's winningScore becomes zero.
     */
    int getPoints(int pipCount, BlockGameModel model) {
        int p = 0;

        if ((pipCount % 5) == 0)
            p = pipCount / 5;

        if ((pipCount % 3) == 0)
            p += pipCount / 3;

        BlockGameModel.Player me = model.getCurrent();

        if (me.bones.size() == 1)
            p += 1;

        if (p > model.winningScore)
            p = 0;

        return p;
    }

    public void makePlay(GameModel model, Connection connection) {
        if (connection == null)
            return;

        BlockGameModel blockModel = (BlockGameModel) model;
        BlockGameModel.Player p = blockModel.getCurrent();

        if (p == null)
            return;

        if (!p.mId.equals(mId))
            return;

        List<Integer> bones = blockModel.getLegalPlays(p);

        if (bones.size() == 0) {
            // No legal bone means a pass, sent as bone -1 on side 0.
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

            if (DominoUtils.isDouble(b))
                v += DominoUtils.getLeft(b);

            int fivePoints = 0;

            if (blockModel.legalLeftPlay(b) > 0) {
                // Only the else branch adds the south and north pip counts, since the ternary
                // binds before the sum.
                fivePoints = getPoints((blockModel.getRightPipCount() + blockModel.legalLeftPlay(b) == 2) ?
                                               DominoUtils.getRight(b) : DominoUtils.getLeft(b) + blockModel.getSouthPipCount() + blockModel.getNorthPipCount
                                          (), blockModel);
                side = 0;
            }

            if (blockModel.legalRightPlay(b) > 0) {
                int points = getPoints((blockModel.getRightPipCount() + blockModel.legalRightPlay(b) == 2) ?
                                               DominoUtils.getLeft(b) : DominoUtils.getRight(b) + blockModel.getSouthPipCount() + blockModel.getNorthPipCount
                                          (), blockModel);

                if (points > 0) {
                    if (points > fivePoints) {
                        fivePoints = points;
                        side = 1;
                    }
                }

                // A zero-scoring right play still sets the side when the left end was not
                // playable.
                if (side == -1)
                    side = 1;
            }

            if (blockModel.legalNorthPlay(b) > 0) {
                int points = getPoints((blockModel.getRightPipCount() + blockModel.getLeftPipCount() + blockModel.getSouthPipCount() + blockModel.legalNorthPlay(b) ==
                                                2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b), blockModel);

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
                                                2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b), blockModel);

                if ((points > 0 && points > fivePoints) || fivePoints == 0) {
                    fivePoints = points;
                    side = 4;
                }

                if (side == -1)
                    side = 4;
            }

            // The points dominate the weight: a 6-3 scoring 3 rates 9 + 30 = 39, beating an
            // unscored 6-6 at 18.
            v = v + (fivePoints * 10);

            if (v > maxV) {
                maxV = v;
                bestBone = b;
                maxSide = side;
            }

        }

        connection.sendPlay(bestBone, maxSide);
    }
}
