/*
 * Serializable record of one saved account. Equality and hashing use only the user name, so
 * collections treat two accounts with the same name as one whatever their password or guest flag.
 */
package com.sdk.account;

import java.io.Serializable;

/**
 * 本地保存的账号（用户名、密码由调用方 DES 加密）。<br>
 * 同一个用户名只能有一个：equals/hashCode 只比较用户名
 */
public class BPAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String passwd;
    private boolean guest;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BPAccount)) {
            return false;
        }
        String other = ((BPAccount) o).userName;
        // Two accounts with null names are equal; a null name never equals a non-null one.
        return userName == null ? other == null : userName.equals(other);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal accounts hash alike; a null name hashes to 0.
        return userName == null ? 0 : userName.hashCode();
    }
}
