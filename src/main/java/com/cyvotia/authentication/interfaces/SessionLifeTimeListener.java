package com.cyvotia.authentication.interfaces;

/**
 * Told when a logged-in user's session starts and ends.
 */
public interface SessionLifeTimeListener {
    void onLoggedInSessionStarted(String sessionUserId);

    void onLoggedInSessionEnded();
}
