package com.bp.sdkplatform.login;

/**
 * 新浪微博登录
 *
 */
public class BPSinaLogin {
}
