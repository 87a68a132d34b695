/*
 * Anything that can open a fresh input stream on demand, failing with IOException.
 */
package com.ellenor.allklips.common.io;

import java.io.IOException;
import java.io.InputStream;

public interface OpenableSource {

	InputStream open() throws IOException;
}
