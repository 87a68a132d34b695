/*
 * Template for stream sources: open() passes the stored source to the subclass's openSource, so
 * each call yields a new stream that the caller owns and closes.
 */
package com.ellenor.allklips.common.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamSource<T> implements OpenableSource {

	T source;

	protected StreamSource(T source) {
		this.source = source;
	}

	@Override
	public final InputStream open() throws IOException {
		return openSource(source);
	}

	protected abstract InputStream openSource(T source) throws IOException;
}
