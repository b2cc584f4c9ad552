package com.cyvotia.core.facade.impl.report;

import com.cyvotia.analytics.AbstractAnalyticsEvent;
import com.cyvotia.analytics.AnalyticsEventsManager;
import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.core.facade.interfaces.ReportAccess;

import java.util.List;

/**
 * Logs events through AnalyticsEventsManager to the event log providers handed to setup and to the
 * events-log listener.
 */
public class ReportAccessImpl implements ReportAccess {

    public ReportAccessImpl(boolean gdprCompliant, List<EventLogProvider> eventLogProviders) {
        AnalyticsEventsManager manager = AnalyticsEventsManager.getInstance();
        manager.setGdprCompliant(gdprCompliant);
        manager.getAnalyticsEventsDispatcher().setEventLogProviders(eventLogProviders);
    }

    @Override
    public void logEvent(AbstractAnalyticsEvent event) {
        AnalyticsEventsManager.getInstance().logEvent(event);
    }
}
