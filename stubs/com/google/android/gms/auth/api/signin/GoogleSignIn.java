// Stand-in for Google sign-in's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn): the
// account last signed in through the stand-in sign-in service, else null.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInService.lastSignedIn;
    }
}
