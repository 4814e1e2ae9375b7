package com.allatra.gameengine;

/**
 * Debug switches: SUGGESTION marks the strategy's card in the hand and adds the Suggest menu,
 * AUTOPLAY starts games by itself.
 */
public class CardDebug {
    public static boolean SUGGESTION = false;
    public static boolean AUTOPLAY = false;
}
