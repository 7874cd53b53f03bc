package com.brineria.stateflags.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.brineria.stateflags.obj.StateObj;
import com.brineria.stateflags.util.Trace;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles most of the data access for the application.
 * 
 */
public class StatesDatabase {
  //---------------------------------------------------------------------------
  // data structure
  //---------------------------------------------------------------------------
  
	private static final String TAG = "StatesDatabase.java";
 
	/**
	 * The database file is created once per install; the version below decides whether onUpgrade
	 * runs.
	 */
	private static final String DATABASE_NAME = "StateDb.db";
 
	/**
	 * Raising this number makes onUpgrade drop both tables, saved scores included, and reload the
	 * states from states.xml.
	 */
	private static final int DATABASE_VERSION = 3;
 
	public static final String STATE_TABLE    = "state";
	public static final String SCORE_TABLE    = "score";
	
	public static final Uri CONTENT_URI  =
	    Uri.parse("content://com.brineria.stateflags.database.StateDb");
	
	public static final String STATE_KEY_ID = "_id";			
	public static final String STATE_KEY_NAME = "name";
	public static final String STATE_KEY_FILENAME = "filename";
	public static final String STATE_KEY_CAPITAL = "capital";
	public static final String STATE_KEY_BIRD = "bird";
	public static final String STATE_KEY_FLOWER = "flower";
	public static final String STATE_KEY_NICKNAME = "nickname";
	public static final String STATE_KEY_URL = "url";
	
	/**
	 * These indices follow the column order of the create statement. Queries with a null column
	 * list return the columns in that order.
	 */
	public static final int STATE_KEY_ID_COLUMN = 0;
	public static final int STATE_KEY_NAME_COLUMN = 1;
	public static final int STATE_KEY_FILENAME_COLUMN = 2;
	public static final int STATE_KEY_CAPITAL_COLUMN = 3;
	public static final int STATE_KEY_BIRD_COLUMN = 4;
	public static final int STATE_KEY_FLOWER_COLUMN = 5;	
	public static final int STATE_KEY_NICKNAME_COLUMN = 6;
	public static final int STATE_KEY_URL_COLUMN = 7;
		
	public static final String SCORE_KEY_ID = "_id";
	public static final String SCORE_KEY_GAME = "game";
	public static final String SCORE_KEY_CATEGORY = "category";
	public static final String SCORE_KEY_POINTS = "points";
	public static final String SCORE_KEY_SCORE = "score";
	public static final String SCORE_KEY_NAME = "name";
	
	/**
	 * In the create statement score comes before points, so score is column 3 and points is column
	 * 4.
	 */
	public static final int SCORE_KEY_ID_COLUMN = 0;
	public static final int SCORE_KEY_GAME_COLUMN = 1;
	public static final int SCORE_KEY_CATEGORY_COLUMN = 2;
	public static final int SCORE_KEY_SCORE_COLUMN = 3;
	public static final int SCORE_KEY_POINTS_COLUMN = 4;	
	public static final int SCORE_KEY_NAME_COLUMN = 5;
	
	private final Context mContext;	
	private SQLiteDatabase mStateDb;
	private DatabaseHelper mDatabaseHelper;
 
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
    	/**
    	 * The context is kept so buildStateArrayList can open the states.xml asset.
    	 */
    	private Context context;
		
		private static final String DATABASE_STATE_TABLE_CREATE =
			"create table " + STATE_TABLE + " (" +
			STATE_KEY_ID + " integer primary key autoincrement, " +
			STATE_KEY_NAME + " TEXT, " +
			STATE_KEY_FILENAME + " TEXT, " +			
			STATE_KEY_CAPITAL + " TEXT, " +
			STATE_KEY_BIRD + " TEXT, " +
			STATE_KEY_FLOWER + " TEXT, " +			
			STATE_KEY_NICKNAME + " TEXT, " +
			STATE_KEY_URL + " TEXT" +
			");";
		
