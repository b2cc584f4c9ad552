package com.cyvotia.core.facade.impl.manage.auth;

/**
 * The YourOwn user's authorization, as the app sees it.
 */
public interface YourOwnAuth {
}
