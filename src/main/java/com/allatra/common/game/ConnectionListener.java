package com.allatra.common.game;

import org.json.JSONObject;

/**
 * Hears each board or message that a game sends to the local player.
 */
public interface ConnectionListener {
    void onData(JSONObject data);
}
