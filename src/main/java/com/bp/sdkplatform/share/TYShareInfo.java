/*
 * Immutable share request. All five values are fixed in the constructor and only read afterwards,
 * so a different share needs a new instance.
 */
package com.bp.sdkplatform.share;

/**
 * 游戏传给 TYShare 的分享内容。type 为 TYShareType 中的 "url_link"（链接）或 "image"（本地图片）。
 */
public class TYShareInfo {

	private String type;
	private String title;
	private String description;
	private String url;
	private String imagePath;

	public TYShareInfo(String type, String title, String description, String url, String imagePath) {
		this.type = type;
		this.title = title;
		this.description = description;
		this.url = url;
		this.imagePath = imagePath;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getImagePath() {
		return imagePath;
	}
}
