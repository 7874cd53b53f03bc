package com.brineria.stateflags;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.brineria.stateflags.dialog.AppRaterDialog;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.Trace;
import com.scoreloop.client.android.core.controller.TermsOfServiceController;
import com.scoreloop.client.android.core.controller.TermsOfServiceControllerObserver;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

/**
 * Contains the buttons for the options that the user can choose of a game
 * 
 */
public class StatesActivity extends Activity {
	
	/**
	 * Menu.FIRST is 1, so the menu item ids are 2 and 3; onOptionsItemSelected matches on these
	 * same values.
	 */
	private static final String TAG = "StatesActivity.java";
	private static final int MENU_SCORES = Menu.FIRST + 1;
	private static final int MENU_OTHER_GAMES = MENU_SCORES + 1;	
	/**
	 * Request code for the game activity that the start button launches.
	 */
	private static final int START_GAME = 1;
	
	Spinner numOfQuesSpinner;
	Spinner gameTypeSpinner;
	Button startButton;
	ImageButton saveScoreImageButton;
	
	TextView numOfQuesTitleTextview;	
	TextView gameTypeTextview;
			
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
    	// The next line is to setup bugsense
    	BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
		
		numOfQuesSpinner = (Spinner) findViewById(R.id.num_of_ques_spinner);
		gameTypeSpinner = (Spinner) findViewById(R.id.game_type_spinner);
		startButton = (Button) findViewById(R.id.start_button);
		saveScoreImageButton = (ImageButton) findViewById(R.id.keep_score_image_button);
		
		numOfQuesTitleTextview = (TextView) findViewById(R.id.num_of_ques_title);
		gameTypeTextview = (TextView) findViewById(R.id.game_type_title);
				
		// Set the theme
		setTheme();
						
		populateNumOfQuesSpinner();
		populateGameTypeSpinner();
		
		// This has to come after populateNumOfQuesSpinner, since a spinner has no entries to
		// select until its adapter is set. Position 2 is the third option in
		// num_of_ques_array_options.
		numOfQuesSpinner.setSelection(2);
		
