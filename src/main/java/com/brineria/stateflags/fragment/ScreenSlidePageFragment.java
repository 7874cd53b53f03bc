/*
 * Shows one flashcard page: the flag image appears first, and tapping it reveals that state's
 * details. create() takes the state id for a page from the card array and stores both the page
 * number and the id as fragment arguments. onCreate() reads the arguments back and opens the
 * database. onCreateView() binds the views, loads the row through getCard() and styles the text
 * through setTheme(). getCard() fills the shared state field, which the click listener later reads
 * to fill in the answer.
 */
package com.brineria.stateflags.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.stateflags.R;
import com.brineria.stateflags.database.StatesDatabase;
import com.brineria.stateflags.obj.StateObj;
import com.brineria.stateflags.util.FontUtil;
import com.brineria.stateflags.util.Trace;

public class ScreenSlidePageFragment extends Fragment {

	private static final String TAG = "ScreenSlidePageFragment.java";
	/**
	 * The argument key for the page number this fragment represents.
	 */
	public static final String ARG_PAGE = "page";
	/**
	 * Key for the database id that create() picks from allCards for this page.
	 */
	public static final String ARG_STATE_ID = "state_id";

	/**
	 * The fragment's page number, which is set to the argument value for
	 * {@link #ARG_PAGE}.
	 */
	private int mPageNumber;
	private int mStateId;
	private StatesDatabase mDbHelper;
	ImageView flashcardStateImage;
	TextView flashcardStateNameHidden;
	TextView flashcardStateName;
	TextView flashcardStateCapital;
	TextView flashcardStateBird;
	TextView flashcardStateFlower;
	TextView flashcardStateNickname;
	TextView flashcardStateCapitalTitle;
	TextView flashcardStateBirdTitle;
	TextView flashcardStateFlowerTitle;
	TextView flashcardStateNicknameTitle;
	TextView moreInfoText;

