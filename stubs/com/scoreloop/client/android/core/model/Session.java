/*
 * Stand-in for Scoreloop's session, a game server's sign-in that is not rebuilt here: one session
 * in memory, holding the player's terms of service.
 */
package com.scoreloop.client.android.core.model;

public class Session {

	private static final Session currentSession = new Session();

	private final TermsOfService usersTermsOfService = new TermsOfService();

	public static Session getCurrentSession() {
		return currentSession;
	}

	public TermsOfService getUsersTermsOfService() {
		return usersTermsOfService;
	}
}
