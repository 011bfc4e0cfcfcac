/*
 * Describes one file part of a multipart upload: file name, form field name, content type and an
 * input stream opened on the file at construction. Nothing in this class closes that stream, so
 * whoever reads it is left to close it.
 */
package com.bp.sdkplatform.share;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * multipart 上传中的一个文件。文件在构造时打开一次，getInStream() 每次返回同一个流；
 * 文件打不开时流为 null，getData() 返回空内容。
 */
public class BPFormFile {

	private String filname;
	private String parameterName;
	private String contentType;
	private InputStream inStream;

	public BPFormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.parameterName = parameterName;
		this.contentType = contentType;
		try {
			// A file that cannot be opened is printed and leaves inStream null. A null file makes
			// this constructor throw NullPointerException, which is not caught here.
			this.inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public String getFilname() {
		return filname;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The same stream object comes back on every call, so once one reader has consumed it, later
	 * reads get no data.
	 */
	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return new byte[0];
	}
}
