/*
 * Runs a multiple-choice quiz in which each question shows a state's name and four choice images,
 * one of which belongs to that state, with the names under the images hidden. onCreate reads the
 * question count from the launching intent and loads that many state ids from StatesDatabase into
 * answers. startQuiz then shows the first question. Each tap on a choice frame is checked against
 * answers[currentQues]. A correct tap schedules the next question after 500 ms, and after the last
 * question ScoreUtil computes the scores and they are passed to ScoreActivity.
 */
package com.brineria.stateflags;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.obj.StateObj;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.ScoreUtil;
import com.brineria.stateflags.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

public class FindStateActivity extends Activity {

	private static final String TAG = "FindStateActivity.java";

	/**
	 * Sent to ScoreActivity under the "GAME_CD" key so the score screen gets this game's code.
	 */
	private static final int GAME_CD = 1;
	/**
	 * Request code passed to startActivityForResult when launching ScoreActivity.
	 */
	private static final int SCORE_ACTIVITY = 1;
	
	FrameLayout choice1Frame, choice2Frame, choice3Frame, choice4Frame;
	ImageView choice1Image, choice2Image, choice3Image, choice4Image;
	TextView choice1Text, choice2Text, choice3Text, choice4Text;
	ImageView choice1Overlay, choice2Overlay, choice3Overlay, choice4Overlay;
	TextView stateQuestionText, currentQuesNumText, numOfQuesText, quesTitleText, separatorText;

	private Context context;
	
	private StatesDatabase mDbHelper;

	/**
	 * Number of questions, read from the "NUM_CODE" extra; it stays 0 if the intent has no extras.
	 */
	private int numCd;
	/**
	 * State ids of the correct answers, one per question and in quiz order; answers.length is what
	 * ends the quiz.
	 */
	private int[] answers;
	/**
	 * Index into answers of the question on screen. It is advanced as soon as a correct tap is
	 * made, before the delayed switch to the next question.
	 */
	private int currentQues = 0;
	
	/**
	 * Counts questions answered wrongly at least once, not wrong taps; firstTry limits it to one
	 * per question.
	 */
	private int numIncorrect = 0;
	private int scoreRaw = 0;
	private int scoreCalc;
	private long startTime, endTime;
	
	/**
	 * True until the first wrong tap on the current question; resetFrames sets it back for each
	 * new question.
	 */
	boolean firstTry = true;

	/**
	 * The four states shown for the current question, in the order they are laid out on screen
	 * (index 0 to choice 1 and so on).
	 */
	private ArrayList<StateObj> choiceArrayList = new ArrayList<StateObj>();

