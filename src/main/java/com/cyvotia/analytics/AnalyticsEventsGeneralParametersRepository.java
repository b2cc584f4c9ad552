package com.cyvotia.analytics;

import com.cyvotia.user.analytics.ExternalUserGeneralParamsRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The repositories whose parameters go with every event. Adding or removing the user's repository
 * also sets or clears the user id of the event log providers.
 */
public final class AnalyticsEventsGeneralParametersRepository {
    private final List<ExternalUserGeneralParamsRepository> mRepositories = new CopyOnWriteArrayList<>();
    private final AnalyticsEventsDispatcher mDispatcher;

    AnalyticsEventsGeneralParametersRepository(AnalyticsEventsDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    public void addGeneralParametersRepository(ExternalUserGeneralParamsRepository repository) {
        mRepositories.add(repository);
        mDispatcher.setUserId(repository.getUserId());
    }

    public void removeGeneralParametersRepository(ExternalUserGeneralParamsRepository repository) {
        mRepositories.remove(repository);
        mDispatcher.setUserId(null);
    }

    Map<String, String> getGeneralParameters() {
        Map<String, String> parameters = new HashMap<>();
        for (ExternalUserGeneralParamsRepository repository : mRepositories) {
            parameters.putAll(repository.getGeneralParameters());
        }
        return parameters;
    }
}
