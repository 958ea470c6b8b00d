package com.briroro.waiqintong.tools;

/**
 * One file part of a multipart upload (see HttpPostService.Post): the file name, its bytes, the
 * form field name and the content type.
 */
public class FormFile {

	private final String filname;
	private final byte[] data;
	private final String formname;
	private final String contentType;

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