	/**
	 * Created on the UI thread, so its delayed runnables run there and can touch the views
	 * directly.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		setContentView(R.layout.layout_find_states);
		
		mDbHelper = new StatesDatabase(this);
		// Left open for the whole quiz because every question runs fresh queries; it is closed
		// when the quiz ends or in onDestroy.
		mDbHelper.open();

		choice1Frame = (FrameLayout) findViewById(R.id.choice_1_frame);
		choice2Frame = (FrameLayout) findViewById(R.id.choice_2_frame);
		choice3Frame = (FrameLayout) findViewById(R.id.choice_3_frame);
		choice4Frame = (FrameLayout) findViewById(R.id.choice_4_frame);
		
		choice1Image = (ImageView) findViewById(R.id.choice_1_image);
		choice2Image = (ImageView) findViewById(R.id.choice_2_image);
		choice3Image = (ImageView) findViewById(R.id.choice_3_image);
		choice4Image = (ImageView) findViewById(R.id.choice_4_image);
		
		choice1Text = (TextView) findViewById(R.id.choice_1_state_name_text);
		choice2Text = (TextView) findViewById(R.id.choice_2_state_name_text);
		choice3Text = (TextView) findViewById(R.id.choice_3_state_name_text);
		choice4Text = (TextView) findViewById(R.id.choice_4_state_name_text);
		
		choice1Overlay = (ImageView) findViewById(R.id.choice_1_overlay);
		choice2Overlay = (ImageView) findViewById(R.id.choice_2_overlay);
		choice3Overlay = (ImageView) findViewById(R.id.choice_3_overlay);
		choice4Overlay = (ImageView) findViewById(R.id.choice_4_overlay);
		
		stateQuestionText = (TextView) findViewById(R.id.state_question_text);
		currentQuesNumText = (TextView) findViewById(R.id.current_ques_num_text);
		numOfQuesText = (TextView) findViewById(R.id.num_of_ques_text);
		quesTitleText = (TextView) findViewById(R.id.ques_title_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);
		
		// One shared listener serves all four frames and tells them apart by view id.
		choice1Frame.setOnClickListener(frameClickListener);
		choice2Frame.setOnClickListener(frameClickListener);
		choice3Frame.setOnClickListener(frameClickListener);
		choice4Frame.setOnClickListener(frameClickListener);
		
		setTheme();
		
		Bundle params = getIntent().getExtras();
		if (params != null) {
			numCd = params.getInt("NUM_CODE");
		}
		Trace.d(TAG, "numCd: "+numCd);
		
		// Only the images are shown as choices; the state names under them stay invisible.
		choiceTextVisible(false);
		
		numOfQuesText.setText(""+numCd);
		answers = new int[numCd];
		
		// Taken before the first question, so the elapsed time that feeds CalculateScore covers the
		// whole quiz.
		startTime = System.currentTimeMillis();
		
		startQuiz();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the activity only closes if Yes is
		// chosen in the dialog.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Trace.d(TAG,"<Back Button>");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG,"Exit Game");
					FindStateActivity.this.finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG,"Resume");
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			// Not cancelable, so the dialog can only be left through Yes or No.
			alert.setCancelable(false);
			alert.setTitle("Are you sure you want to exit?");
			alert.show();

		} 
		else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	private void startQuiz(){
		// resetFrames must run before the first question so that the overlays start hidden, the
		// frames start clickable and firstTry is true.
		resetFrames();
		getAnswerSet();
		getQuestion(currentQues);
	}
	
	// Similar code as in FlashcardSlideActivity.java
	// Load the answer ids for the quiz
	private void getAnswerSet(){
		// Copies the first column of each row into answers in cursor order, starting at slot 0.
		Cursor c = mDbHelper.getAnswerSet(numCd);
		int size = c.getCount();
		
		if(c.moveToFirst()){
			for(int i = 0; i < size; i++){
				int id = c.getInt(0);
				answers[i] = id;
				c.moveToNext();
			}
		}
		c.close();
	}

	private void getQuestion(int i){
		Trace.d(TAG,"getQuestion("+i+")");
		
		choiceArrayList.clear();
		
		// The correct state is added first, so it is at index 0 when getThreeWrongAnswers is given
		// choiceArrayList.get(0).
		Cursor c = mDbHelper.getState(answers[i]);

		if(c.moveToFirst()){
			int id = c.getInt(0);
			String name = c.getString(1);
			String filename = c.getString(2);
			String capital = c.getString(3);
			String bird = c.getString(4);
			String flower = c.getString(5);
			String nickname = c.getString(6);
			
			StateObj state = new StateObj(id,name,filename);
			state.setCapital(capital);
			state.setBird(bird);
			state.setFlower(flower);
			state.setNickname(nickname);
			displayStateQuestionText(state);
			choiceArrayList.add(state);
		}
		c.close();
		
		// Expected to supply three rows, which together with the correct state fill the four
		// choices that displayChoices reads.
		c = mDbHelper.getThreeWrongAnswers(choiceArrayList.get(0));
		if(c.moveToFirst()){
			
			do{
				int id = c.getInt(0);
				String name = c.getString(1);
				String filename = c.getString(2);
				String capital = c.getString(3);
				String bird = c.getString(4);
				String flower = c.getString(5);
				String nickname = c.getString(6);
				StateObj state = new StateObj(id,name,filename);
				state.setCapital(capital);
				state.setBird(bird);
				state.setFlower(flower);
				state.setNickname(nickname);
				choiceArrayList.add(state);
				
			}while(c.moveToNext());
		}
		c.close();
		
		// The shuffle runs only after the wrong answers have been fetched, because that query
		// needs the correct state at index 0; afterwards its position is random.
		Collections.shuffle(choiceArrayList);
		displayChoices();
		// currentQues is zero-based, so the first question is shown as 1.
		currentQuesNumText.setText(""+(currentQues+1));
	}
	
	private void displayStateQuestionText(StateObj s){
		stateQuestionText.setText(s.getName());
	}
	
	/**
	 * Reads indices 0 to 3, so choiceArrayList must hold four states here.
	 */
	private void displayChoices(){
		choice1Image.setImageResource(choiceArrayList.get(0).getResourceId(this));
		choice2Image.setImageResource(choiceArrayList.get(1).getResourceId(this));
		choice3Image.setImageResource(choiceArrayList.get(2).getResourceId(this));
		choice4Image.setImageResource(choiceArrayList.get(3).getResourceId(this));
		choice1Text.setText(choiceArrayList.get(0).getName());
		choice2Text.setText(choiceArrayList.get(1).getName());
		choice3Text.setText(choiceArrayList.get(2).getName());
		choice4Text.setText(choiceArrayList.get(3).getName());
	}
	
	private void choiceTextVisible(boolean isVisible){
		if(isVisible){
			choice1Text.setVisibility(View.VISIBLE);
			choice2Text.setVisibility(View.VISIBLE);
			choice3Text.setVisibility(View.VISIBLE);
			choice4Text.setVisibility(View.VISIBLE);
		}
		else{
			choice1Text.setVisibility(View.INVISIBLE);
			choice2Text.setVisibility(View.INVISIBLE);
			choice3Text.setVisibility(View.INVISIBLE);
			choice4Text.setVisibility(View.INVISIBLE);
		}
	}
	
