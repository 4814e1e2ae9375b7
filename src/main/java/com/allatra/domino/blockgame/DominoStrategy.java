package com.allatra.domino.blockgame;

import com.allatra.common.game.GameStrategy;

/**
 * A computer player of a block game. mId is the id of its own player; makePlay does nothing
 * unless the model's current player has that id.
 */
public abstract class DominoStrategy extends GameStrategy {
}
