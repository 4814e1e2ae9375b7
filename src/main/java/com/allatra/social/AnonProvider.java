/*
 * Gives an anonymous identity that always counts as signed in and is kept in SharedPreferences.
 * The constructor loads "anonId", or creates and saves a random-UUID id, and getFirstName reads
 * "anon_name" with "Anon" as the fallback.
 */
package com.allatra.social;

import android.content.SharedPreferences;

import com.allatra.gameengine.R;

import java.util.UUID;

public class AnonProvider implements SocialProvider {

    String id;
    SharedPreferences prefs;
    String name;

    AnonProvider(SharedPreferences p) {
        prefs = p;
        id = prefs.getString("anonId", null);
        // On first use the id becomes "anonId/" followed by a random UUID. commit writes it
        // synchronously, so it is stored before the constructor returns.
        if (id == null) {
            UUID uuid = UUID.randomUUID();
            SharedPreferences.Editor edit = prefs.edit();

            id = "anonId/"+ uuid.toString();
            edit.putString("anonId", id);
            edit.commit();
        }
    }

    @Override
    public void signOut() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("anon_name");
        // Deletes the stored id, but this object keeps its id field. A new AnonProvider built
        // afterwards generates a fresh id.
        edit.remove("anonId");
        edit.commit();
    }

    @Override
    public boolean signedIn() {
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_contact_picture;
    }

    @Override
    public String getFirstName() {
        return prefs.getString("anon_name", "Anon");
    }

	@Override
	public void showLeaderBoard(String leaderBoard) {
		// no leader boards supported for anon
		
	}

	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}
}
