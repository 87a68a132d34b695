/*
 * Image data whose setters keep uri and file in step: setting a file also sets its file Uri, and
 * setting a Uri clears the file.
 */
package com.ellenor.allklips.common.data;

import android.net.Uri;

import java.io.File;

public class MutableImageData extends ImageData {

	public final void setFile(File file) {
		this.file = file;
		this.uri = Uri.fromFile(file);
	}

	public final void setUri(Uri uri) {
		this.uri = uri;
		this.file = null;
	}
}
