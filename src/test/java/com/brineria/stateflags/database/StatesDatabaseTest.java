/*
 * Robolectric tests for StatesDatabase, opened from the application context before each test and
 * closed after it. The state helper reads one row by id into a StateObj, and the tests build on
 * it. They check the loaded states, random answer sets, wrong-answer picks, the score table split
 * by game and category, the ScoreUtil formulas and the flag file copied from a drawable.
 */
package com.brineria.stateflags.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.brineria.stateflags.obj.StateObj;
import com.brineria.stateflags.util.ScoreUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatesDatabaseTest {

	private Context context;
	private StatesDatabase db;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		db = new StatesDatabase(context).open();
	}

	@After
	public void close() {
		db.close();
	}

	private StateObj state(int id) {
		Cursor c = db.getState(id);
		// Asserting the cursor has a row makes an unknown id fail here, not later in a getter;
		// cursor columns 0 to 7 go to the constructor in order.
		assertTrue(c.moveToFirst());
		StateObj s = new StateObj(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7));
		c.close();
		return s;
	}

	@Test
	public void firstOpenLoadsEveryStateInFileOrder() {
		// Asking for more rows than the table holds should return every row, so a count of 50
		// checks the whole load.
		Cursor all = db.getAnswerSet(100);
		assertEquals(50, all.getCount());
		all.close();
		assertEquals("Alabama", state(1).getName());
		assertEquals("Wyoming", state(50).getName());
		StateObj ohio = state(35);
		assertArrayEquals(new String[] { "Ohio", "oh.png", "Columbus", "Northern Cardinal", "Scarlet Carnation",
				"The Buckeye State", "https://en.wikipedia.org/wiki/Ohio" },
				new String[] { ohio.getName(), ohio.getFilename(), ohio.getCapital(), ohio.getBird(),
						ohio.getFlower(), ohio.getNickname(), ohio.getUrl() });
		for (int id = 1; id <= 50; id++) {
			StateObj s = state(id);
			// A nonzero resource id shows that the row's filename matches a drawable in the app.
			assertNotEquals(s.getName(), 0, s.getResourceId(context));
			assertTrue(s.getName(), s.getCapital() != null && s.getBird() != null && s.getFlower() != null
					&& s.getNickname() != null && s.getUrl() != null);
		}
	}

	@Test
	public void answerSetHoldsDistinctStates() {
		Cursor c = db.getAnswerSet(10);
		Set<Integer> ids = new HashSet<Integer>();
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
		}
		c.close();
		assertEquals(10, ids.size());
	}

	@Test
	public void wrongAnswersNeverMatchTheRightState() {
		for (int id = 1; id <= 50; id++) {
			StateObj right = state(id);
			// With X the wrong answers only need other ids; with B, F or N they must also differ
			// from the right state in bird, flower or nickname.
			for (char category : new char[] { 'X', 'B', 'F', 'N' }) {
				Cursor c = db.getThreeWrongAnswers(right, category);
				assertEquals(3, c.getCount());
				Set<String> birds = new HashSet<String>(), flowers = new HashSet<String>();
				while (c.moveToNext()) {
					// Column 0 is the id; columns 4, 5 and 6 hold bird, flower and nickname.
					assertNotEquals(id, c.getInt(0));
					birds.add(c.getString(4));
					flowers.add(c.getString(5));
					if (category == 'B') assertNotEquals(right.getBird(), c.getString(4));
					if (category == 'F') assertNotEquals(right.getFlower(), c.getString(5));
					if (category == 'N') assertNotEquals(right.getNickname(), c.getString(6));
				}
				c.close();
				// For birds and flowers the three wrong choices must also differ from each other;
				// nicknames are not checked for this.
				if (category == 'B') assertEquals(3, birds.size());
				if (category == 'F') assertEquals(3, flowers.size());
			}
		}
	}

	private int[] topPoints(int gameCd, char categoryCd) {
		Cursor c = db.getTop5Scores(gameCd, categoryCd);
		int[] points = new int[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			points[i] = c.getInt(StatesDatabase.SCORE_KEY_POINTS_COLUMN);
		}
		c.close();
		return points;
	}

	@Test
	public void scoreTableKeepsEachGameAndCategoryApart() {
		// Seven scores go in out of order; the top five come back highest first as 700, 600, 500,
		// 400, 300, so 200 and 100 drop out.
		for (int points : new int[] { 300, 100, 700, 500, 200, 600, 400 }) {
			db.insertScore(1, 'X', null, points, 50);
		}
		// These rows sit under another game or category and must not show up in game 1, category
		// X.
		db.insertScore(2, 'X', null, 999, 100);
		db.insertScore(1, 'B', null, 800, 100);
		assertArrayEquals(new int[] { 700, 600, 500, 400, 300 }, topPoints(1, 'X'));
		assertArrayEquals(new int[] { 999 }, topPoints(2, 'X'));

		// True means rows were removed; the second call finds none and returns false, while
		// category B keeps its 800.
		assertTrue(db.deleteHighScores(1, 'X'));
		assertArrayEquals(new int[0], topPoints(1, 'X'));
		assertArrayEquals(new int[] { 800 }, topPoints(1, 'B'));
		assertFalse(db.deleteHighScores(1, 'X'));

		assertTrue(db.deleteAllScores());
		assertArrayEquals(new int[0], topPoints(2, 'X'));
		assertFalse(db.deleteAllScores());
	}

	@Test
	public void scoreRulesFollowTheirExamples() {
		assertEquals(1561, ScoreUtil.CalculateScore(0, 40000, 10, 2));
		// Equal first and second arguments must give Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, ScoreUtil.CalculateScore(5, 5, 10, 2));
		assertEquals(71, ScoreUtil.RawScore(7, 2));
		assertEquals(0, ScoreUtil.RawScore(0, 0));
	}

	@Test
	public void flagFileHoldsTheDrawablesBytes() throws Exception {
		StateObj ohio = state(35);
		File file = ohio.getFile(context);
		assertEquals(context.getCacheDir(), file.getParentFile());
		try (InputStream in = context.getResources().openRawResource(ohio.getResourceId(context))) {
			// The buffer is sized from the cached file; filling it exactly and then reading -1
			// shows the raw resource has the same length.
			byte[] expected = new byte[(int) file.length()];
			assertEquals(expected.length, in.read(expected));
			assertEquals(-1, in.read());
			assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
			assertTrue(expected.length > 0);
		} finally {
			// Deleting in finally keeps the cached copy from outliving the test.
			file.delete();
		}
	}
}
