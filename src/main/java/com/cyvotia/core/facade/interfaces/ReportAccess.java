/*
 * Facade through which the SDK logs analytics events.
 */
package com.cyvotia.core.facade.interfaces;

import com.cyvotia.analytics.AbstractAnalyticsEvent;

public interface ReportAccess {
    void logEvent(AbstractAnalyticsEvent event);
}
