package com.allatra.card;

import java.util.Arrays;

/**
 * A card game played in tricks. SKELETON: fields are final names; game logic to be filled in.
 */
public abstract class TrickCardGameModel extends CardGameModel {
    /** The card each seat played to the current trick; -1 for none. */
    public int[] trick = {-1, -1, -1, -1};
    /** The seat that led the trick; -1 for none. */
    public int startPlayer = -1;
    /** The seat that took the last trick; -1 for none. */
    public int trickWinner = -1;
    public int[] tricksWon = new int[MAX_PLAYERS];
    /** Team scores. */
    public int[] scores = new int[2];
}
