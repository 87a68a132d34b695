/*
 * Stream source that opens a new FileInputStream on its file each time it is opened; a missing
 * file raises an IOException.
 */
package com.ellenor.allklips.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileSource extends StreamSource<File> {

	public FileSource(File file) {
		super(file);
	}

	@Override
	protected InputStream openSource(File source) throws IOException {
		return new FileInputStream(source);
	}
}
