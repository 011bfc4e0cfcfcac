// Stand-in for the Weibo SDK's token (com.sina.weibo.sdk.auth.Oauth2AccessToken): the Weibo uid it was
// issued for.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;

    public Oauth2AccessToken(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
