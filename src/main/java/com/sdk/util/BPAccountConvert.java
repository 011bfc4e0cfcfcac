/*
 * Both conversions ignore the context and return a new, empty, mutable list, so callers can
 * iterate or add to the result without a null check.
 */
package com.sdk.util;

import android.content.Context;

import com.sdk.account.BPAccount;

import java.util.ArrayList;

/**
 * 旧版本账号存储到 BPAccount 的转换。
 * 本版本之前没有别的账号存储格式，所以没有可转换的账号，返回空列表。
 */
public class BPAccountConvert {

    public static ArrayList<BPAccount> oldPrivateAcc2NewAccount(Context context) {
        return new ArrayList<BPAccount>();
    }

    public static ArrayList<BPAccount> oldPublicAcc2NewAccount(Context context) {
        return new ArrayList<BPAccount>();
    }
}
