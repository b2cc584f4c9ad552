package com.cyvotia.core.facade.impl.manage;

/**
 * The manage facade for users the SDK's own service manages (manage type CopilotConnect).
 */
public interface CopilotConnect {
}
