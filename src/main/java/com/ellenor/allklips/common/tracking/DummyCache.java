package com.ellenor.allklips.common.tracking;

/**
 * The response cache handed to Client: it keeps nothing (OkHttp's disk cache does the caching).
 */
public final class DummyCache {
}
