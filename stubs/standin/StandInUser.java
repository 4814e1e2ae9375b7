// Stand-in support (not an outside SDK): the one user that the Facebook, Google Play games and
// Login with Amazon stand-ins sign in, read from the app's default SharedPreferences.
package standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class StandInUser {

    private StandInUser() {
    }

    private static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static String id(Context c) {
        SharedPreferences p = prefs(c);
        String id = p.getString("standin_user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("standin_user_id", id).commit();
        }
        return id;
    }

    public static String name(Context c) {
        String name = prefs(c).getString("standin_user_name", null);
        if (name == null || name.length() == 0) {
            name = System.getProperty("user.name", "");
        }
        if (name.length() == 0) {
            name = "Player";
        }
        return name;
    }

    public static String email(Context c) {
        return prefs(c).getString("standin_user_email", null);
    }

    public static String postalCode(Context c) {
        return prefs(c).getString("standin_user_postal_code", null);
    }

    /** Signs the user in to a service: makes and keeps a fresh token for it. */
    public static String signIn(Context c, String service) {
        String token = UUID.randomUUID().toString();
        prefs(c).edit().putString("standin_token_" + service, token).commit();
        return token;
    }

    /** The service's token, or null when signed out. */
    public static String token(Context c, String service) {
        return prefs(c).getString("standin_token_" + service, null);
    }

    public static void signOut(Context c, String service) {
        prefs(c).edit().remove("standin_token_" + service).commit();
    }
}
