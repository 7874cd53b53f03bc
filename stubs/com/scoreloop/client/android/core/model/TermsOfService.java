/*
 * Stand-in for Scoreloop's terms of service, a game server's sign-up that is not rebuilt here:
 * only the status of the player's answer, kept in memory.
 */
package com.scoreloop.client.android.core.model;

public class TermsOfService {

	public enum Status {
		PENDING, ACCEPTED
	}

	private Status status = Status.PENDING;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
