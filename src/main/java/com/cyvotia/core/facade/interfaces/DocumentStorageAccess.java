/*
 * Document storage facade; it declares no operations.
 */
package com.cyvotia.core.facade.interfaces;

public interface DocumentStorageAccess {
}
