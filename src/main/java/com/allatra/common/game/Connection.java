package com.allatra.common.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One seat's link to a game: the controller sends it boards through receiveMessage, and the seat
 * sends its plays through sendPlay.
 */
public abstract class Connection {
    public String mId;

    public abstract String getName();

    /** A board or message from the controller. */
    public abstract void receiveMessage(JSONObject msg);

    /** The seat's turn ran out. */
    public void timedOut() {
    }

    /** A play of this seat, as the JSON that the game's controller reads. */
    public abstract void sendPlay(JSONObject play);

    /** A block game's play: the bone (-1 passes) and the side (0 left, 1 right, 2 north, 4 south). */
    public void sendPlay(int bone, int side) {
        try {
            sendPlay(new JSONObject().put(MessageData.MSG_SRC, mId).put("bone", bone).put("side", side));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
