package com.allatra.domino.blockgame;

/**
 * A bone is the int left * 7 + right, each half 0..6: [2|5] is 19, [5|2] is 37, [6|6] is 48.
 */
public class DominoUtils {

    public static int getLeft(int bone) {
        return bone / 7;
    }

    public static int getRight(int bone) {
        return bone % 7;
    }

    public static boolean isDouble(int bone) {
        return getLeft(bone) == getRight(bone);
    }
}
