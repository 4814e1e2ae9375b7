/*
 * Chooses a computer player's domino play by weighting each legal bone's pips plus three times the
 * five-multiple it would show on the left or right end, then sends the best bone and the first end
 * it fits.
 */
package com.allatra.domino.blockgame;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;

import java.util.List;

public class MugginsStrategy extends DominoStrategy {
    public void makePlay(GameModel model, Connection connection) {
       BlockGameModel blockModel = (BlockGameModel) model;
        BlockGameModel.Player p = blockModel.getCurrent();

        if (p == null)
            return;

        // Only the player this strategy belongs to is played for.
        if (!p.mId.equals(mId))
            return;

        List<Integer> bones = blockModel.getLegalPlays(p);

        if (bones.size() == 0) {
            connection.sendPlay(-1, 0);
            return;

        }

        int maxV = -1;
        int bestBone = bones.get(0);

        for (Integer b : bones) {
            int v = 0;
            int left = DominoUtils.getLeft(b);
            int right   = DominoUtils.getRight(b);

            v = left + right;

            if (DominoUtils.isDouble(b))
                v += DominoUtils.getLeft(b);

            int fivePoints = 0;

            if (blockModel.legalLeftPlay(b) > 0) {
                // The end value counted is one half of the bone, chosen by the same test the other
                // strategies use, and it scores only when it is a multiple of five, so a half of 5
                // gives 5 and a half of 4 gives 0.
                fivePoints = ((blockModel.getRightPipCount() + blockModel.legalLeftPlay(b) == 2) ? DominoUtils.getRight(b) : DominoUtils.getLeft(b)) % 5 == 0 ? ((blockModel
                        .getRightPipCount() + blockModel.legalLeftPlay(b) == 2) ? DominoUtils.getRight(b) : DominoUtils.getLeft(b)) : 0;
            }

            if (blockModel.legalRightPlay(b) > 0) {
                int rightPoints = (((blockModel.getRightPipCount() + blockModel.legalRightPlay(b) == 2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b)) % 5 == 0) ? ((blockModel
                        .getRightPipCount() + blockModel.legalRightPlay(b) == 2) ? DominoUtils.getLeft(b) : DominoUtils.getRight(b)) : 0;

                if (rightPoints > fivePoints)
                    fivePoints = rightPoints;
            }

            // A 5-0 scoring 5 rates 5 + 15 = 20; the strict test below keeps the first of equal
            // bones.
            v = v + fivePoints * 3;

            if (v > maxV) {
                maxV = v;
                bestBone = b;
            }

        }

        // The side is not tracked per bone: the first end the best bone fits, left, right, north,
        // then south.
        connection.sendPlay(bestBone, (blockModel.legalLeftPlay(bestBone) > 0) ? 0 : (blockModel.legalRightPlay(bestBone) > 0) ? 1 : (blockModel.legalNorthPlay(bestBone) > 0) ? 2 : 4);
    }
}
