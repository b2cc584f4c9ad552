/*
 * Holds the base URL and the token container it is given; none of its methods use them.
 */
package com.cyvotia.docstorage.communication;

import com.cyvotia.core.TokenProviderContainer;

public class DocumentStorageManager {
    private final String mBaseUrl;
    private final TokenProviderContainer mTokenProviderContainer;

    public DocumentStorageManager(String baseUrl, TokenProviderContainer tokenProviderContainer) {
        mBaseUrl = baseUrl;
        mTokenProviderContainer = tokenProviderContainer;
    }
}
