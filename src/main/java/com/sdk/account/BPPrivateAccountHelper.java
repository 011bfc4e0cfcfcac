/*
 * Keeps accounts as one Java-serialized ArrayList<BPAccount> in the app-private file
 * "privateAccounts". Every change is read-modify-write: getAccounts deserializes the whole list,
 * the caller edits it in memory, and saveAccount(Context, ArrayList) replaces the file with the
 * whole list. Read and write exceptions are swallowed without logging. A failed read yields null,
 * which every caller here treats like an empty store.
 */
package com.sdk.account;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 实现私有空间存储账号<br>
 */
public class BPPrivateAccountHelper {

    /**
     * 存储文件名
     */
    private static final String PRIVATE_ACCOUNTS_SPACE = "privateAccounts";

    /**
     * 保存一个账号（密码为铭文）<br>
     * 同一个用户名只能有一个用户名
     *
     * @param context
     * @param userName
     * @param passwd
     */
    public static void saveAccount(Context context, String userName, String passwd) {
        //读取密码不加密
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        account.setGuest(false);
        // The password is stored as given, with no encoding applied here.
        saveAccount(context, account);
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
        //读取密码不加密
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        account.setGuest(isGuest);
        saveAccount(context, account);
    }

    /**
     * 保存一个账号 <br>
     * 同一个用户名只能有一个用户名
     *
     * @param context
     * @param account
     */
    private static void saveAccount(Context context, BPAccount account) {
        // The new account goes at index 0, so the most recently saved account comes first.
        // Example: stored [a, b] and saving b' equal to b gives [b', a].
        ArrayList<BPAccount> accountList = new ArrayList<BPAccount>();
        accountList.add(account);
        ArrayList<BPAccount> oldAccountList = getAccounts(context);
        //如果账号列表不为空
        if (null != oldAccountList) {

            //如果含有旧账号，把就账号删除
            if (oldAccountList.contains(account)) {
                // remove drops only the first equal element, so if the file already held two equal
                // entries, one of them survives.
                oldAccountList.remove(account);
            }
            accountList.addAll(oldAccountList);
        }
        // If the read failed (missing or unreadable file), oldAccountList is null and the file is
        // rewritten holding only the new account.
        saveAccount(context, accountList);
    }

    /**
     * Desc:保存所有账号<br>
     *
     * @param context
     * @param accountList
     */
    private static void saveAccount(Context context, ArrayList<BPAccount> accountList) {
        // MODE_PRIVATE replaces any existing file content, so the list passed in must be complete.
        // Any exception is ignored, leaving no sign that the write failed.
        try (FileOutputStream fos = context.openFileOutput(PRIVATE_ACCOUNTS_SPACE, Context.MODE_PRIVATE)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(accountList);
            oos.flush();
            oos.close();
        } catch (Exception e) {
        }
    }

    /**
     * 删除内部保存的某个账号<br>
     *
     * @param context
     * @param account
     */
    public static void delAccount(Context context, BPAccount account) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        // The file is rewritten only when an equal entry was actually found and removed.
        if (null != accountList && !accountList.isEmpty() && accountList.contains(account)) {
            accountList.remove(account);
            saveAccount(context, accountList);
        }
    }

    /**
     * 根据用户名更新用户名<br>
     *
     * @param context
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(Context context, String oldUserName, String newUserName) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        if (null != accountList) {
            boolean needSave = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                // An account with a null user name stored in the list makes this throw
                // NullPointerException, which is not caught. Every account matching oldUserName is
                // renamed, not just the first.
                if (userName.equals(oldUserName)) {
                    account.setUserName(newUserName);
                    needSave = true;
                }
            }

            //有修改，保存
            if (needSave) {
                // The file is written only if at least one name matched, so a rename of an unknown
                // user touches nothing.
                saveAccount(context, accountList);
            }
        }
    }

    /**
     * 根据用户名更新密码
     *
     * @param context
     * @param currentUserName 用户名
     * @param newPasswd       新密码
     */
    public static void updatePasswd(Context context, String currentUserName, String newPasswd) {
        ArrayList<BPAccount> accountList = getAccounts(context);
        //判断是否不为空
        if (null != accountList) {
            boolean needSave = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                // Every account with this user name gets the new password. Example: two stored
                // entries named "u" are both changed.
                if (userName.equals(currentUserName)) {
                    account.setPasswd(newPasswd);
                    needSave = true;
                }
            }

            //有修改，保存
            if (needSave) {
                // No write happens when no account matched.
                saveAccount(context, accountList);
            }

        }
    }

    /**
     * 获取所有有效账号，==非空判断==
     *
     * @param context
     * @return
     */
    public static ArrayList<BPAccount> getAccounts(Context context) {
        ArrayList<BPAccount> result = null;
        // A missing file raises FileNotFoundException, which is caught, so the first run returns
        // null.
        try (FileInputStream fis = context.openFileInput(PRIVATE_ACCOUNTS_SPACE)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast is unchecked. Element types are not verified here, so a wrong element type
            // only fails later, where an element is used as a BPAccount.
            result = (ArrayList<BPAccount>) ois.readObject();
        } catch (Exception e) {
        }
        // null means either no file or any read or deserialization failure; callers cannot tell
        // these apart.
        return result;
    }
}
