/*
 * Stores accounts as a Java-serialized ArrayList<BPAccount> in the file located by
 * BPFileHelper.getAccountFile(), using the same read-modify-write pattern as the private store.
 * Each update or delete reads the full list, edits it and rewrites the whole file. Reading limits
 * deserialization to the ArrayList and BPAccount classes. Write failures print a stack trace and
 * are otherwise dropped. Any read failure returns null.
 */
package com.sdk.account;

import com.sdk.util.BPFileHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

/**
 * 公有空间读取账号工具 <br>
 */
public class BPPublicAccountHelper {

    /**
     * 保存一个账号 （密码为铭文）<br>
     * 同一个用户名只能有一个用户名，将之前的覆盖掉
     *
     * @param userName
     * @param passwd
     */
    public static void saveAccount(String userName, String passwd) {
        //读取密码不加密
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        // No guest flag is set, so the account keeps BPAccount's default value.
        saveAccount(account);
    }

    /**
     * 保存一个账号 <br>
     * 同一个用户名只能有一个用户名，将之前的覆盖掉
     *
     * @param userName
     * @param passwd
     * @param isGuest
     */
    public static void saveAccount(String userName, String passwd, boolean isGuest) {
        //读取密码不加密
        BPAccount account = new BPAccount();
        account.setUserName(userName);
        account.setPasswd(passwd);
        account.setGuest(isGuest);
        saveAccount(account);
    }

    /**
     * 保存一个账号 <br>
     * 同一个用户名只能有一个用户名，将之前的覆盖掉
     *
     * @param account
     */
    private static void saveAccount(BPAccount account) {
        // The newest account is placed first, and an equal older entry is removed before the rest
        // are appended. Example: [a, b] plus b' gives [b', a].
        ArrayList<BPAccount> accountList = new ArrayList<BPAccount>();
        accountList.add(account);
        ArrayList<BPAccount> oldAccountList = getAccounts();
        //若本地已经有账号
        if (null != oldAccountList) {
            //如果含有当前账号
            if (oldAccountList.contains(account)) {
                // Only the first equal element is removed.
                oldAccountList.remove(account);
            }

            accountList.addAll(oldAccountList);
        }
        // When the read returned null (missing or rejected file), this overwrites the shared file
        // with just this one account.
        saveAccounts(accountList);
    }

    /**
     * 保存所有的账号
     *
     * @param accounts
     */
    private static void saveAccounts(ArrayList<BPAccount> accounts) {
        // FileOutputStream truncates the file. If the file cannot be opened, for example because
        // its directory is missing, the exception is caught and printed and nothing is saved.
        try (FileOutputStream fos = new FileOutputStream(BPFileHelper.getAccountFile())) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(accounts);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除内部保存的某个账号<br>
     *
     * @param account
     */
    public static void delAccount(BPAccount account) {
        ArrayList<BPAccount> accountList = getAccounts();
        // The file is rewritten only when an equal account was present and removed.
        if (null != accountList && !accountList.isEmpty() && accountList.contains(account)) {
            accountList.remove(account);
            saveAccounts(accountList);
        }
    }

    /**
     * 删除所有账号
     */
    public static void delAllAccounts() {
        //如果存放账号的文件存在的话
        if (BPFileHelper.accountFileExist()) {
            //删除
            BPFileHelper.getAccountFile().delete();
        }
    }

    /**
     * 根据原来的用户名更新用户名
     *
     * @param oldUserName
     * @param newUserName
     */
    public static void updateUserName(String oldUserName, String newUserName) {
        ArrayList<BPAccount> accountList = getAccounts();
        if (null != accountList) {
            boolean needSave = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                // A stored account with a null user name throws NullPointerException here. All
                // matches are renamed.
                if (userName.equals(oldUserName)) {
                    account.setUserName(newUserName);
                    needSave = true;
                }
            }

            //有修改，保存
            if (needSave) {
                // Save only when at least one name matched.
                saveAccounts(accountList);
            }
        }
    }

    /**
     * 根据用户名更新密码
     *
     * @param currentUserName 用户名
     * @param newPasswd       新密码
     */
    public static void updatePasswd(String currentUserName, String newPasswd) {
        ArrayList<BPAccount> accountList = getAccounts();
        //判断是否不为空
        if (null != accountList) {
            boolean needSave = false;
            int size = accountList.size();
            for (int i = 0; i < size; i++) {
                BPAccount account = accountList.get(i);
                String userName = account.getUserName();
                // Every entry with the given name gets the new password.
                if (userName.equals(currentUserName)) {
                    account.setPasswd(newPasswd);
                    needSave = true;
                }
            }

            //有修改，保存
            if (needSave) {
                // No write when nothing matched.
                saveAccounts(accountList);
            }
        }
    }

    /**
     * 获取所有账号，如果没有，则返回空 <br>
     * ==此处需要进行非空判断== <br>
     * 文件由同一发行商的其他游戏共用，只读出账号列表（ArrayList 与 BPAccount），其他类的内容当作读取失败
     *
     * @return
     */
    public static ArrayList<BPAccount> getAccounts() {
        ArrayList<BPAccount> result = null;
        try {
            // The existence check comes first, so a missing file returns null after a message to
            // stderr instead of going through the catch block.
            if (BPFileHelper.accountFileExist()) {
                try (FileInputStream fis = new FileInputStream(BPFileHelper.getAccountFile())) {
                    ObjectInputStream ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // resolveClass is called for each class descriptor read from the
                            // stream. Any name other than exactly ArrayList or BPAccount throws
                            // InvalidClassException, which the outer catch turns into null, so the
                            // whole read is rejected.
                            if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(BPAccount.class.getName())) {
                                throw new InvalidClassException(desc.getName(), "not an account list");
                            }
                            // Only the two allowed names reach normal class resolution.
                            return super.resolveClass(desc);
                        }
                    };
                    // The top-level object is cast without checking that it is an ArrayList, so a
                    // different allowed type still fails here and ends in the catch.
                    result = (ArrayList<BPAccount>) ois.readObject();
                }
            } else {
                System.err.println("Not exist !");
            }
        } catch (Exception e) {
            // Any exception, including a rejected class or a bad cast, yields null. Callers then
            // treat the store as empty and may overwrite it on the next save.
            result = null;
        }

        return result;
    }

}
