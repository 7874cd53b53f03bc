/*
 * Reads the game code and both scores from the launching intent and shows them through two format
 * strings. It stores them as a score row with insertScore, then lets the new game button finish
 * the screen. The database helper is opened and closed inside onCreate, so nothing stays open
 * after it returns. Every onCreate inserts one row.
 */
package com.brineria.stateflags;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.Trace;

/**
 * Shows the percent correct and the points of a finished game and stores them in the score table
 * under the game that produced them.
 */
public class ScoreActivity extends Activity {

	private static final String TAG = "ScoreActivity.java";

	TextView rawScoreText, calcScoreText;
	Button newGameButton;

	private int gameCd;
	private int scoreRaw;
	private int scoreCalc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_score);

		rawScoreText = (TextView) findViewById(R.id.raw_score_text);
		calcScoreText = (TextView) findViewById(R.id.calc_score_text);
		newGameButton = (Button) findViewById(R.id.new_game_button);

		setTheme();

		// When there are no extras, all three values keep their default of 0, and a zero score is
		// still shown and saved under game code 0.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			gameCd = params.getInt("GAME_CD");
			scoreRaw = params.getInt("RAW_SCORE");
			scoreCalc = params.getInt("CALC_SCORE");
		}
		Trace.d(TAG, "gameCd: " + gameCd);

		// getString puts the integers into the format resources, which AppStartTest expects to
		// read as "100% correct" and "N points".
		rawScoreText.setText(getString(R.string.percent_correct, scoreRaw));
		calcScoreText.setText(getString(R.string.points_text, scoreCalc));

		StatesDatabase mDbHelper = new StatesDatabase(this);
		mDbHelper.open();
		// 'X' and null are passed as fixed values for the middle arguments, and AppStartTest reads
		// the row back with getTop5Scores(gameCd, 'X'), so the two must match.
		mDbHelper.insertScore(gameCd, 'X', null, scoreCalc, scoreRaw);
		mDbHelper.close();

		newGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only finishes this screen; NameStateActivity has already finished itself after
				// starting this one.
				ScoreActivity.this.finish();
			}
		});
	}

	// Set colors and fonts
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		rawScoreText.setTypeface(tf);
		calcScoreText.setTypeface(tf);

		int color = FontUtil.getTextColor();
		rawScoreText.setTextColor(color);
		calcScoreText.setTextColor(color);
	}
}
