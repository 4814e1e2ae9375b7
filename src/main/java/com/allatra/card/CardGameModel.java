package com.allatra.card;

import com.allatra.common.game.GameModel;

/**
 * A card game of up to four seats. SKELETON: fields are final names; game logic to be filled in.
 */
public abstract class CardGameModel extends GameModel {
    public static final int MAX_PLAYERS = 4;

    public String[] mIds = new String[MAX_PLAYERS];
    public String[] mName = new String[MAX_PLAYERS];
    public boolean[] away = new boolean[MAX_PLAYERS];
    /** The hands, one mask a seat. */
    public long[] cards = new long[MAX_PLAYERS];
    public int dealer = 0;
    /** -1 means nobody's turn. */
    public int currentPlayer = -1;
    /** Team index of the winner; -1 while the game goes on. */
    public int gameWinner = -1;
    public long modelTime;
    public long timeoutDuration;
    /** Changes with each play. */
    public long lastPlayTime;
    public StringBuilder mLog = new StringBuilder();

    public void addPlayer(int seat, String name, String id) {
        mIds[seat] = id;
        mName[seat] = name;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    /** The seat of a player id; -1 when the id has no seat. */
    public int getIndex(String playerId) {
        for (int i = 0; i < mIds.length; ++i)
            if (mIds[i] != null && mIds[i].equals(playerId))
                return i;
        return -1;
    }

    public abstract void startGame();

    public abstract void deal();

    public boolean gameOver() {
        return gameWinner >= 0;
    }
}
