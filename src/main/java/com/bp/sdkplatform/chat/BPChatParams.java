/*
 * Plain holder for the chat entry flag; it starts as an empty string, so the getter returns null
 * only if a caller set null.
 */
package com.bp.sdkplatform.chat;

/**
 * 游戏打开客服聊天（BPPlatformEntry.startChat）时传入的参数。
 */
public class BPChatParams {

	/** 进入聊天的来源标记，原样交给 TYChatActivity（extra "enterFlag"） */
	private String enterFlag = "";

	public String getEnterFlag() {
		return enterFlag;
	}

	public void setEnterFlag(String enterFlag) {
		this.enterFlag = enterFlag;
	}
}
