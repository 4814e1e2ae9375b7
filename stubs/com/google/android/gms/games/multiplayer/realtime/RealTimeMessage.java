// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.realtime.RealTimeMessage.
// The code only names the type; the stand-in sends no real-time messages.
package com.google.android.gms.games.multiplayer.realtime;

public final class RealTimeMessage {

    private RealTimeMessage() {
    }
}
