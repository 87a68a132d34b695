/*
 * A picture's width, height and type, fixed at construction, plus a name that can be set later.
 */
package com.ellenor.allklips.common.data;

/**
 * The measured size and type of a picture, and the name it is uploaded under when it has one.
 */
public final class ImageSize {

	public final int width;
	public final int height;
	public final String mimeType;
	/**
	 * The only mutable field; null until a caller assigns it.
	 */
	public String fileName;

	public ImageSize(int width, int height, String mimeType) {
		this.width = width;
		this.height = height;
		this.mimeType = mimeType;
	}
}
