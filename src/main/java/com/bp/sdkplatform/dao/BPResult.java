/*
 * Plain holder for a follow request's raw server reply and the followed user's id, set and read
 * through its accessors.
 */
package com.bp.sdkplatform.dao;

/**
 * 添加关注的结果：服务端原始返回与被关注的用户 id。
 */
public class BPResult {

	private String result;
	private String rid;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}
}
