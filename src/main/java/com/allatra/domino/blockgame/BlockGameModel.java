package com.allatra.domino.blockgame;

import com.allatra.common.game.GameModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A block game: the players with their bones, whose turn it is, and the open ends of the line.
 * A bone [a|b] laid as it lies meets the left end with b and the right, north and south ends with
 * a. legal*Play gives PLAIN when it fits that way, TURNED when it fits turned round, 0 when it
 * does not fit. The strategies read "pip counts + legal*Play == 2" as turned round: PLAIN is 3 so
 * that a plain fit never reads as turned; a turned fit reads as turned only while those pip
 * counts sum to 0.
 */
public class BlockGameModel extends GameModel {
    public static final int PLAIN = 3;
    public static final int TURNED = 2;

    public static class Player {
        public String mId;
        public List<Integer> bones = new ArrayList<Integer>();

        public Player(String id, Integer... bones) {
            mId = id;
            this.bones.addAll(Arrays.asList(bones));
        }
    }

    public List<Player> players = new ArrayList<Player>();
    public int current;
    /** The pip showing at each end, -1 while it is closed. North and south open from the spinner. */
    public int left = -1, right = -1, north = -1, south = -1;

    public Player getCurrent() {
        return (current >= 0 && current < players.size()) ? players.get(current) : null;
    }

    public int getLeftPipCount() {
        return Math.max(left, 0);
    }

    public int getRightPipCount() {
        return Math.max(right, 0);
    }

    public int getNorthPipCount() {
        return Math.max(north, 0);
    }

    public int getSouthPipCount() {
        return Math.max(south, 0);
    }

    /** An empty line takes any bone on the left. */
    public int legalLeftPlay(int bone) {
        if (left < 0 && right < 0)
            return PLAIN;
        return fits(left, DominoUtils.getRight(bone), DominoUtils.getLeft(bone));
    }

    public int legalRightPlay(int bone) {
        return fits(right, DominoUtils.getLeft(bone), DominoUtils.getRight(bone));
    }

    public int legalNorthPlay(int bone) {
        return fits(north, DominoUtils.getLeft(bone), DominoUtils.getRight(bone));
    }

    public int legalSouthPlay(int bone) {
        return fits(south, DominoUtils.getLeft(bone), DominoUtils.getRight(bone));
    }

    private static int fits(int end, int meets, int other) {
        if (end < 0)
            return 0;
        if (meets == end)
            return PLAIN;
        return (other == end) ? TURNED : 0;
    }

    /** The bones of p that fit some open end. */
    public List<Integer> getLegalPlays(Player p) {
        List<Integer> legal = new ArrayList<Integer>();
        for (Integer b : p.bones)
            if (legalLeftPlay(b) > 0 || legalRightPlay(b) > 0 || legalNorthPlay(b) > 0 || legalSouthPlay(b) > 0)
                legal.add(b);
        return legal;
    }

    public JSONObject serialize() throws JSONException {
        JSONArray ps = new JSONArray();
        for (Player p : players)
            ps.put(new JSONObject().put("id", p.mId).put("bones", new JSONArray(p.bones)));
        return new JSONObject().put("players", ps).put("current", current).put("winningScore", winningScore)
                .put("left", left).put("right", right).put("north", north).put("south", south);
    }

    public void deserialize(JSONObject o) throws JSONException {
        players.clear();
        JSONArray ps = o.getJSONArray("players");
        for (int i = 0; i < ps.length(); i++) {
            JSONArray bs = ps.getJSONObject(i).getJSONArray("bones");
            Player p = new Player(ps.getJSONObject(i).getString("id"));
            for (int j = 0; j < bs.length(); j++)
                p.bones.add(bs.getInt(j));
            players.add(p);
        }
        current = o.getInt("current");
        winningScore = o.getInt("winningScore");
        left = o.getInt("left");
        right = o.getInt("right");
        north = o.getInt("north");
        south = o.getInt("south");
    }
}
