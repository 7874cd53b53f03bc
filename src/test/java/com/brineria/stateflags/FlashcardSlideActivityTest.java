/*
 * Robolectric test for FlashcardSlideActivity opened with five cards. It checks the pager size and
 * the card counter, flips one card and compares every revealed field with the database row for
 * that card's state. It then checks that back asks before leaving, that menu item Menu.FIRST
 * finishes the activity, and that destroying it leaves the card fragment's database closed. page
 * looks up a fragment by page number among the ones the fragment manager holds, and fails when
 * that page has not been created.
 */
package com.brineria.stateflags;

import static com.brineria.stateflags.AppStartTest.databaseOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.fragment.ScreenSlidePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlashcardSlideActivityTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ScreenSlidePageFragment page(FlashcardSlideActivity activity, int pageNumber) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			// Every fragment in the manager is cast, so a fragment of any other type would throw
			// ClassCastException here.
			if (((ScreenSlidePageFragment) fragment).getPageNumber() == pageNumber) {
				return (ScreenSlidePageFragment) fragment;
			}
		}
		throw new AssertionError("no page " + pageNumber);
	}

	@Test
	public void cardsFollowThePagerAndRevealTheirState() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlashcardSlideActivity.class).putExtra("NUM_CODE", 5);
		ActivityController<FlashcardSlideActivity> controller = Robolectric.buildActivity(FlashcardSlideActivity.class, intent).setup();
		FlashcardSlideActivity activity = controller.get();
		// Idling runs pending main-looper work before the pager and counters are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("5", text(activity.getWindow().getDecorView(), R.id.num_of_cards_text));
		// The counter is one-based with a leading non-breaking space, so item 0 reads as 1 and
		// item 2 as 3.
		assertEquals("\u00A01", text(activity.getWindow().getDecorView(), R.id.current_card_num_text));

		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\u00A03", text(activity.getWindow().getDecorView(), R.id.current_card_num_text));

		ScreenSlidePageFragment card = page(activity, 2);
		View root = card.getView();
		// The info layout starts invisible; tapping the flag shows it, hides the hidden-name
		// placeholder and makes the flag unclickable, so a card flips only once.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.flashcard_state_info_layout).getVisibility());
		root.findViewById(R.id.flashcard_state_image).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.flashcard_state_info_layout).getVisibility());
		assertEquals(View.INVISIBLE, root.findViewById(R.id.flashcard_state_name_hidden).getVisibility());
		assertFalse(root.findViewById(R.id.flashcard_state_image).isClickable());

		StatesDatabase db = new StatesDatabase(activity).open();
		// The state id comes from the card's ARG_STATE_ID argument; columns 1 and 3 to 7 give the
		// name, capital, bird, flower, nickname and info link.
		Cursor state = db.getState(card.getArguments().getInt(ScreenSlidePageFragment.ARG_STATE_ID));
		assertTrue(state.moveToFirst());
		assertEquals(state.getString(1), text(root, R.id.flashcard_state_name));
		assertEquals(state.getString(3), text(root, R.id.flashcard_state_capital));
		assertEquals(state.getString(4), text(root, R.id.flashcard_state_bird));
		assertEquals(state.getString(5), text(root, R.id.flashcard_state_flower));
		assertEquals(state.getString(6), text(root, R.id.flashcard_state_nickname));
		TextView link = (TextView) root.findViewById(R.id.flashcard_state_url_title);
		assertEquals("More info", link.getText().toString().trim());
		// The link text must be Spanned and carry a URLSpan whose target equals column 7.
		assertTrue(link.getText() instanceof android.text.Spanned);
		android.text.style.URLSpan[] spans = ((android.text.Spanned) link.getText()).getSpans(0, link.length(),
				android.text.style.URLSpan.class);
		assertEquals(state.getString(7), spans[0].getURL());
		state.close();
		db.close();

		// Back followed by the negative button keeps the activity running, and Menu.FIRST is then
		// what finishes it.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertTrue(activity.isFinishing());
		controller.destroy();
		// databaseOpen is given the fragment, so the field it reads is the fragment's own
		// mDbHelper.
		assertFalse(databaseOpen(card));
	}
}
