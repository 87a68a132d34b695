/*
 * Stream source that opens a Uri through the content resolver it gets from
 * AllKlipsApp.getInstance() on each open; resolver failures surface as IOException.
 */
package com.ellenor.allklips.common.io;

import android.net.Uri;

import com.ellenor.allklips.AllKlipsApp;

import java.io.IOException;
import java.io.InputStream;

public final class UriSource extends StreamSource<Uri> {

	public UriSource(Uri uri) {
		super(uri);
	}

	@Override
	public InputStream openSource(Uri uri) throws IOException {
		return AllKlipsApp.getInstance().getContentResolver().openInputStream(uri);
	}
}
