package com.welneria.nested.pages;

/**
 * One row of the images table as ImageDataBaseHandler reads it: the _id, the url and the value
 * blob (one chunk of the image).
 */
public class Contact {

	/**
	 * 0 until setId is called.
	 */
	private long id;
	public String url;
	public byte[] image;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
