package com.cyvotia.core;

/**
 * Shared by in-app messages, document storage and manage; the YourOwn manage type authorizes its
 * requests with the user id (basic authorization), so it holds no token here.
 */
public class TokenProviderContainer {
}
