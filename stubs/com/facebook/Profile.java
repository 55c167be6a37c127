// Stand-in for the Facebook SDK's Profile: the profile of the current Facebook login in this process, set with
// the token by whoever plays the Facebook login; its e-mail is what the "me" request answers for "email".
package com.facebook;

public final class Profile {

    private static Profile current;

    final String id;
    private final String name;
    final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
