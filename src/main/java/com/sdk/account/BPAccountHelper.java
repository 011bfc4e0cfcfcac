/*
 * Sends each account change to two stores, a per-app private file and a shared file, and merges
 * reads from these plus two older storage formats converted by BPAccountConvert. Save and update
 * write the private store first and then the public one, while delete runs in the reverse order.
 * getAccounts builds one list: all private accounts first, then entries from the public store and
 * the two converted sources, each added only when no equal entry (by BPAccount.equals) is already
 * present. Earlier sources win, and isAccountEmpty reuses the full merge.
 */
package com.sdk.account;

import android.content.Context;

import com.sdk.util.BPAccountConvert;

import java.util.ArrayList;

/**
 * 本地账号操作辅助类 </br>
 * 统一调用此类的方法、分别调用公共的、私有的、旧账号保存器里的操作方法
 */
public class BPAccountHelper {

    /**
     * 保存一个账号（密码为铭文）<br>
     * 同一个用户名只能有一个用户名
     *
     * @param context
     * @param userName
     * @param passwd
     */
    public static void saveAccount(Context context, String userName, String passwd) {
        // Both stores catch their own read and write exceptions, so a failed private write does
        // not stop the public write.
        BPPrivateAccountHelper.saveAccount(context, userName, passwd);
        // The public two-argument overload does not set the guest flag, so it keeps BPAccount's
        // default, while the private one sets it to false.
        BPPublicAccountHelper.saveAccount(userName, passwd);
    }

    /**
     * 保存一个账号<br>
     * 同一个用户名只能有一个用户名
     *
     * @param context
     * @param userName
     * @param passwd
     * @param isGuest
     */
    public static void saveAccount(Context context, String userName, String passwd, boolean isGuest) {
        BPPrivateAccountHelper.saveAccount(context, userName, passwd, isGuest);
        BPPublicAccountHelper.saveAccount(userName, passwd, isGuest);
    }

    /**
     * 根据原来的用户名更新用户名
     *
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(Context context, String oldUserName, String newUserName) {
        BPPrivateAccountHelper.updateUserName(context, oldUserName, newUserName);
        BPPublicAccountHelper.updateUserName(oldUserName, newUserName);
    }

    /**
     * 根据用户名更新密码
     *
     * @param currentUserName
     * @param newPasswd
     */
    public static void updatePasswd(Context context, String currentUserName, String newPasswd) {
        BPPrivateAccountHelper.updatePasswd(context, currentUserName, newPasswd);
        BPPublicAccountHelper.updatePasswd(currentUserName, newPasswd);
    }

    /**
     * 从本地获取所有有效账号，==非空判断==
     */
    public static ArrayList<BPAccount> getAccounts(Context context) {

        ArrayList<BPAccount> result = new ArrayList<BPAccount>();

        // The private list is taken whole without de-duplication, so any repeats already inside it
        // stay in the result.
        ArrayList<BPAccount> accountList = BPPrivateAccountHelper.getAccounts(context);
        //从私有空间获取，直接使用
        if (accountList != null && !accountList.isEmpty()) {
            result.addAll(accountList);
        }

        //从公有空间获取
        accountList = BPPublicAccountHelper.getAccounts();
        if (accountList != null && !accountList.isEmpty()) {
            for (BPAccount account : accountList) {
                // contains is a linear scan, so merging is quadratic in the total count. Example:
                // private [a, b] and public [b', c], with b' equal to b, gives [a, b, c], and the
                // private copy of b keeps its password.
                if (!result.contains(account)) {
                    result.add(account);
                }
            }
        }

        // The two legacy conversions run on every call, not only once.
        accountList = BPAccountConvert.oldPrivateAcc2NewAccount(context);
        if (accountList != null && !accountList.isEmpty()) {
            for (BPAccount account : accountList) {
                if (!result.contains(account)) {
                    result.add(account);
                }
            }
        }

        accountList = BPAccountConvert.oldPublicAcc2NewAccount(context);
        if (accountList != null && !accountList.isEmpty()) {
            for (BPAccount account : accountList) {
                if (!result.contains(account)) {
                    result.add(account);
                }
            }
        }

        // Never null: when every source is null, empty or fails, an empty list is returned.
        return result;
    }

    /**
     * 删除内部保存的某个账号<br>
     *
     * @param account
     */
    public static void delAccount(Context context, BPAccount account) {
        BPPublicAccountHelper.delAccount(account);
        BPPrivateAccountHelper.delAccount(context, account);
    }

    /**
     * 判断记录账号的集合是否为空
     *
     * @return
     */
    public static boolean isAccountEmpty(Context context) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        // Emptiness is tested by running the full four-source merge, so it costs as much as
        // getAccounts.
        return null == accountList || accountList.isEmpty();
    }
}
