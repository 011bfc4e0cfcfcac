// Stand-in for QuickSDK's logged-in user (com.quicksdk.User and its user-info type, vendor jar, on no registry).
// getUserInfo() is null until a user is set (QuickSDK's login is not part of this stand-in).
package com.quicksdk;

public class User {
    private static final User instance = new User();
    private UserInfo userInfo;

    public static User getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static class UserInfo {
        private final String uid;
        private final String userName;

        public UserInfo(String uid, String userName) {
            this.uid = uid;
            this.userName = userName;
        }

        public String getUID() {
            return uid;
        }

        public String getUserName() {
            return userName;
        }
    }
}
