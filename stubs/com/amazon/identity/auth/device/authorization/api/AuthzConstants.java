// Stand-in for Login with Amazon's authorization.api.AuthzConstants: the keys of the bundles that
// the authorization manager answers.
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {

    private AuthzConstants() {
    }

    public enum BUNDLE_KEY {
        TOKEN("com.amazon.identity.auth.device.authorization.token"),
        PROFILE("com.amazon.identity.auth.device.authorization.profile");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }

    public enum PROFILE_KEY {
        NAME("name"),
        EMAIL("email"),
        USER_ID("user_id"),
        POSTAL_CODE("postal_code");

        public final String val;

        PROFILE_KEY(String val) {
            this.val = val;
        }
    }
}
