/*
 * Robolectric tests for StatesActivity, the main screen. They cover starting each game type with
 * the default question count, the save-score button and the leaderboard menu item (both depend on
 * accepted terms of service), the menu item that searches the app store, and the rate prompt
 * AppRaterDialog shows on launch. The @Before method sets the current session's terms status to
 * PENDING, so each test starts with the terms not accepted. setLaunches writes the rater's
 * preferences directly with AppRaterDialog's file and key names, so those strings must stay the
 * same in both places.
 */
package com.brineria.stateflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StatesActivityTest {

	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	@Before
	public void termsNotAccepted() {
		Session.getCurrentSession().getUsersTermsOfService().setStatus(TermsOfService.Status.PENDING);
	}

	private StatesActivity launch() {
		return Robolectric.buildActivity(StatesActivity.class).setup().get();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startOpensTheChosenGameWithTheChosenNumberCode() {
		StatesActivity activity = launch();
		Spinner numOfQues = (Spinner) activity.findViewById(R.id.num_of_ques_spinner);
		// The question-count spinner starts at position 2, and every started game gets the code at
		// index 2 of num_of_ques_codes.
		assertEquals(2, numOfQues.getSelectedItemPosition());
		int[] codes = activity.getResources().getIntArray(R.array.num_of_ques_codes);

		Class<?>[] games = { FindStateActivity.class, NameStateActivity.class, FlashcardSlideActivity.class };
		// Game-type positions 0, 1 and 2 map to the find game, the name game and the flashcards.
		for (int type = 0; type < games.length; type++) {
			((Spinner) activity.findViewById(R.id.game_type_spinner)).setSelection(type);
			activity.findViewById(R.id.start_button).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(games[type].getName(), started.getComponent().getClassName());
			assertEquals(codes[2], started.getIntExtra("NUM_CODE", -1));
		}
	}

	@Test
	public void saveScoreButtonHidesOnceTheTermsAreAccepted() {
		StatesActivity activity = launch();
		View button = activity.findViewById(R.id.keep_score_image_button);
		assertEquals(View.VISIBLE, button.getVisibility());

		// Declining the terms keeps the button visible; accepting them sets it to GONE.
		button.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void viewScoresAsksForTheTermsFirst() {
		StatesActivity activity = launch();
		// With pending terms, item 2 shows a dialog and starts nothing; after accepting, the same
		// item starts the leaderboards screen with mode extra 1.
		shadowOf(activity).clickMenuItem(2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		shadowOf(activity).clickMenuItem(2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("mode", 0));
	}

	@Test
	public void otherGamesSearchesTheMarket() {
		StatesActivity activity = launch();
		// Item 3 starts an ACTION_VIEW intent whose data is a store search.
		shadowOf(activity).clickMenuItem(3);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=pub:Sample+Studio", started.getDataString());
	}

	/**
	 * first_launch is set daysSinceFirst days before now, so each test picks elapsed days rather
	 * than exact times.
	 */
	private void setLaunches(long launchCount, long daysSinceFirst) {
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("launch_count", launchCount)
				.putLong("first_launch", System.currentTimeMillis() - daysSinceFirst * DAY_MILLIS).commit();
	}

	private AlertDialog ratePrompt() {
		// Resetting the shadow first means any dialog found afterwards was shown by this launch.
		ShadowAlertDialog.reset();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDays() {
		// Each launch adds one to the count. Fresh preferences give 1; a stored 5 becomes 6, under
		// 7 despite 10 days; 20 becomes 21 but 1 day is under 3; 6 becomes 7 with 4 days and
		// prompts.
		assertNull(ratePrompt());
		setLaunches(5, 10);
		assertNull(ratePrompt());
		setLaunches(20, 1);
		assertNull(ratePrompt());
		setLaunches(6, 4);
		AlertDialog dialog = ratePrompt();
		assertEquals("State Flags", shadowOf(dialog).getTitle().toString());

		// Later resets the count to 0, so the next launch makes it 1 and stays silent until the
		// count is set back to 6.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertNull(ratePrompt());
		setLaunches(6, 4);
		assertTrue(ratePrompt() != null);
	}

	@Test
	public void rateOpensTheMarketAndNeverAsksAgain() {
		setLaunches(6, 4);
		AlertDialog dialog = ratePrompt();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The store intent is read from the application's shadow and must name this app's package.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.brineria.stateflags", started.getDataString());

		setLaunches(6, 4);
		// The never-again flag set by Rate overrides both the launch count and the days.
		assertNull(ratePrompt());
	}

	@Test
	public void noThanksNeverAsksAgain() {
		setLaunches(6, 4);
		click(ratePrompt(), DialogInterface.BUTTON_NEGATIVE);
		// After No thanks, even 101 launches over 100 days stay silent.
		setLaunches(100, 100);
		assertNull(ratePrompt());
	}
}