		private static final String DATABASE_SCORE_TABLE_CREATE =
			"create table " + SCORE_TABLE + " (" +
			SCORE_KEY_ID + " integer primary key autoincrement, " +
			SCORE_KEY_GAME + " TEXT, " +
			SCORE_KEY_CATEGORY + " TEXT, " +			
			SCORE_KEY_SCORE + " integer, " +
			SCORE_KEY_POINTS + " integer, " +
			SCORE_KEY_NAME + " TEXT" +
			");";
 
		public DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
			this.context = context;
		}
		
	
		/**
		 * This runs only when the database file does not exist yet. The state table is seeded in
		 * the same call. If parsing fails, the table is left with whatever states were read before
		 * the failure.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Trace.d(TAG, "Start Creating Tables");
	    	
			db.execSQL(DATABASE_STATE_TABLE_CREATE);
			db.execSQL(DATABASE_SCORE_TABLE_CREATE);
			
			Trace.d(TAG, "End Creating Tables");
				    	
			Trace.d(TAG, "Start Populating States");
			
			populateStates(db);
			
			Trace.d(TAG, "End Populating States");
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG,
					  "Upgrade databse from version " + oldVersion + " to "
					   + newVersion + ", which will destroy all old data");
				// Both tables are dropped, so onCreate can recreate them and seed the states
				// again.
				db.execSQL("DROP TABLE IF EXISTS " + STATE_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + SCORE_TABLE);
				onCreate(db);
		}
		
		private void populateStates(SQLiteDatabase db)
		{
			ArrayList<StateObj> stateArrayList = buildStateArrayList();
			
			String insertStmt = "";
			
			// There is one INSERT per parsed state. _id is autoincremented, so ids follow the
			// order of states.xml.
			for (int i=0; i<stateArrayList.size(); i++){

				insertStmt = "INSERT INTO "+ STATE_TABLE +" (name, filename, capital, bird, flower, nickname, url) VALUES (\""+stateArrayList.get(i).getName()+"\", \""+stateArrayList.get(i).getFilename()+"\", \""+stateArrayList.get(i).getCapital()+"\", \""+stateArrayList.get(i).getBird()+"\", \""+stateArrayList.get(i).getFlower()+"\", \""+stateArrayList.get(i).getNickname()+"\", \""+stateArrayList.get(i).getUrl()+"\");";
								
				db.execSQL(insertStmt);
			}				
		}    	
    	
		private ArrayList<StateObj> buildStateArrayList(){
			
			ArrayList<StateObj> aL = new ArrayList<StateObj>();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();			
			try {

			    DocumentBuilder db = dbf.newDocumentBuilder();
			    // Any exception while opening or parsing the file is caught, and the states
			    // collected so far are returned, possibly none.
			    Document dom;
			    try (InputStream raw = context.getAssets().open("states.xml")) {
			    	dom = db.parse(raw);
			    }
			    Element root = dom.getDocumentElement();
			    
			    // Get all the elements named state below the root element
			    NodeList stateItems = root.getElementsByTagName("state");
	 
			    // Retrieve each individual state item
			    for (int i = 0; i < stateItems.getLength(); i++) {
			    	
			    	// Declare all the variables for the state data items 			    	
			    	String stateName = null;
			    	// A field stays null when its element is absent from a state.
			    	String stateFilename = null;
			    	String capital = null;
			    	String bird = null;
			    	String flower = null;
			    	String nickname = null;
			    	String url = null;
			    	Node item = stateItems.item(i);
			    	NodeList stateItem = item.getChildNodes();
	 
			        // Retrieve the individual data items of an state
			        for (int j = 0; j < stateItem.getLength(); j++) {
			        	Node text = stateItem.item(j);
			        	// Tag names are compared ignoring case. Whitespace text nodes and unknown
			        	// tags match no branch and are skipped.
			        	String name = text.getNodeName();
	 
			        	if (name.equalsIgnoreCase("state_name")) {
			        		// An empty element such as state_bird with no text has no first child,
			        		// so the null dereference ends parsing at this state.
			        		stateName = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("state_filename")) {
			        		stateFilename = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("state_capital")) {
			        		capital = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("state_bird")) {
			        		bird = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("state_flower")) {
			        		flower = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("state_nickname")) {
			        		nickname = text.getFirstChild().getNodeValue();
			        	} else if (name.equalsIgnoreCase("url")) {
			        		url = text.getFirstChild().getNodeValue();
			        	}			        	
			        }
	        
			        // getElementsByTagName matches state elements at any depth below the root.
			        aL.add(new StateObj(stateName, stateFilename, capital, bird, flower, nickname, url));
			    }
	
			} catch (Exception e) {
			    e.printStackTrace();
			}
		
			return aL;
		}		
	}
 
	/**
	 *
	 * @param ctx
	 */
	public StatesDatabase(Context ctx) 
	{
		mContext = ctx;
	}
 
	/**
	 *
	 * @return this (self reference, allowing this to be chained in an initialisation call)
	 * @throws SQLiteException
	 */
	public StatesDatabase open() throws SQLiteException 
	{
		// A new helper is made on each open; close releases it.
		mDatabaseHelper = new DatabaseHelper(mContext);
		try 
		{
			mStateDb = mDatabaseHelper.getWritableDatabase();
		} 
		catch (SQLiteException ex) 
		{
			// If a writable database cannot be opened, it falls back to read-only, and later
			// inserts and deletes then fail.
			mStateDb = mDatabaseHelper.getReadableDatabase();
		}
		return this;
	}
 
	/**
	 * Closes the mStateDb.
	 */
	public void close() 
	{
		if (mDatabaseHelper != null) 
		{
			mDatabaseHelper.close();
		}
	}
	
    /**
    *
    * @param minNumAnswers is the number of states to get
    * 
    * @return Cursor The cursor of the answer set
    */
	public Cursor getAnswerSet(int minNumAnswers) { 
		
		// 'X' stands for no category filter.
		return getAnswerSet(minNumAnswers, 'X');
	}
    
    /**
    *
    * @param char categoryCd is for the category that is to be used
    * 
    * @return Cursor The cursor of the answer set
    */
	public Cursor getAnswerSet(int minNumAnswers, char categoryCd) { 
		
        String sWhere = null;

        // The answer set is always taken without a category filter
        char filterCd = 'X';
        switch(filterCd) {
		case 'X': {
			break;
		}
		default: {
			sWhere = STATE_KEY_CAPITAL + " like '%" + filterCd + "%'";
		}
		}                

        String groupBy = null;
        String having = null;		
        // Random ordering with a limit returns up to minNumAnswers distinct random states, or
        // fewer if the table holds fewer rows.
        String sOrder = "Random()";
        String sLimit = "" + minNumAnswers;
        
		return mStateDb.query(STATE_TABLE, null, sWhere, null, groupBy, having, sOrder, sLimit);
	}
	
	/**
    *
    * @param correctState the state NOT to get
    * 
    * @return Cursor The cursor of the Exact Three Wrong Answers 
    */
	public Cursor getThreeWrongAnswers(StateObj correctState) { 
		return getThreeWrongAnswers(correctState, 'X');
	}	
	
	/**
    *
    * @param correctState the state NOT to get
    * @param categoryCd the category that is to be used
    * 
    * @return Cursor The cursor of the Exact Three Wrong Answers 
    */
	public Cursor getThreeWrongAnswers(StateObj correctState, char categoryCd) { 
		
        String column;

        // The correct state is always excluded by id.
        String sWhere = STATE_KEY_ID + " <> " + correctState.getId();
        String groupBy = null;
        
        switch(categoryCd) {
		case 'B': {
			column = STATE_KEY_BIRD;

            // like with no wildcards acts as a case-insensitive equality in SQLite, so a
            // distractor never shows the correct bird.
            sWhere += " AND " + column + " not like \"" + correctState.getBird() + "\"";
			// Grouping by bird keeps one row per distinct bird, so the three wrong answers never
			// repeat a bird. Flowers are handled the same way; nicknames are not grouped.
			groupBy = STATE_KEY_BIRD;						
			break;
		}
		case 'F': {
			column = STATE_KEY_FLOWER;
			
            sWhere += " AND " + column + " not like \"" + correctState.getFlower() + "\"";
			groupBy = STATE_KEY_FLOWER;			
			break;
		}
		case 'N': {
			column = STATE_KEY_NICKNAME;
			
            sWhere += " AND " + column + " not like \"" + correctState.getNickname() + "\"";						
			break;
		}
		default: {
			break;
		}
		}        

        String having = null;		
        String sOrder = "Random()";
        // At most three rows come back, and fewer if not enough states qualify.
        String sLimit = "3";
		
		Trace.d(TAG, "getThreeWrongAnswers: "+sWhere);		
        
		return mStateDb.query(STATE_TABLE, null, sWhere, null, groupBy, having, sOrder, sLimit);
	}

	/**
	 * Uses the rowId to get the state from the database
	 * @param rowId the id of the state
	 * @return Cursor cursor pointing to the row of where the states are located
	 */
	public Cursor getState(int rowId) {
		
		String sWhere = STATE_KEY_ID + " = " + rowId;
        String groupBy = null;
        String having = null;			
        String sOrder = null;
        String sLimit = null;
			
		return mStateDb.query(STATE_TABLE, null, sWhere, null, groupBy, having, sOrder, sLimit);
	}

	/**
	 * Gets the top 5 scores from the database
	 * @param gameCd
	 * @param categoryCd
	 * @return the cursor to the scores that were retrieved
	 */
	public Cursor getTop5Scores(int gameCd, char categoryCd) {
		
		// The category is matched with like, so the match ignores case for ASCII letters. The five
		// highest point totals are returned, highest first.
		String sWhere = SCORE_KEY_GAME + " = " + gameCd + " AND category like '" + categoryCd + "'";
        String groupBy = null;
        String having = null;		
        String sOrder = SCORE_KEY_POINTS + " DESC";
        String sLimit = "5";				
			
		return mStateDb.query(SCORE_TABLE, null, sWhere, null, groupBy, having, sOrder, sLimit);
	}	
	
    /**
     * Insert a Score
     * 
     * @param gameCd
     *            the "game" code
     * @param categoryCd
     *            category code to insert
     * @param name
     *            user's name
     * @param points
     *            is the player's points
     * @param score
     *            is the player's score
     * @return rowId or -1 if failed          
     */
    public long insertScore(int gameCd, char categoryCd, String name, int points, int score) {
    	
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(SCORE_KEY_GAME, gameCd);
        // The category is stored as a one-character string.
        initialValues.put(SCORE_KEY_CATEGORY, "" + categoryCd);
        initialValues.put(SCORE_KEY_NAME, name);
        initialValues.put(SCORE_KEY_POINTS, points);
        initialValues.put(SCORE_KEY_SCORE, score);
    	                                      
        return mStateDb.insert(SCORE_TABLE, null, initialValues);
    }       
    
    /**
     * Delete the high score for a category
     * 
     * @param gameCd
     *            highscore to update
     * @param categoryCd
     *            categoryCd for which highscore to delete
     * @return true if deleted, false otherwise
     */    
    public boolean deleteHighScores(int gameCd, char categoryCd) {
    	
		// The category is bound as an argument and compared with =, so unlike getTop5Scores the
		// match here is case-sensitive.
		String where = SCORE_KEY_GAME + "=" + gameCd + " AND " + SCORE_KEY_CATEGORY + "=?";
		
        // delete returns the number of rows removed, so true means at least one score was deleted.
        return mStateDb.delete(SCORE_TABLE, where, new String[] { "" + categoryCd }) > 0;
    }    

    /**
     * Delete the all Scores
     * 
     * @return true if deleted, false otherwise
     */    
    public boolean deleteAllScores() {
    	
        // A null where clause removes every row in the score table.
        return mStateDb.delete(SCORE_TABLE, null, null) > 0;
    }    
    
}
