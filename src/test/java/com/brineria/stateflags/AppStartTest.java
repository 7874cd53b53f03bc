/*
 * Robolectric test that clicks StatesActivity's start button and builds FindStateActivity from the
 * captured intent with three questions. It answers each question correctly, then builds
 * ScoreActivity from the intent the game started. Its static helpers read the shown question, look
 * up a state's flag through StatesDatabase and reach private helper fields by reflection, and the
 * other tests in this package import them. pause advances the main looper by 500 ms, the delay
 * NameStateActivity posts before its next question, so each right tap is followed by it.
 */
package com.brineria.stateflags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.obj.StateObj;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app at its main screen and plays one find-the-flag game through to the score screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static final int[] FRAMES = { R.id.choice_1_frame, R.id.choice_2_frame, R.id.choice_3_frame, R.id.choice_4_frame };
	static final int[] IMAGES = { R.id.choice_1_image, R.id.choice_2_image, R.id.choice_3_image, R.id.choice_4_image };
	static final int[] NAMES = { R.id.choice_1_state_name_text, R.id.choice_2_state_name_text,
			R.id.choice_3_state_name_text, R.id.choice_4_state_name_text };

	/** The frame that shows the flag of the state the question names. */
	static int rightFrame(FindStateActivity game) {
		// Relies on the asked state's name being in state_question_text and the same string being
		// in one choice's name view; without a match the test fails.
		String question = ((TextView) game.findViewById(R.id.state_question_text)).getText().toString();
		for (int n = 0; n < NAMES.length; n++) {
			if (((TextView) game.findViewById(NAMES[n])).getText().toString().equals(question)) {
				return n;
			}
		}
		throw new AssertionError("no choice is " + question);
	}

	/** The flag drawable of the state with this name, as the database gives it. */
	static int flagOfState(Context ctx, String name) {
		StatesDatabase db = new StatesDatabase(ctx).open();
		Cursor c = db.getAnswerSet(50);
		// Scans the rows of getAnswerSet(50) until column 1 equals the name, leaving the cursor on
		// that row; columns 0 and 2 then build the StateObj whose getResourceId is the flag.
		while (c.moveToNext() && !c.getString(1).equals(name)) {
		}
		int flag = new StateObj(c.getInt(0), name, c.getString(2)).getResourceId(ctx);
		c.close();
		db.close();
		return flag;
	}

	static int flagOf(Activity game, int n) {
		// The Robolectric shadow gives the resource id a drawable was created from, so flags
		// compare as ints.
		return shadowOf(((ImageView) game.findViewById(IMAGES[n])).getDrawable()).getCreatedFromResId();
	}

	/** Whether the database that a screen opened in its mDbHelper is still open. */
	static boolean databaseOpen(Object screen) throws Exception {
		// Reads the screen's private mDbHelper and then StatesDatabase's private mStateDb by
		// reflection, so renaming either field breaks every test that calls this.
		Field helper = screen.getClass().getDeclaredField("mDbHelper");
		helper.setAccessible(true);
		Field db = StatesDatabase.class.getDeclaredField("mStateDb");
		db.setAccessible(true);
		return ((SQLiteDatabase) db.get(helper.get(screen))).isOpen();
	}

	static void pause() {
		// idleFor runs the main-looper tasks due within 500 ms, which includes a posted
		// next-question runnable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void playsOneFindGameFromTheMainScreen() {
		StatesActivity main = Robolectric.buildActivity(StatesActivity.class).setup().get();
		main.findViewById(R.id.start_button).performClick();
		Intent gameIntent = shadowOf(main).getNextStartedActivity();
		// Overwrites the spinner's NUM_CODE with 3 so the game has exactly three questions.
		gameIntent.putExtra("NUM_CODE", 3);
		FindStateActivity game = Robolectric.buildActivity(FindStateActivity.class, gameIntent).setup().get();

		for (int q = 1; q <= 3; q++) {
			assertEquals("" + q, ((TextView) game.findViewById(R.id.current_ques_num_text)).getText().toString());
			Set<Integer> flags = new HashSet<Integer>();
			for (int n = 0; n < 4; n++) {
				flags.add(flagOf(game, n));
			}
			// Four distinct flag ids prove the four choices show different states.
			assertEquals(4, flags.size());
			int right = rightFrame(game);
			String name = ((TextView) game.findViewById(R.id.state_question_text)).getText().toString();
			assertEquals(flagOfState(game, name), flagOf(game, right));
			game.findViewById(FRAMES[right]).performClick();
			pause();
		}

		// After the third right tap and pause, the game has started ScoreActivity and is
		// finishing.
		assertTrue(game.isFinishing());
		Intent scoreIntent = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), scoreIntent.getComponent().getClassName());
		// Game code 1 marks the find game, while NameStateActivity sends 2; with no wrong taps
		// RAW_SCORE is 100.
		assertEquals(1, scoreIntent.getIntExtra("GAME_CD", 0));
		assertEquals(100, scoreIntent.getIntExtra("RAW_SCORE", 0));
		int points = scoreIntent.getIntExtra("CALC_SCORE", 0);

		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, scoreIntent).setup().get();
		assertEquals("100% correct", ((TextView) score.findViewById(R.id.raw_score_text)).getText().toString());
		assertEquals(points + " points", ((TextView) score.findViewById(R.id.calc_score_text)).getText().toString());
		// ScoreActivity saved the result during setup, so the first row for game 1 and 'X' holds
		// these points and this percent.
		StatesDatabase db = new StatesDatabase(score).open();
		Cursor top = db.getTop5Scores(1, 'X');
		assertTrue(top.moveToFirst());
		assertEquals(points, top.getInt(StatesDatabase.SCORE_KEY_POINTS_COLUMN));
		assertEquals(100, top.getInt(StatesDatabase.SCORE_KEY_SCORE_COLUMN));
		top.close();
		db.close();

		score.findViewById(R.id.new_game_button).performClick();
		assertTrue(score.isFinishing());
	}
}
