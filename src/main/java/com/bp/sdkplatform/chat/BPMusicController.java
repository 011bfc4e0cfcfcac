package com.bp.sdkplatform.chat;

/**
 * 游戏的背景音乐控制器，由 BPPlatformEntry.BPSetMusicController 交给 SDK 保存。
 */
public interface BPMusicController {
}
