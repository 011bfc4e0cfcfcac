/*
 * String constants naming the two share kinds: image and URL link.
 */
package com.bp.sdkplatform.share;

public interface TYShareType {
	
	public final static String IMAGE = "image"; //图片

	public final static String UrlLink = "url_link"; //链接


}
