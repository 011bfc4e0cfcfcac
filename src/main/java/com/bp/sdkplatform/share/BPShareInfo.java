/*
 * Mutable holder for the content of a post: text, picture paths, city, coordinates and an optional
 * audio clip. setPictures keeps the caller's own list, so later changes to that list show up here.
 */
package com.bp.sdkplatform.share;

import java.util.ArrayList;

/**
 * 发布动态的内容：文字、本地图片路径、位置，以及可选的一段录音（amr）。
 */
public class BPShareInfo {

	private String content;
	private ArrayList<String> pictures;
	private String city;
	/**
	 * Coordinates are strings here, unlike the double latitude and longitude held in BPUserInfo.
	 */
	private String latitude;
	private String longitude;
	private String localAmrUrl;
	private int soundLength;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/** 录音文件的本地路径；null 或 "" 表示没有录音 */
	public String getLocalAmrUrl() {
		return localAmrUrl;
	}

	/** 录音时长（秒） */
	public int getSoundLength() {
		return soundLength;
	}
}
