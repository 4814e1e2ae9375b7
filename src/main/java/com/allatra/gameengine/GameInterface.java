package com.allatra.gameengine;

/**
 * The game that the service runs: a local one or a table on the server.
 */
public interface GameInterface {
    boolean isGameRunning();

    void endGame(boolean notify);

    void start();

    boolean restore();

    /** The local player's id in the game. */
    String getId();
}
