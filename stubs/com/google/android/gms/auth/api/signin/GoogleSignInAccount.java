// Stand-in for a signed-in Google account (com.google.android.gms.auth.api.signin.GoogleSignInAccount).
// The stand-in knows only the account id; name and e-mail are null, no scopes are granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return Collections.emptySet();
    }
}
