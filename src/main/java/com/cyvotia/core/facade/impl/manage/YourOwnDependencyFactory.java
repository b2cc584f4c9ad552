/*
 * Supplies the YourOwnAuth that a YourOwn facade exposes as Auth.
 */
package com.cyvotia.core.facade.impl.manage;

import com.cyvotia.core.facade.impl.manage.auth.YourOwnAuth;

public interface YourOwnDependencyFactory {
    YourOwnAuth getAuthImpl();
}
