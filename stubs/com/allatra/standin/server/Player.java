// Stand-in for the maker's game server, which can't be had: one logged-in client of the stand-in
// server.
package com.allatra.standin.server;

import org.jboss.netty.channel.Channel;
import org.json.JSONObject;

/**
 * A client that has logged in: its channel, the id (r_cid) and name it gave, and the table it sits
 * at, if any.
 */
class Player {
	final Channel channel;
	final String id;
	final String name;
	Table table;

	Player(Channel channel, String id, String name) {
		this.channel = channel;
		this.id = id;
		this.name = name;
	}

	void send(JSONObject msg) {
		if (channel.isConnected())
			channel.write(msg.toString());
	}
}
