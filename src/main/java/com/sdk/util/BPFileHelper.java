/*
 * Locates the shared account file inside a fixed folder on external storage. getAccountFile
 * creates the folder when needed, and accountFileExist reports only whether the file itself
 * exists.
 */
package com.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * 公有空间（外部存储，同一发行商的游戏共用）里的账号文件
 */
public class BPFileHelper {

    /**
     * 我们的文件根目录（与 BPShareUtil.TRENDS_FILE_PATH 相同）
     */
    private static final String ROOT_DIR = "GreatGameHub";
    private static final String ACCOUNT_FILE = "publicAccounts";

    /**
     * 账号文件；所在目录不存在时先创建，以便直接写入
     */
    public static File getAccountFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, ACCOUNT_FILE);
    }

    /**
     * Goes through getAccountFile, so even this check creates the folder.
     */
    public static boolean accountFileExist() {
        return getAccountFile().exists();
    }
}
