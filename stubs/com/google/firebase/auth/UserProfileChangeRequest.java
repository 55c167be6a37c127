// Stand-in for Firebase Auth's UserProfileChangeRequest: the new display name of a user.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {

        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
