package com.bp.sdkplatform.share;

/**
 * 微博分享框（BPSinaShareDialog）的结果监听；分享框只保存它，不调用任何方法。
 */
public interface BPShareListener {
}
