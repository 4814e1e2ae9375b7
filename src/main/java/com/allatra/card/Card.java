package com.allatra.card;

/**
 * Card ids and hand masks. A card id is suit * 16 + value, where value is the rank less two (0 is
 * a two, 12 an ace); a hand is a long with one bit for each card id it holds. Suits: 0 spades,
 * 1 diamonds, 2 clubs, 3 hearts.
 */
public class Card {
    static final String RANKS = "23456789TJQKA";
    static final String SUITS = "SDCH";

    public static int make(int suit, int value) {
        return suit * 16 + value;
    }

    public static int getSuit(int card) {
        return card >> 4;
    }

    public static int getValue(int card) {
        return card & 15;
    }

    public static long toMask(int card) {
        return 1L << card;
    }

    public static boolean hasCard(long mask, int card) {
        return (mask & toMask(card)) != 0;
    }

    public static boolean hasCard(long mask, int value, int suit) {
        return hasCard(mask, make(suit, value));
    }

    public static int count(long mask) {
        return Long.bitCount(mask);
    }

    public static int suitCount(long mask, int suit) {
        return Long.bitCount(mask & (0xFFFFL << (suit * 16)));
    }

    /** The cards of a mask, such as "9S AH". */
    public static String getCardString(long mask) {
        StringBuilder sb = new StringBuilder();
        for (int card = 0; card < 64; ++card) {
            if (hasCard(mask, card)) {
                if (sb.length() > 0)
                    sb.append(' ');
                int v = getValue(card);
                sb.append(v < RANKS.length() ? RANKS.charAt(v) : '?').append(SUITS.charAt(getSuit(card)));
            }
        }
        return sb.toString();
    }
}
