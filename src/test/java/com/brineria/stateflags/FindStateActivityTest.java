/*
 * Robolectric tests for FindStateActivity that reuse AppStartTest's helpers. One test plays a
 * three-question game to check wrong and right taps, the overlays and the miss counting. The other
 * checks the back-key dialog and that destroying the activity closes its database. startGame
 * builds the activity through setup with a NUM_CODE extra, and overlayShown turns an overlay image
 * into its drawable resource id, or 0 when the overlay is not visible.
 */
package com.brineria.stateflags;

import static com.brineria.stateflags.AppStartTest.FRAMES;
import static com.brineria.stateflags.AppStartTest.databaseOpen;
import static com.brineria.stateflags.AppStartTest.pause;
import static com.brineria.stateflags.AppStartTest.rightFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FindStateActivityTest {

	private static final int[] OVERLAYS = { R.id.choice_1_overlay, R.id.choice_2_overlay, R.id.choice_3_overlay,
			R.id.choice_4_overlay };

	private ActivityController<FindStateActivity> startGame(int numCd) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindStateActivity.class).putExtra("NUM_CODE", numCd);
		return Robolectric.buildActivity(FindStateActivity.class, intent).setup();
	}

	private int overlayShown(Activity game, int n) {
		ImageView overlay = (ImageView) game.findViewById(OVERLAYS[n]);
		return overlay.getVisibility() == View.VISIBLE ? shadowOf(overlay.getDrawable()).getCreatedFromResId() : 0;
	}

	@Test
	public void onlyTheFirstWrongTapOfAQuestionCounts() {
		FindStateActivity game = startGame(3).get();
		int right = rightFrame(game);
		// Adding 1 and 2 modulo 4 picks two different wrong choices; with right at 3 they are 0
		// and 1.
		int wrong1 = (right + 1) % 4, wrong2 = (right + 2) % 4;

		game.findViewById(FRAMES[wrong1]).performClick();
		assertEquals(R.drawable.overlay_wrong, overlayShown(game, wrong1));
		assertFalse(game.findViewById(FRAMES[wrong1]).isClickable());
		assertTrue(game.findViewById(FRAMES[right]).isClickable());
		// A second, different wrong tap in the same question must not add a miss, which the final
		// RAW_SCORE checks.
		game.findViewById(FRAMES[wrong2]).performClick();

		game.findViewById(FRAMES[right]).performClick();
		assertEquals(R.drawable.overlay_correct, overlayShown(game, right));
		for (int frame : FRAMES) {
			assertFalse(game.findViewById(frame).isClickable());
		}
		// After the 500 ms step the next question shows with every overlay hidden and every frame
		// clickable again.
		pause();
		for (int n = 0; n < 4; n++) {
			assertEquals(0, overlayShown(game, n));
			assertTrue(game.findViewById(FRAMES[n]).isClickable());
		}

		for (int q = 2; q <= 3; q++) {
			game.findViewById(FRAMES[rightFrame(game)]).performClick();
			pause();
		}
		Intent scoreIntent = shadowOf(game).getNextStartedActivity();
		// The single counted miss over three questions must give 66.
		assertEquals(66, scoreIntent.getIntExtra("RAW_SCORE", 0));
	}

	@Test
	public void backKeyAsksBeforeLeavingAndLeavingClosesTheDatabase() throws Exception {
		ActivityController<FindStateActivity> controller = startGame(3);
		FindStateActivity game = controller.get();
		// onKeyDown returns true for back and shows the dialog instead of finishing.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		// destroy runs onDestroy, after which the helper's SQLiteDatabase must report closed.
		controller.destroy();
		assertFalse(databaseOpen(game));
	}
}
