/*
 * Robolectric test for NameStateActivity over three questions. It declines the back dialog, taps
 * two wrong names and then the right one, and checks the marks and the reset after the delay. It
 * then answers the rest and checks the intent sent to ScoreActivity. rightChoice finds the right
 * name by comparing the flag on screen with each name's flag from AppStartTest.flagOfState, and
 * markOf reads which drawable a choice layout's background was created from.
 */
package com.brineria.stateflags;

import static com.brineria.stateflags.AppStartTest.flagOfState;
import static com.brineria.stateflags.AppStartTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NameStateActivityTest {

	private static final int[] LAYOUTS = { R.id.state_name_choice_1_layout, R.id.state_name_choice_2_layout,
			R.id.state_name_choice_3_layout, R.id.state_name_choice_4_layout };
	private static final int[] NAMES = { R.id.state_name_choice_1, R.id.state_name_choice_2,
			R.id.state_name_choice_3, R.id.state_name_choice_4 };

	/** The choice whose state owns the flag shown; the four names must differ. */
	private int rightChoice(NameStateActivity game) {
		int flag = shadowOf(((ImageView) game.findViewById(R.id.state_image)).getDrawable()).getCreatedFromResId();
		Set<String> names = new HashSet<String>();
		// Stays -1 if no name's flag matches the image, and the caller's LAYOUTS lookup then
		// throws.
		int right = -1;
		for (int n = 0; n < NAMES.length; n++) {
			String name = ((TextView) game.findViewById(NAMES[n])).getText().toString();
			names.add(name);
			if (flagOfState(game, name) == flag) {
				right = n;
			}
		}
		// Four distinct names show that the three wrong answers differ from the right one and from
		// each other.
		assertEquals(4, names.size());
		return right;
	}

	private int markOf(NameStateActivity game, int n) {
		return shadowOf(game.findViewById(LAYOUTS[n]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playsToTheEndWithAWrongFirstTap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameStateActivity.class).putExtra("NUM_CODE", 3);
		NameStateActivity game = Robolectric.buildActivity(NameStateActivity.class, intent).setup().get();

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		int right = rightChoice(game);
		View wrong = game.findViewById(LAYOUTS[(right + 1) % 4]);
		wrong.performClick();
		// The wrong tap sets overlay_wrong as that layout's background and disables the layout.
		assertEquals(R.drawable.overlay_wrong, markOf(game, (right + 1) % 4));
		assertFalse(wrong.isClickable());
		// This second wrong tap adds no miss, because firstTry is already false for the question.
		game.findViewById(LAYOUTS[(right + 2) % 4]).performClick();
		game.findViewById(LAYOUTS[right]).performClick();
		assertEquals(R.drawable.overlay_correct, markOf(game, right));
		// pause runs the 500 ms runnable, whose resetChoices clears each background to null and
		// re-enables each layout before question 2 shows.
		pause();
		assertTrue(wrong.isClickable());
		assertEquals(null, wrong.getBackground());
		assertEquals("2", ((TextView) game.findViewById(R.id.current_ques_num_text)).getText().toString());

		for (int q = 2; q <= 3; q++) {
			game.findViewById(LAYOUTS[rightChoice(game)]).performClick();
			pause();
		}
		assertTrue(game.isFinishing());
		Intent scoreIntent = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), scoreIntent.getComponent().getClassName());
		assertEquals(2, scoreIntent.getIntExtra("GAME_CD", 0));
		// Game code 2, and one counted miss in three questions gives 66. CALC_SCORE is only
		// checked to be positive, since it also depends on the elapsed time.
		assertEquals(66, scoreIntent.getIntExtra("RAW_SCORE", 0));
		assertTrue(scoreIntent.getIntExtra("CALC_SCORE", 0) > 0);
	}
}
