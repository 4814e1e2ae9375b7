/*
 * Common interface for sign-in providers: identity, icon, sign-out and leaderboard hooks.
 */
package com.allatra.social;

public interface SocialProvider {

    public void signOut();
    boolean signedIn();
    String getId();
    int getIconId();
    String getFirstName();

    public void showLeaderBoard(String leaderBoard);
    public void updateScore(String leaderBoard, int score);
}
