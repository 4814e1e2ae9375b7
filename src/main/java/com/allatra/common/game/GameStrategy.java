package com.allatra.common.game;

/**
 * A computer player for the seat with id mId. makePlay does nothing unless it is that seat's turn.
 */
public abstract class GameStrategy {
    public String mId;

    public abstract void makePlay(GameModel model, Connection connection);
}