	private View.OnClickListener frameClickListener = new View.OnClickListener(){
		
		public void onClick(View v){
			Trace.d(TAG, "frameClickListener.onClick");
			boolean correct = false;
			final int correctOverlay = R.drawable.overlay_correct;
			final int wrongOverlay = R.drawable.overlay_wrong;
			
			if(choice1Frame.getId() == v.getId()){
				// The correct choice is found by comparing ids, since the shuffle has moved it
				// away from index 0.
				if(answers[currentQues] == choiceArrayList.get(0).getId()){
					choice1Overlay.setImageResource(correctOverlay);
					correct = true;
				}
				else{
					choice1Overlay.setImageResource(wrongOverlay);
				}
				choice1Overlay.setVisibility(View.VISIBLE);
				// A wrongly tapped frame stays marked and unclickable, so the same choice can't be
				// counted twice.
				choice1Frame.setClickable(false);
				
			}
			else if(choice2Frame.getId() == v.getId()){
				if(answers[currentQues] == choiceArrayList.get(1).getId()){
					choice2Overlay.setImageResource(correctOverlay);
					correct = true;
				}
				else{
					choice2Overlay.setImageResource(wrongOverlay);
				}
				choice2Overlay.setVisibility(View.VISIBLE);
				choice2Frame.setClickable(false);
			}
			else if(choice3Frame.getId() == v.getId()){
				if(answers[currentQues] == choiceArrayList.get(2).getId()){
					choice3Overlay.setImageResource(correctOverlay);
					correct = true;
				}
				else{
					choice3Overlay.setImageResource(wrongOverlay);
				}
				choice3Overlay.setVisibility(View.VISIBLE);
				choice3Frame.setClickable(false);
			}
			else if(choice4Frame.getId() == v.getId()){
				if(answers[currentQues] == choiceArrayList.get(3).getId()){
					choice4Overlay.setImageResource(correctOverlay);
					correct = true;
				}
				else{
					choice4Overlay.setImageResource(wrongOverlay);
				}
				choice4Overlay.setVisibility(View.VISIBLE);
				choice4Frame.setClickable(false);
			}
			else{
				Trace.d(TAG,"id mismatch");
			}
			
			
			// Show ans for 500msec before moving to next question
			if(correct){
				// All four frames are disabled so that no tap is handled during the 500 ms before
				// the next question.
				choice1Frame.setClickable(false);
				choice2Frame.setClickable(false);
				choice3Frame.setClickable(false);
				choice4Frame.setClickable(false);
				
				currentQues++;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// With numCd = 10, the tenth correct tap sets currentQues to 10, so the
						// else branch ends the quiz.
						if (currentQues < answers.length) {
							resetFrames();
							getQuestion(currentQues);
						}	
						else {
							endTime = System.currentTimeMillis();
							scoreCalc = ScoreUtil.CalculateScore(startTime, endTime, numCd, numIncorrect);
							scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);
							Trace.d(TAG, "Calcuated Score: "+scoreCalc);
							Trace.d(TAG, "Raw Score: "+scoreRaw);
							
							// Closed here because no more questions will be read; onDestroy closes
							// it again.
							mDbHelper.close();
							Intent i = new Intent(context, ScoreActivity.class);
							Bundle b = new Bundle();
							b.putInt("GAME_CD", GAME_CD);
							b.putInt("RAW_SCORE", scoreRaw);
							b.putInt("CALC_SCORE", scoreCalc);
							i.putExtras(b);
							FindStateActivity.this.startActivityForResult(i,SCORE_ACTIVITY);
							FindStateActivity.this.finish();
						}
					}
				}, 500);
				
			}
			else {
				// If the player taps two wrong choices and then the right one, numIncorrect goes
				// up by 1, not 2.
				if(firstTry){
					firstTry = false;
					numIncorrect++;
				}
			}
		}
	};
	
	/**
	 * Hides every overlay, makes every frame clickable again and resets firstTry, preparing the
	 * screen for a new question.
	 */
	private void resetFrames() {
		choice1Overlay.setVisibility(View.INVISIBLE);
		choice1Frame.setClickable(true);
		choice2Overlay.setVisibility(View.INVISIBLE);
		choice2Frame.setClickable(true);
		choice3Overlay.setVisibility(View.INVISIBLE);
		choice3Frame.setClickable(true);
		choice4Overlay.setVisibility(View.INVISIBLE);
		choice4Frame.setClickable(true);
		firstTry = true;
	}
	
	// Set colors and fonts
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		stateQuestionText.setTypeface(tf);
		currentQuesNumText.setTypeface(tf);
		numOfQuesText.setTypeface(tf);
		quesTitleText.setTypeface(tf);
		separatorText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		stateQuestionText.setTextColor(color);
		currentQuesNumText.setTextColor(color);
		numOfQuesText.setTextColor(color);
		quesTitleText.setTextColor(color);
		separatorText.setTextColor(color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending next question, which would read the database closed here.
		mHandler.removeCallbacksAndMessages(null);
		mDbHelper.close();
		unbindDrawables(findViewById(R.id.layout_find_states));
   	 	System.gc();
	}

	/**
	 * Walks the view tree depth first: it clears each background drawable's callback and then
	 * removes the children of each ViewGroup after they have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}

			((ViewGroup) view).removeAllViews();
			return;
		}
	}
}
