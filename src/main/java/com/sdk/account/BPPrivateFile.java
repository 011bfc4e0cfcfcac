/*
 * Reads and writes the default account and password as plain strings in a private
 * SharedPreferences file. Reads of a missing key return the empty string, and
 * saveMyAccByFixPassword rewrites the password only for the stored default account.
 */
package com.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 私有空间保存的默认（最近登录）账号、密码，明文，自动登录时使用
 */
public class BPPrivateFile {

    private static final String FILE_NAME = "BPPrivateFile";
    private static final String KEY_ACCOUNT = "default_account";
    private static final String KEY_PASSWORD = "default_password";
    private static final String KEY_EMAIL = "default_email";

    private static SharedPreferences getFile(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setDefalutAccount(Context context, String account) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getFile(context).edit().putString(KEY_ACCOUNT, account).commit();
    }

    public static void setDefalutPassword(Context context, String password) {
        getFile(context).edit().putString(KEY_PASSWORD, password).commit();
    }

    public static String getDefaultAccount(Context context) {
        // Returns "" when no account has been saved yet, so callers test for empty rather than for
        // null.
        return getFile(context).getString(KEY_ACCOUNT, "");
    }

    public static String getDefaultPassword(Context context) {
        return getFile(context).getString(KEY_PASSWORD, "");
    }

    public static String getDefaultEmail(Context context) {
        return getFile(context).getString(KEY_EMAIL, "");
    }

    /**
     * 修改密码后：若改的是默认账号，同步更新默认密码
     */
    public static void saveMyAccByFixPassword(Context context, String account, String newPwd) {
        // A null account never matches. Any other account updates the password only when it equals
        // the stored default exactly.
        if (account != null && account.equals(getDefaultAccount(context))) {
            setDefalutPassword(context, newPwd);
        }
    }
}
