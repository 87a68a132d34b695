/*
 * Contract for objects that report a count through count().
 */
package com.ellenor.allklips.common.contract;

public interface Countable {

	int count();
}
