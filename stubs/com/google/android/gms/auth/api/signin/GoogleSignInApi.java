// Stand-in for Play services' GoogleSignInApi. The sign-in intent is a plain Intent with action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN"; whoever answers it puts the account in the result
// Intent as String extras "email", "display_name", "id_token" and "photo_url". No "email" means
// no account, and the sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra("email");
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("photo_url");
        return new GoogleSignInResult(new GoogleSignInAccount(email, data.getStringExtra("display_name"),
                data.getStringExtra("id_token"), photo != null ? Uri.parse(photo) : null));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