		startButton.setOnClickListener(startButtonListener);
		saveScoreImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTOSNoActivity();
			}
		});
		
        AppRaterDialog.app_launched(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The terms status is checked again every time this screen comes to the front, so the
		// save-score button hides once the terms have been accepted on another screen.
		showTOSButton();
	}
	
	/**
	 * If the TOS has been accepted then do not show the button to save your score, otherwise show it
	 */
	private void showTOSButton() {

        // Logic TOS: If not accepted yet... show dialog...
        TermsOfService.Status termsStatus = Session.getCurrentSession().getUsersTermsOfService().getStatus();
        // The save-score button is visible only while the terms are not accepted.
        if (termsStatus == TermsOfService.Status.ACCEPTED) {		        	
        	saveScoreImageButton.setVisibility(View.GONE);
        } else {
        	saveScoreImageButton.setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * Shows the TOS dialog and if is was accepted goes to scores check to hide button
     */
    private void showTOS() {
        final TermsOfServiceControllerObserver observer = new TermsOfServiceControllerObserver() {
        	
            @Override
            public void termsOfServiceControllerDidFinish(TermsOfServiceController aTermsOfServiceController, Boolean accepted) {
            	// accepted is a Boolean and may be null. It is checked for null before unboxing.
            	// Null and false both leave the button as it is.
            	if (accepted != null && accepted) {
            		showTOSButton();
            	}
            }
        };
        
        final TermsOfServiceController controller = new TermsOfServiceController(observer);
        // This opens the terms dialog. The result arrives later in the observer, not when query
        // returns.
        controller.query(this);
    }
    
	/**
	 * If the TOS has been accepted then go to scores otherwise show TOS
	 */
	private void checkTOSStatus() {

        // Logic TOS: If not accepted yet... show dialog...
        TermsOfService.Status termsStatus = Session.getCurrentSession().getUsersTermsOfService().getStatus();
        if (termsStatus == TermsOfService.Status.ACCEPTED) {		        	
			// Launch Scores
			Intent intent = new Intent(StatesActivity.this, LeaderboardsScreenActivity.class);
			// The mode value 1 is passed to the leaderboard screen as it is.
			intent.putExtra("mode", 1);
			startActivity(intent);
        } else {
        	showTOS();
        }
	}
	
    /**
     * Shows the TOS dialog and if is was accepted goes to scores check to hide button
     */
    private void showTOSNoActivity() {
        final TermsOfServiceControllerObserver observer = new TermsOfServiceControllerObserver() {
        	
            @Override
            public void termsOfServiceControllerDidFinish(TermsOfServiceController aTermsOfServiceController, Boolean accepted) {
            	if (accepted != null && accepted) {
            		// After acceptance the status is read again. If it reads as accepted, the
            		// button is hidden; otherwise the terms dialog is shown again through showTOS.
            		checkTOSStatusNoActivity();
            	}
            }
        };
        
        final TermsOfServiceController controller = new TermsOfServiceController(observer);
        controller.query(this);
    }    
	    
	/**
	 * If the TOS has been accepted then dont do anything otherwise show TOS
	 */
	private void checkTOSStatusNoActivity() {

        // Logic TOS: If not accepted yet... show dialog...
        TermsOfService.Status termsStatus = Session.getCurrentSession().getUsersTermsOfService().getStatus();
        if (termsStatus == TermsOfService.Status.ACCEPTED) {		        	
        	saveScoreImageButton.setVisibility(View.GONE);
        } else {
        	// showTOS only hides the button on acceptance; it does not open the scores screen.
        	showTOS();
        }
	}	
		
	/**
	 * This create the options menu
	 * 
	 * @param menu the menu being created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    	    
	    // Both items have order 1, so they appear in the order they are added.
	    menu.add(0, MENU_SCORES, 1, R.string.menu_view_scores);
	    menu.add(0, MENU_OTHER_GAMES, 1, R.string.menu_other_games);
	    return true;
	}
	
	/**
	 * This handles the selection of options on the menu
	 * 
	 * @param MenuItem item is the item of the menu that was selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    super.onOptionsItemSelected(item);
	    
	    boolean done = false;
	    Intent intent;
	    
	    switch(item.getItemId()) 
	    {
	    	case MENU_SCORES:
	    		checkTOSStatus();
	    		done = true;
	    		break;
	    	case MENU_OTHER_GAMES:
	    		intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));        		
	    		startActivity(intent);
	    		done = true;
	    		break;
	    }
	    
	    // false means the item is not handled here, so the menu system may pass it on.
	    return done;
	}
	
	/**
	 * Setup the Theme for the activity
	 */
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(StatesActivity.this);
		
		numOfQuesTitleTextview.setTypeface(tf);
		gameTypeTextview.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		
		numOfQuesTitleTextview.setTextColor(color);
		gameTypeTextview.setTextColor(color);		
	}
	
	/**
	 * Populates the spinner for the number of questions.
	 * 
	 * Creates and populates the array adapter then sets it to the spinner
	 */
    private void populateNumOfQuesSpinner() {
    	Trace.d(TAG, "populateNumOfQuesSpinner()");	

		ArrayAdapter<CharSequence> sAdapter = ArrayAdapter.createFromResource(this, R.array.num_of_ques_array_options, android.R.layout.simple_spinner_item);
		sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numOfQuesSpinner.setAdapter(sAdapter);		
    }
	
	/**
	 * Populates the spinner for the game type.
	 * 
	 * Creates and populates the array adapter then sets it to the spinner
	 */
    private void populateGameTypeSpinner() {
    	Trace.d(TAG, "populateGameTypeSpinner()");	

		ArrayAdapter<CharSequence> sAdapter = ArrayAdapter.createFromResource(this, R.array.game_type_array_options, android.R.layout.simple_spinner_item);
		sAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameTypeSpinner.setAdapter(sAdapter);			
	}
	
	/**
	 * The listener for button that is used to start the game of states
	 */
	private View.OnClickListener startButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			Trace.d(TAG, "startButtonListener.onClick");
				
			// The spinner position indexes num_of_ques_codes, so that array must follow the same
			// order as num_of_ques_array_options and be at least as long. The code sent to the
			// game is taken from this array, not from the position.
			int[] numCodeArray = getResources().getIntArray(R.array.num_of_ques_codes);			
			int numCd = numCodeArray[numOfQuesSpinner.getSelectedItemPosition()];
			// The game type position is used directly as the code: 0 opens find, 1 opens name, 2
			// opens flashcards. Any other value falls back to find, so game_type_array_options
			// must keep this order.
			int gameCd = gameTypeSpinner.getSelectedItemPosition();						
									
			// Every branch of the switch sets this Intent.
			Intent i;			
			switch (gameCd) {
				case 0:
					i = new Intent(v.getContext(), FindStateActivity.class);
					break;				
				case 1:
					i = new Intent(v.getContext(), NameStateActivity.class);
					break;
				case 2:
					i = new Intent(v.getContext(), FlashcardSlideActivity.class);					
					break;
				default:
					i = new Intent(v.getContext(), FindStateActivity.class);
					break;
			}
			
		    Trace.d(TAG, "Game Code: " + gameCd);
		
		    Trace.d(TAG, "Number Code: "+ numCd);

		    Bundle params = new Bundle();
		    // The number code is sent under the key NUM_CODE.
		    params.putInt("NUM_CODE", numCd);
		    i.putExtras(params);
		    StatesActivity.this.startActivityForResult(i, START_GAME);  
		}        			
	};		
};
