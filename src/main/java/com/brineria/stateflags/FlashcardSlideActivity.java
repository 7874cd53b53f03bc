/*
 * Pages through a set of state flashcards. onCreate reads a category code and a card count from
 * the intent and fills allCards with that many ids from StatesDatabase. It then backs a ViewPager
 * with an adapter that builds one ScreenSlidePageFragment per position from that array. Each page
 * change updates the card-number heading and invalidates the options menu. Choosing the menu's
 * end-game item, or confirming the back-key dialog, finishes the activity.
 */
package com.brineria.stateflags;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.fragment.ScreenSlidePageFragment;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.Trace;

public class FlashcardSlideActivity extends FragmentActivity {

	private static final String TAG = "FlashcardSlideActivity.java";

	private StatesDatabase mDbHelper;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	
	TextView currentCardNumText, numOfCardsText, separatorText, flashcardTitleText;
	
	/**
	 * Card ids in paging order; each page fragment receives the whole array together with its own
	 * position.
	 */
	private int[] allCards;
	/**
	 * Read with getChar from the "CAT_CODE" extra; it is the char 0 when the intent has no extras.
	 */
	private char catCd;
	private int numCd;
	
	/**
	 * Id of the only menu item added in onCreateOptionsMenu; selecting it ends the session.
	 */
	private static final int MENU_END_GAME = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_state_flashcards);

		mDbHelper = new StatesDatabase(this);
		mDbHelper.open();
		
		currentCardNumText = (TextView) findViewById(R.id.current_card_num_text);
		numOfCardsText = (TextView) findViewById(R.id.num_of_cards_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);
		flashcardTitleText = (TextView) findViewById(R.id.flashcard_title_text);
		
		Bundle params = getIntent().getExtras();
		if (params != null) {
			catCd = params.getChar("CAT_CODE");
			numCd = params.getInt("NUM_CODE");
		}
		Trace.d(TAG, "catCd: "+catCd);
		Trace.d(TAG, "numCd: "+numCd);
		
		numOfCardsText.setText(""+numCd);
		allCards = new int[numCd];
		
		setTheme();
		
		getCardSet();
		// Shows card 1 before any paging happens; after that the page listener updates the heading
		// only when the selected page changes.
		setHeading(0);
		
		Toast.makeText(getApplicationContext(), R.string.flashcard_toast,Toast.LENGTH_LONG).show();

		mPager = (ViewPager) findViewById(R.id.pager);
		// FragmentStatePagerAdapter keeps only pages near the current one as live fragments, which
		// keeps memory low for large card counts.
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			public void onPageSelected(int position){
				setHeading(position);
				
				// Update option menu
				FlashcardSlideActivity.this.invalidateOptionsMenu();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_END_GAME, 1, R.string.menu_end_game);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result;
		
		switch(item.getItemId()){
		
		case MENU_END_GAME:
			FlashcardSlideActivity.this.finish();
			result = true;
			break;
			
		default:
			result = false;
			break;
			}
		return result;
	}
	
	// Similar code as in FindStateActivity.java
	// Load the card ids for the flashcards
	private void getCardSet(){
		// Uses the overload that also takes the category code, and fills allCards in cursor order
		// starting at slot 0.
		Cursor c = mDbHelper.getAnswerSet(numCd, catCd);
		int size = c.getCount();
		
		if(c.moveToFirst()){
			for(int i = 0; i < size; i++){
				int id = c.getInt(0);
				allCards[i] = id;
				c.moveToNext();
			}
		}
		c.close();
	}
	
	private void setHeading(int currentCardNum){
		// Positions are zero-based, so position 4 is shown as 5, after a non-breaking space.
		currentCardNumText.setText("\u00A0"+(currentCardNum+1));
	}
	
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		currentCardNumText.setTypeface(tf);
		numOfCardsText.setTypeface(tf);
		separatorText.setTypeface(tf);
		flashcardTitleText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		currentCardNumText.setTextColor(color);
		numOfCardsText.setTextColor(color);
		separatorText.setTextColor(color);
		flashcardTitleText.setTextColor(color);
	}
	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the activity only finishes through the
		// dialog's Yes button.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Trace.d(TAG,"<Back Button>");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG,"Exit Game");
					FlashcardSlideActivity.this.finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG,"Resume");
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.setTitle("Are you sure you want to exit?");
			alert.show();

		} 
		else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{
		public ScreenSlidePagerAdapter(FragmentManager fm){
			super(fm);
		}

		@Override
		public Fragment getItem(int position){
			// Each page fragment is built from its position and the shared allCards array.
			return ScreenSlidePageFragment.create(position, allCards);
		}

		@Override
		public int getCount(){
			// Matches the length of allCards, so every position the pager asks for has a card id.
			return numCd;
		}
	}
}
