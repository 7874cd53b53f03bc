/*
 * Stand-in for Scoreloop's terms-of-service controller, a game server's sign-up that is not rebuilt
 * here: query shows an accept/decline dialog, keeps the answer in the current session's terms and
 * reports it to the observer.
 */
package com.scoreloop.client.android.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;

public class TermsOfServiceController {

	private final TermsOfServiceControllerObserver observer;

	public TermsOfServiceController(TermsOfServiceControllerObserver observer) {
		this.observer = observer;
	}

	public void query(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Terms of Service");
		builder.setMessage("Accept the terms of service to save your scores online.");
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Session.getCurrentSession().getUsersTermsOfService().setStatus(TermsOfService.Status.ACCEPTED);
				observer.termsOfServiceControllerDidFinish(TermsOfServiceController.this, true);
			}
		});
		builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				observer.termsOfServiceControllerDidFinish(TermsOfServiceController.this, false);
			}
		});
		builder.show();
	}
}
