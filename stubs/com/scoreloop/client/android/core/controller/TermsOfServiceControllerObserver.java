/*
 * Stand-in for Scoreloop's terms-of-service observer: told the player's answer to the terms dialog.
 */
package com.scoreloop.client.android.core.controller;

public interface TermsOfServiceControllerObserver {

	void termsOfServiceControllerDidFinish(TermsOfServiceController controller, Boolean accepted);
}