	LinearLayout flashcardStateInfoLayout;
	/**
	 * Starts as an empty object, so the listener still has something to read if getCard() finds no
	 * row; every getter then returns null.
	 */
	private StateObj state = new StateObj();

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static ScreenSlidePageFragment create(int pageNumber, int[] allCards) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		// pageNumber must be a valid index into allCards, or this throws
		// ArrayIndexOutOfBoundsException; with allCards {5, 12, 3} and page 1, the state id is 12.
		int stateId = allCards[pageNumber];
		Trace.d(TAG, "Rank Id: " + stateId);
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putInt(ARG_STATE_ID, stateId);
		fragment.setArguments(args);
		return fragment;
	}

	public ScreenSlidePageFragment() {
	}

	/**
	 * One listener is shared by the image, the hidden-name view and the info layout, so tapping
	 * any of them reveals the same answer.
	 */
	private View.OnClickListener answerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Trace.d(TAG, "imageClickListener.onClick");
			Trace.d(TAG, "URL: " + state.getUrl());
			// Builds an HTML anchor whose target is the state's URL and whose text is the string
			// resource, followed by a space.
			String urlText = "<a href=\"" + state.getUrl() + "\">"
					+ getActivity().getText(R.string.state_flashcard_url) + "</a> ";
			moreInfoText.setText(Html.fromHtml(urlText));
			// Without LinkMovementMethod the anchor would render as text but would not open when
			// tapped.
			moreInfoText.setMovementMethod(LinkMovementMethod.getInstance());
			flashcardStateName.setText(state.getName());
			flashcardStateCapital.setText(state.getCapital());
			flashcardStateBird.setText(state.getBird());
			flashcardStateFlower.setText(state.getFlower());
			flashcardStateNickname.setText(state.getNickname());
			// Turning clickability off after the reveal means later taps on these views are
			// ignored, so the answer is filled in only once.
			flashcardStateNameHidden.setClickable(false);
			flashcardStateInfoLayout.setClickable(false);
			flashcardStateNameHidden.setVisibility(View.INVISIBLE);
			flashcardStateInfoLayout.setVisibility(View.VISIBLE);
			flashcardStateImage.setClickable(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the arguments were set, so the fragment must be built
		// through create(), which sets both keys.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mStateId = getArguments().getInt(ARG_STATE_ID);
		// The database stays open for the fragment's lifetime because getCard() queries it from
		// onCreateView(); onDestroy() closes it.
		mDbHelper = new StatesDatabase(getActivity());
		mDbHelper.open();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with open() in onCreate(), so the helper is closed once for each fragment
		// instance.
		mDbHelper.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the flashcard layout.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_flashcard_slide, container, false);
		flashcardStateImage = (ImageView) rootView.findViewById(R.id.flashcard_state_image);
		flashcardStateNameHidden = (TextView) rootView.findViewById(R.id.flashcard_state_name_hidden);
		flashcardStateName = (TextView) rootView.findViewById(R.id.flashcard_state_name);
		flashcardStateCapital = (TextView) rootView.findViewById(R.id.flashcard_state_capital);
		flashcardStateBird = (TextView) rootView.findViewById(R.id.flashcard_state_bird);
		flashcardStateFlower = (TextView) rootView.findViewById(R.id.flashcard_state_flower);
		flashcardStateNickname = (TextView) rootView.findViewById(R.id.flashcard_state_nickname);
		flashcardStateCapitalTitle = (TextView) rootView.findViewById(R.id.flashcard_state_capital_title);
		flashcardStateBirdTitle = (TextView) rootView.findViewById(R.id.flashcard_state_bird_title);
		flashcardStateFlowerTitle = (TextView) rootView.findViewById(R.id.flashcard_state_flower_title);
		flashcardStateNicknameTitle = (TextView) rootView.findViewById(R.id.flashcard_state_nickname_title);
		moreInfoText = (TextView) rootView.findViewById(R.id.flashcard_state_url_title);
		flashcardStateInfoLayout = (LinearLayout) rootView.findViewById(R.id.flashcard_state_info_layout);
		flashcardStateImage.setOnClickListener(answerClickListener);
		flashcardStateNameHidden.setOnClickListener(answerClickListener);
		flashcardStateInfoLayout.setOnClickListener(answerClickListener);

		// Must run after the views are bound, because getCard() sets the image and setTheme()
		// styles the text views.
		getCard();

		setTheme();

		return rootView;
	}

	/**
	 * Returns the page number represented by this fragment object.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

	/**
	 * Queries the row for mStateId and reads the columns by position: 0 is id, then name,
	 * filename, capital, bird, flower, nickname and url. If the cursor is empty, state and the
	 * image are left unchanged. The cursor is closed in both cases.
	 */
	private void getCard() {
		Trace.d(TAG, "getCard(" + mStateId + ")");
		Cursor c = mDbHelper.getState(mStateId);
		if (c.moveToFirst()) {
			int id = c.getInt(0);
			String name = c.getString(1);
			String filename = c.getString(2);
			String capital = c.getString(3);
			String bird = c.getString(4);
			String flower = c.getString(5);
			String nickname = c.getString(6);
			String url = c.getString(7);
			state = new StateObj(id, name, filename);
			state.setCapital(capital);
			state.setBird(bird);
			state.setFlower(flower);
			state.setNickname(nickname);
			state.setUrl(url);
			// The drawable is found from the stored filename; see StateObj.getResourceId.
			flashcardStateImage.setImageResource(state.getResourceId(getActivity()));
		}
		c.close();
	}

	private void setTheme() {
		// The same typeface and color are applied to the ten name, value and title views;
		// moreInfoText is not styled here.
		Typeface tf = FontUtil.getTypeFace(getActivity());
		flashcardStateName.setTypeface(tf);
		flashcardStateNameHidden.setTypeface(tf);
		flashcardStateCapital.setTypeface(tf);
		flashcardStateBird.setTypeface(tf);
		flashcardStateFlower.setTypeface(tf);
		flashcardStateNickname.setTypeface(tf);
		flashcardStateCapitalTitle.setTypeface(tf);
		flashcardStateBirdTitle.setTypeface(tf);
		flashcardStateFlowerTitle.setTypeface(tf);
		flashcardStateNicknameTitle.setTypeface(tf);
		int color = FontUtil.getTextColor();
		flashcardStateName.setTextColor(color);
		flashcardStateNameHidden.setTextColor(color);
		flashcardStateCapital.setTextColor(color);
		flashcardStateBird.setTextColor(color);
		flashcardStateFlower.setTextColor(color);
		flashcardStateNickname.setTextColor(color);
		flashcardStateCapitalTitle.setTextColor(color);
		flashcardStateBirdTitle.setTextColor(color);
		flashcardStateFlowerTitle.setTextColor(color);
		flashcardStateNicknameTitle.setTextColor(color);
	}
}
