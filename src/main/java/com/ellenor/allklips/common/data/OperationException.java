/*
 * Checked exception with no message or fields of its own.
 */
package com.ellenor.allklips.common.data;

public final class OperationException extends Exception {
}
