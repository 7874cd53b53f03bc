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
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.obj.StateObj;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.ScoreUtil;
import com.brineria.stateflags.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Quiz screen that shows a state's flag and four state names, runs numCd questions, then hands raw
 * and calculated scores to ScoreActivity. The mirror of FindStateActivity.
 */
public class NameStateActivity extends Activity {

	private static final String TAG = "NameStateActivity.java";

	/**
	 * Sent as "GAME_CD" so ScoreActivity can tell which game produced the score.
	 */
	private static final int GAME_CD = 2;
	private static final int SCORE_ACTIVITY = 1;

	private static final int[] CHOICE_LAYOUT_IDS = { R.id.state_name_choice_1_layout,
			R.id.state_name_choice_2_layout, R.id.state_name_choice_3_layout, R.id.state_name_choice_4_layout };
	private static final int[] CHOICE_TEXT_IDS = { R.id.state_name_choice_1, R.id.state_name_choice_2,
			R.id.state_name_choice_3, R.id.state_name_choice_4 };

	View[] choiceLayouts = new View[4];
	TextView[] choiceTexts = new TextView[4];
	ImageView stateImage;
	TextView currentQuesNumText, numOfQuesText, quesTitleText, separatorText;

	private Context context;

	private StatesDatabase mDbHelper;

	private int numCd;
	/**
	 * State ids of the correct answers, in question order, indexed by currentQues.
	 */
	private int[] answers;
	private int currentQues = 0;

	private int numIncorrect = 0;
	private int scoreRaw = 0;
	private int scoreCalc;
	private long startTime, endTime;

	/**
	 * Makes only the first wrong tap of a question count toward numIncorrect.
	 */
	boolean firstTry = true;

	private ArrayList<StateObj> choiceArrayList = new ArrayList<StateObj>();

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.layout_name_state);

		mDbHelper = new StatesDatabase(this);
		mDbHelper.open();

		for (int n = 0; n < choiceLayouts.length; n++) {
			choiceLayouts[n] = findViewById(CHOICE_LAYOUT_IDS[n]);
			choiceTexts[n] = (TextView) findViewById(CHOICE_TEXT_IDS[n]);
			choiceLayouts[n].setOnClickListener(choiceClickListener);
		}
		stateImage = (ImageView) findViewById(R.id.state_image);
		currentQuesNumText = (TextView) findViewById(R.id.current_ques_num_text);
		numOfQuesText = (TextView) findViewById(R.id.num_of_ques_text);
		quesTitleText = (TextView) findViewById(R.id.ques_title_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);

		setTheme();

		Bundle params = getIntent().getExtras();
		if (params != null) {
			numCd = params.getInt("NUM_CODE");
		}
		Trace.d(TAG, "numCd: "+numCd);

		numOfQuesText.setText(""+numCd);
		answers = new int[numCd];

		startTime = System.currentTimeMillis();

		resetChoices();
		getAnswerSet();
		getQuestion(currentQues);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Asks before leaving and returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					NameStateActivity.this.finish();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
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

	// Load the answer ids for the quiz
	private void getAnswerSet(){
		Cursor c = mDbHelper.getAnswerSet(numCd);
		int size = c.getCount();

		if(c.moveToFirst()){
			for(int i = 0; i < size; i++){
				answers[i] = c.getInt(0);
				c.moveToNext();
			}
		}
		c.close();
	}

	private void getQuestion(int i){
		Trace.d(TAG,"getQuestion("+i+")");

		choiceArrayList.clear();
		// The correct state goes in first so that get(0) is passed to getThreeWrongAnswers.
		addChoices(mDbHelper.getState(answers[i]));
		stateImage.setImageResource(choiceArrayList.get(0).getResourceId(this));
		addChoices(mDbHelper.getThreeWrongAnswers(choiceArrayList.get(0)));

		Collections.shuffle(choiceArrayList);
		for (int n = 0; n < choiceTexts.length; n++) {
			choiceTexts[n].setText(choiceArrayList.get(n).getName());
		}
		currentQuesNumText.setText(""+(currentQues+1));
	}

	private void addChoices(Cursor c){
		if(c.moveToFirst()){
			do{
				choiceArrayList.add(new StateObj(c.getInt(0), c.getString(1), c.getString(2)));
			}while(c.moveToNext());
		}
		c.close();
	}

	/**
	 * A tapped choice gets a correct or wrong overlay and becomes unclickable, so the same wrong
	 * choice can't be counted twice.
	 */
	private View.OnClickListener choiceClickListener = new View.OnClickListener(){

		public void onClick(View v){
			int n = 0;
			while (choiceLayouts[n].getId() != v.getId()) {
				n++;
			}
			boolean correct = answers[currentQues] == choiceArrayList.get(n).getId();
			v.setBackgroundResource(correct ? R.drawable.overlay_correct : R.drawable.overlay_wrong);
			v.setClickable(false);

			// Show ans for 500msec before moving to next question
			if(correct){
				for (View layout : choiceLayouts) {
					layout.setClickable(false);
				}
				currentQues++;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (currentQues < answers.length) {
							resetChoices();
							getQuestion(currentQues);
						}
						else {
							endTime = System.currentTimeMillis();
							scoreCalc = ScoreUtil.CalculateScore(startTime, endTime, numCd, numIncorrect);
							scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);

							mDbHelper.close();
							Intent i = new Intent(context, ScoreActivity.class);
							Bundle b = new Bundle();
							b.putInt("GAME_CD", GAME_CD);
							b.putInt("RAW_SCORE", scoreRaw);
							b.putInt("CALC_SCORE", scoreCalc);
							i.putExtras(b);
							NameStateActivity.this.startActivityForResult(i,SCORE_ACTIVITY);
							NameStateActivity.this.finish();
						}
					}
				}, 500);
			}
			else if(firstTry){
				firstTry = false;
				numIncorrect++;
			}
		}
	};

	/**
	 * Run before each question. Clears the marks, makes every choice clickable again and re-arms
	 * the first-try miss counting.
	 */
	private void resetChoices() {
		for (View layout : choiceLayouts) {
			layout.setBackgroundResource(0);
			layout.setClickable(true);
		}
		firstTry = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending next question, which would read the database closed here.
		mHandler.removeCallbacksAndMessages(null);
		mDbHelper.close();
	}

	// Set colors and fonts
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		int color = FontUtil.getTextColor();
		for (TextView text : new TextView[] { currentQuesNumText, numOfQuesText, quesTitleText, separatorText,
				choiceTexts[0], choiceTexts[1], choiceTexts[2], choiceTexts[3] }) {
			text.setTypeface(tf);
			text.setTextColor(color);
		}
	}
}
