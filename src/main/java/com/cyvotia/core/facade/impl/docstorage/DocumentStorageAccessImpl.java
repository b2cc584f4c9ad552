/*
 * Document storage facade that holds the DocumentStorageManager it was built with and offers no
 * operations of its own.
 */
package com.cyvotia.core.facade.impl.docstorage;

import com.cyvotia.core.facade.interfaces.DocumentStorageAccess;
import com.cyvotia.docstorage.communication.DocumentStorageManager;

public class DocumentStorageAccessImpl implements DocumentStorageAccess {
    private final DocumentStorageManager mDocumentStorageManager;

    public DocumentStorageAccessImpl(DocumentStorageManager documentStorageManager) {
        mDocumentStorageManager = documentStorageManager;
    }
}
