package scripture.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.darby.francais.AppState;
import bible.darby.francais.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 *
 * Helper to access bible database cached in assets.
 *
 */
public class BibleDatabaseHelper extends SQLiteOpenHelper {  

	private SQLiteDatabase db;
    private static BibleDatabaseHelper instance;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private Context context;
    /**
     * Reference count of openDatabase callers. The handle is opened on the first call and closed
     * when the count falls back to zero, so every openDatabase must be paired with one
     * releaseDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private SharedPreferences prefs;
    private boolean upgraded;
    
    public BibleDatabaseHelper(Context context) {
	    super(context, "bible.db", null, 1);
	    this.context = context;
	    prefs = appHelper.getPreferences(context);
	    // Snapshot taken once, used by prepareDatabase. The import and blessing paths read the
	    // flag again because the background task can change it.
	    upgraded = prefs.getBoolean("isUpgraded", false);
	    // Key used by every decode call in this class. It falls back to "DEFAULT" when no key has
	    // been stored.
	    AppState.textKey = prefs.getString("mdelisFerai", "DEFAULT");

	    File dbFile = context.getDatabasePath("bible.db");
	    if (dbFile != null) {
		    String.valueOf(dbFile);
	    }
    }
    
    /**
     * One shared helper per process. Only the context passed on the first call is kept.
     */
    public static synchronized BibleDatabaseHelper getInstance(Context context) {
    	if (instance == null) {
    		instance = new BibleDatabaseHelper(context);
    	}
		return instance;
	}

	@Override
	public void onCreate(

			SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
     * IMPORT BLESSINGS
     */
    private void importBlessings() {
	    // Read again because PreloadTask or an earlier call may have set it since the constructor
	    // ran.
	    upgraded = prefs.getBoolean("isUpgraded", false);

	    if (!upgraded) {
		    try {
			    openDatabase();

			    // A non-exclusive transaction lets WAL readers continue during the bulk insert.
			    db.beginTransactionNonExclusive();
			    db.execSQL("CREATE TABLE IF NOT EXISTS bless "
					    + "(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, "
					    + "book int(11) NOT NULL, "
					    + "chapter int(11) NOT NULL, "
					    + "verse TEXT NOT NULL, "
					    + "sent int(4) NOT NULL);");

			    InputStream insertsStream = context.getResources().getAssets().open("bless.sql");
			    String insertsSql = readAssetText(insertsStream);
			    Scanner in = new Scanner(insertsSql);

			    // Each line of bless.sql must hold exactly one complete statement, because execSQL
			    // runs a single statement.
			    while (in.hasNextLine()) {
				    String line = in.nextLine();
				    db.execSQL(line);
			    }
			    in.close();

		    } catch (IOException e) {
			    analytics.logEvent(context, "DB Helper", "Add update", "Error: " + e);
			    e.printStackTrace();
		    } finally {
			    db.setTransactionSuccessful();
			    db.endTransaction();
			    releaseDatabase();
			    // Marks the import done, so later calls stop at the flag check above.
			    prefs.edit().putBoolean("isUpgraded", true).apply();
		    }
	    }
    }

    /**
     * Copies the bundled database from the assets over the internal
     * application database.
     */
    private void copyDatabaseFromAssets() {
	    try {
		    InputStream databaseInputStream = context.getAssets().open("bible.db");
		    // The same literal path is used by databaseFileExists and openDatabase. All three must
		    // agree.
		    String databasePath = "data/data/bible.darby.francais/databases/bible.db";
		    OutputStream databaseOutputStream = new FileOutputStream(databasePath);
		    byte[] buffer = new byte[1024];
		    int length;
		    // read returns -1 at end of stream, which ends the loop.
		    while ((length = databaseInputStream.read(buffer)) > 0) {
			    databaseOutputStream.write(buffer, 0, length);
		    }
		    databaseOutputStream.flush();
		    databaseOutputStream.close();
		    databaseInputStream.close();

	    } catch (IOException e) {
		    analytics.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
		    // Raised as an Error, so callers catching only IOException or Exception do not handle
		    // it.
		    throw new Error("Problem copying database from resource file: " + e.getMessage());
	    }
    }

	/**
	 * Decodes the whole stream as UTF-8 into memory. The input is closed even when reading throws.
	 */
	private static String readAssetText(InputStream input) throws IOException {
		Writer writer = new StringWriter();
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			input.close();
		}
		return writer.toString();
	}
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists and can be opened, false otherwise
     */
    private boolean databaseFileExists() {
    	// True only if the file exists, is not a directory, and opens read-write. Any
    	// SQLiteException gives false.
    	boolean connected = true;
        SQLiteDatabase database = null;
	    try {
		    File f = new File("data/data/bible.darby.francais/databases/bible.db");
		    if(!f.exists() || f.isDirectory()) return false;

		    database = SQLiteDatabase.openDatabase("data/data/bible.darby.francais/databases/bible.db", null,
				    SQLiteDatabase.OPEN_READWRITE);
		    database.setLocale(Locale.getDefault());
		    database.setLockingEnabled(true);
		    // Opening also stamps version 1 on the file, matching the version given to the
		    // superclass constructor.
		    database.setVersion(1);
	    } catch (SQLiteException e) {
		    analytics.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
	    }
        if (database != null) {
            database.close();
        }
        if (database == null) {
        	connected = false;
        }
        return connected;
    }

    /** 
	 * Preloading
	 */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {
    	
    	private final WeakReference<BibleDatabaseHelper> helperRef;
    	PreloadTask(BibleDatabaseHelper dbHelper) {
    		helperRef = new WeakReference<BibleDatabaseHelper>(dbHelper);
    	}

		@Override
		protected Void doInBackground(Void... params) {

			// A missing or unopenable file is replaced by the bundled copy. That copy is flagged
			// as upgraded without running importBlessings.
			if (!databaseFileExists()) {
				copyDatabaseFromAssets();

				prefs.edit()
						.putBoolean("isUpgraded", true)
						.apply();
			} else {
				importBlessings();
			}

			return null; 
		}
		
		/**
		 * Runs on the main thread after doInBackground, so databaseReady is only set once the copy
		 * or import has finished.
		 */
		@Override  
    	protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			prefs.edit()
					.putBoolean("qdesolaVerrai", true)
					.apply();
			AppState.databaseReady = true;

			// Retrieve books count
			if (prefs.getInt("bookTotal", 0) == 0) {
				// getBookCount needs db to be open, so the count is bracketed by open and release.
				openDatabase();
				prefs.edit()
						.putInt("bookTotal", getBookCount())
						.apply();
				releaseDatabase();
			}
		}
    }
    
    public void prepareDatabase() {
	    // Fast path: the file opens and the blessings have been imported, so no background work is
	    // needed. Otherwise PreloadTask copies the file or runs the import.
	    if (databaseFileExists() && upgraded) {
		    prefs.edit().putBoolean("qdesolaVerrai", true).apply();
		    AppState.databaseReady = true;
	    } else {
		    new PreloadTask(this).execute();
	    }
	}

    /**
	 * Retrieves the book id (_id column) for a book number.
	 * 
	 * @param id
	 *            number of the book, the value of the book_number column.
	 * @return id of the book, or 0 if not found
	 */
	public int getBookId(int id) {
		// The lookup is cached in preferences, keyed by the book number. A stored 0 means "not
		// cached", so a book that is not found is queried again on every call.
		int bookId = prefs.getInt("glafflCouvrir_" + id, 0);

		if (bookId == 0) {
			if (null == db || !db.isOpen()) {
				openDatabase();
			}
			if (null != db && db.isOpen()) {
				Cursor c = db.rawQuery("SELECT _id FROM libros WHERE book_number = " + id, null);
				if (c != null && c.moveToFirst()) {
					bookId = c.getInt(0);

					prefs.edit()
							.putInt("glafflCouvrir_" + id, bookId)
							.apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return bookId;
	}

    /**
	 * Retrieves a verse by book number, chapter and verse number.
	 * 
	 * @param book
	 *            number of the book.
	 * @param chapter
	 *            chapter to get
	 * @param verse
	 *            verse to get
	 * @return cursor with verse ID, verse number, chapter number, book id,
	 *         verse text, bis and mark
	 */
	public Cursor getVerse(int book, int chapter, int verse) {
		// Uses db directly, so the database must already be open. The returned cursor is on its
		// first row, or empty if no verse matches.
		int bookId = this.getBookId(book);

		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		Cursor cur = db.query("versiculos", columns, "libro = " + bookId + " AND capitulo = " + chapter + " AND numero = " + verse, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}
		return cur;
	}

	/**
	 * Retrieves a verse by its id.
	 * 
	 * @param verse
	 *            id of the verse
	 * @return cursor with verse ID, verse number, chapter number, book id,
	 *         verse text and bis
	 */
	public Cursor getVerseById(int verse) {
		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis" };
		Cursor cur = db.query("versiculos", columns, "_id = " + verse, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}
		return cur;
	}

	/**
	 * Get random blessing
	 */
	public ArrayList<String> getRandomBlessing() {
		upgraded = prefs.getBoolean("isUpgraded", false);

		ArrayList<String> list = new ArrayList<String>();  
		if (db != null) {    
			if (upgraded && this.tableExists(db, "bless")) {
				try {
					// Lowest sent count first, random among ties. Columns by position: 0 id, 1
					// book, 2 chapter, 3 verse, 4 sent.
					Cursor cRandom = this.db.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					Cursor cur = null;
					if (cRandom != null && cRandom.moveToFirst()) {
						// The book column holds a book number, which getVerse turns into a libros
						// _id.
						cur = getVerse(cRandom.getInt(1), cRandom.getInt(2), cRandom.getInt(3));
						if (cur != null && cur.moveToFirst()) {
							String strVerseNo = cur.getString(cur.getColumnIndexOrThrow("numero"));
							String strBookId = cur.getString(cur.getColumnIndexOrThrow("libro"));
							String strBookChapter = cur.getString(cur.getColumnIndexOrThrow("capitulo"));
							// libro is the libros _id, hence the lookup by id rather than by
							// number.
							String strBookName = getBookNameById(Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow("libro"))));
							String strVerseText = appHelper.decode(cur.getString(cur.getColumnIndexOrThrow("texto")), AppState.textKey);

							list.add(strVerseNo);
							list.add(strBookId);
							list.add(strBookChapter);
							list.add(strBookName);
							list.add(strVerseText);

							String strWhere = "id=?";
							String[] valuesWhere = new String[] {String.valueOf(cRandom.getInt(0))};
							ContentValues valuesToUpdate = new ContentValues();
							// Raising sent pushes this blessing behind the unsent ones. For
							// example, with counts 0, 0 and 1, one of the two zeros is picked and
							// becomes 1, so every blessing is shown once before any repeats.
							valuesToUpdate.put("sent", cRandom.getInt(4) + 1);
							try {    
								db.beginTransaction();  
								db.update("bless", valuesToUpdate, strWhere, valuesWhere);
								db.setTransactionSuccessful();
							} finally {  
								db.endTransaction();  
							}  
						}
					}

					// Close cursors
					if (cur != null) {
						cur.close();
					}
					if (cRandom != null) {
						cRandom.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				// Retry a limited number of times if no blessing was found
				if (list.isEmpty()) {
					AppState.blessingAttempts++;
					if (AppState.blessingAttempts < 10) {
						list = this.getRandomBlessing();
					}
				}
			} else if (!this.tableExists(db, "bless")) {
				importBlessings();
			}
		}

		return list;
	}

	/**
	 * Retrieves commentary if exists
	 * @param bookNum: book number
	 * @param chapterNum: chapter number
	 * @param verseNum: verse number
	 * @return commentary
	 */
	public String getCommentary(int bookNum, int chapterNum, int verseNum) {
		String commentary = null;
		// Returns null when the table is absent or no commentary row matches.
		if (this.tableExists(db, "comentarios")) {
			Cursor c = db.rawQuery("SELECT text FROM comentarios WHERE book_number = " + bookNum + " AND chapter_number_from = " + chapterNum
					+ " AND verse_number_from = " + verseNum, null);
			if (c != null && c.moveToFirst()) {
				commentary = appHelper.decode(c.getString(0), AppState.textKey);
			}
			if (c != null) {
				c.close();
			}
		}
		return commentary;
	}

	/**
	 * Retrieves book name by book number.
	 * 
	 * @param id
	 *            number of book, book_number column.
	 * @return localized title of the book
	 */
	public String getBookName(int id) {
		// This cache is keyed by book number and is separate from the getBookNameById cache, which
		// is keyed by _id.
		String cachedDisplay = prefs.getString("npecheuDeper_" + id, null);

		if (cachedDisplay == null) {
			if (null == db || !db.isOpen()) {
				openDatabase();
			}
			if (null != db && db.isOpen()) {
				Cursor c = db.rawQuery("SELECT nombre FROM libros WHERE book_number = " + id, null);
				if (c != null && c.moveToFirst()) {
					cachedDisplay = appHelper.decode(c.getString(0), AppState.textKey);

					prefs.edit()
							.putString("npecheuDeper_" + id, cachedDisplay)
							.apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return cachedDisplay;
	}

	/**
	 * Retrieves book names in defined range.
	 * 
	 * @param from
	 *            initial book id.
	 * @param to
	 *            end book id.
	 * @return books list
	 */
	public Cursor getBookRange(int from, int to) {
		String[] columns = { "_id", "nombre" };
		Cursor cur;

		if (null == db || !db.isOpen()) {
			openDatabase();
		}
		if (null != db && db.isOpen()) {
			// BETWEEN includes both ends, so 1 to 5 returns up to five books. The method returns
			// null if the database cannot be opened.
			cur = db.query("libros", columns, "_id BETWEEN " + from + " AND " + to, null, null, null, null);

			if (cur != null) {
				cur.moveToFirst();
			}
		} else {
			cur = null;
		}

		return cur;
	}

	/**
	 * Retrieves verses by book.
	 * 
	 * @param book
	 *            id of book.
	 * @param chapter
	 *            number of chapter.
	 * @return verses
	 */
	public Cursor getVerses(int book, int chapter) {
		prefs = appHelper.getPreferences(context);

		// Rows are copied with decoded text so callers never see the stored form. The source
		// cursor is closed before returning.
		MatrixCursor mCursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" });

		String[] columns = { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" };
		// Here book is the libros _id, unlike getVerse, which takes a book number.
		Cursor cur = db.query("versiculos", columns, "libro = " + book + " AND capitulo = " + chapter, null, null, null, null);

		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String verse = cur.getString(cur.getColumnIndexOrThrow("texto"));
				String newText = appHelper.decode(verse, AppState.textKey);
				Integer id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
				Integer number = cur.getInt(cur.getColumnIndexOrThrow("numero"));
				Integer chapterVal = cur.getInt(cur.getColumnIndexOrThrow("capitulo"));
				Integer libro = cur.getInt(cur.getColumnIndexOrThrow("libro"));
				Integer bis = cur.getInt(cur.getColumnIndexOrThrow("bis"));
				Integer mark = cur.getInt(cur.getColumnIndexOrThrow("mark"));

				mCursor.addRow(new Object[] { id, number, chapterVal, libro, newText, bis, mark });

				cur.moveToNext();
			}
			cur.close();
		}

		return mCursor;
	}

	/**
	 * Search for some verses containing string.
	 * 
	 * @param book
	 *            id of book.
	 * @param chapter
	 *            number of chapter.
	 * @param string
	 *            search string.
	 * @return chapter verses containing string, or a closed cursor if none found
	 */
	public Cursor searchVerses(int book, int chapter, String string) {
		String searchText = "";
		String hlText = "";
		int i = 0;

		// The mask drops the alpha byte. For example, 0xFFFFCC00 becomes "ffcc00".
		String hlTextClr = Integer.toHexString(ContextCompat
                .getColor(context, R.color.zvwzqjVisiter) & 0xffffff);
		String bgTextClr = Integer.toHexString(ContextCompat
                .getColor(context, R.color.erevoqDzouj) & 0xffffff);

		MatrixCursor mCursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark" });
		Cursor cur = getVerses(book, chapter);

		// Search and highlight text
		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				searchText = cur.getString(cur.getColumnIndexOrThrow("texto"));
				// The search string is matched as literal text, without regard to case. $0 puts
				// back the matched text in its own case inside the highlight markup.
				hlText = searchText.replaceAll("(?i)" + Pattern.quote(string), "<span style='background-color: #" + bgTextClr + "'>" + "<font color='#" + hlTextClr
						+ "'>$0</font></span>");

				Integer id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
				Integer number = cur.getInt(cur.getColumnIndexOrThrow("numero"));
				Integer chapterVal = cur.getInt(cur.getColumnIndexOrThrow("capitulo"));
				Integer libro = cur.getInt(cur.getColumnIndexOrThrow("libro"));
				Integer bis = cur.getInt(cur.getColumnIndexOrThrow("bis"));
				Integer mark = cur.getInt(cur.getColumnIndexOrThrow("mark"));

				// Unchanged text means there was no match, so only matching verses are kept.
				if (!hlText.equals(searchText)) {
					mCursor.addRow(new Object[] { id, number, chapterVal, libro, hlText, bis, mark });
					i++;
				}

				cur.moveToNext();
			}
			// With no matches the caller gets a closed cursor, not an empty open one.
			if (i == 0) {
				mCursor.close();
			}
		}

		return mCursor;
	}

	/**
	 * Retrieves the number of chapters in a book.
	 */
	public int getChapterCount(int id) {
		// Counts distinct chapter values for the book's _id. A cached 0 means "not computed".
		int count = prefs.getInt("udakhikaTuezle_" + id, 0);

		if (count == 0) {
			if (null == db || !db.isOpen()) {
				openDatabase();
			}
			if (null != db && db.isOpen()) {
				Cursor c = db.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + id, null);
				if (c != null && c.moveToFirst()) {
					count = c.getInt(0);

					prefs.edit()
							.putInt("udakhikaTuezle_" + id, count)
							.apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return count;
	}

	/**
	 * Get book count.
	 */
	public int getBookCount() {
		int count = 0;
		if (db != null) {
			Cursor c = db.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
			if (c != null) {
				c.close();
			}
		}

		return count;
	}

	/**
	 * Toggle mark.
	 */
	public boolean toggleMark(String verse, int color) {
		boolean added = true;
		ContentValues values = new ContentValues();
		
		// Unmarking writes "0". Marking stores the given color value.
		if (this.isMarked(verse)) {
			values.put("mark", "0");
			added = false;
		} else {
			values.put("mark", color);
		}
		
		try
	    {
	        db.beginTransaction();
	        // verse is the versiculos _id as text, bound as an argument.
	        db.update("versiculos", values, "_id = ?", new String[] {verse});  
	        db.setTransactionSuccessful();
	    }
	    finally
	    {
	        db.endTransaction();
	    }

		return added;
	}

	/**
	 * Toggle just important.
	 */
	public boolean toggleBis(String verse) {
		boolean added = true;

		ContentValues values = new ContentValues();

		if (this.isBis(verse)) {
			values.put("bis", "0");
			added = false;
		} else {
			values.put("bis", "1");
		}

		try {    
			db.beginTransaction();
			db.update("versiculos", values, "_id = ?", new String[] {verse});
			db.setTransactionSuccessful();
		} finally {  
			db.endTransaction();
		}

		return added;
	}

	/**
	 * Check if verse marked.
	 */
	public boolean isMarked(String verse) {
		String[] columns = { "mark" };
		String[] selectArgs = {verse};
		boolean marked = false;

		Cursor cur = db.query("versiculos", columns, "_id = ?", selectArgs, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			marked = cur.getInt(0) != 0;
		}
		if (cur != null) {
			cur.close();
		}

		return marked;
	}

	/**
	 * Check if verse is flagged as important.
	 */
	public boolean isBis(String verse) {
		String[] columns = { "bis" };
		String[] selectArgs = {verse};
		boolean bis = false;

		Cursor cur = db.query("versiculos", columns, "_id = ?", selectArgs, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			bis = cur.getString(0).equals("1");
		}
		if (cur != null) {
			cur.close();
		}

		return bis;
	}

	/**
	 * Get marked verses.
	 */
	public Cursor getMarkedVerses() {
		String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

		// Any non-zero value counts as marked, whatever its color.
		Cursor cur = db.query("versiculos", columns, "mark != 0", null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}

		return cur;
	}

	public Cursor getBisVerses() {
		String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

		Cursor cur = db.query("versiculos", columns, "bis = 1", null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}

		return cur;
	}

	/**
	 * Lists all notes together with their verses.
	 * 
	 * @return notes
	 */
	public Cursor getNotes() {

		// Set projection
		MatrixCursor mCursor = new MatrixCursor(new String[] { "_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date" });

		// Retrieve notes and their verses
		Cursor cur = null;
		String[] columns = { "_id", "book_number", "chapter", "verse", "text", "date" };
		// Ordered by _id, which is the insertion order of the notes.
		Cursor cv = db.query("notas", columns, null, null, null, null, "_id");

		if (cv != null) {
			cv.moveToFirst();
			while (!cv.isAfterLast()) {
				// Retrieve concrete note data
				cur = getVerse(cv.getInt(cv.getColumnIndexOrThrow("book_number")), cv.getInt(cv.getColumnIndexOrThrow("chapter")),
						cv.getInt(cv.getColumnIndexOrThrow("verse")));
				Integer id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
				Integer number = cur.getInt(cur.getColumnIndexOrThrow("numero"));
				Integer chapter = cur.getInt(cur.getColumnIndexOrThrow("capitulo"));
				Integer book = cur.getInt(cur.getColumnIndexOrThrow("libro"));
				String text = cur.getString(cur.getColumnIndexOrThrow("texto"));
				Integer bis = cur.getInt(cur.getColumnIndexOrThrow("bis"));
				Integer mark = cur.getInt(cur.getColumnIndexOrThrow("mark"));
				String note = cv.getString(cv.getColumnIndexOrThrow("text"));
				// The stored date is formatted and wrapped in parentheses for display.
				String date = "(" + appHelper.formatDate(cv.getString(cv.getColumnIndexOrThrow("date"))) + ")";

				mCursor.addRow(new Object[] { id, number, chapter, book, text, bis, mark, note, date });
				cur.close();

				cv.moveToNext();
			}
			cv.close();
		}

		// Close cursors
		if (cur != null) {
			cur.close();
		}

		return mCursor;
	}

	/**
	 * Check if note for verse exists.
	 * 
	 * @param book
	 *            number of book.
	 * @param chapter
	 *            number of chapter.
	 * @param verse
	 *            number of verse.
	 * @return id of the note if it already exists and 0 if not
	 */
	public int findNoteId(int book, int chapter, int verse) {
		int id = 0;
		// 0 means no note exists for this verse.
		Cursor c = db.rawQuery("SELECT _id FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (c != null && c.moveToFirst()) {
			id = c.getInt(0);
		}
		if (c != null) {
			c.close();
		}

		return id;
	}
	
	/**
	 * Get note for verse.
	 * 
	 * @param book
	 *            number of book.
	 * @param chapter
	 *            number of chapter.
	 * @param verse
	 *            number of verse.
	 * @return "text|date|id" of the note, or null if none exists
	 */
	public String getNote(int book, int chapter, int verse) {
		String note = null;
		Cursor c = db.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book + " AND chapter = " + chapter + " AND verse = " + verse,
				null);
		if (c != null && c.moveToFirst()) {
			note = c.getString(1);
			note += "|" + c.getString(2);
			// Order is text|date|id. A note text that itself contains | makes splitting on |
			// ambiguous.
			note += "|" + c.getString(0);
		}
		if (c != null) {
			c.close();
		}

		return note;
	}

	/**
	 * Saves new note for verse.
	 * 
	 * @param book
	 *            number of book.
	 * @param chapter
	 *            number of chapter.
	 * @param verse
	 *            number of verse.
	 * @param text
	 *            note text.
	 */
	public void saveNote(int book, int chapter, int verse, String text) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();

		// Keeps at most one note per verse: an existing note is updated, and an insert happens
		// only when none is found.
		int existingId = findNoteId(book, chapter, verse);

		ContentValues values = new ContentValues();
		values.put("book_number", book);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", text);
		values.put("date", dateFormat.format(date));

		try {
			if (existingId == 0) {
				db.beginTransaction();
				db.insert("notas", null, values);
				db.setTransactionSuccessful();
			} else {
				db.beginTransaction();
				db.update("notas", values, "_id = " + existingId, null);
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes note.
	 * 
	 * @param id
	 *            id of note
	 */
	public void deleteNote(int id) {
	    try
	    {
	        db.beginTransaction();
	        db.delete("notas", "_id = " + id, null);
	        db.setTransactionSuccessful();
	    }
	    finally
	    {
	        db.endTransaction();
	    }
	}

	/**
	 * Get book number.
	 * 
	 * @param id
	 *            id of book, _id column
	 * @return book number or 0 if not found
	 */
	public int getBookNumber(int id) {
		int number = prefs.getInt("youverteFaits_" + id, 0);

		if (number == 0) {
			if (null == db || !db.isOpen()) {
				openDatabase();
			}
			if (null != db && db.isOpen()) {
				Cursor c = db.rawQuery("SELECT book_number FROM libros WHERE _id = " + id, null);
				if (c != null && c.moveToFirst()) {
					number = c.getInt(0);

					prefs.edit()
							.putInt("youverteFaits_" + id, number)
							.apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return number;
	}

	/**
	 * Retrieves the subheading, or null if there is none.
	 * 
	 * @param book_number
	 *            number of book
	 * @param chapter
	 *            number of chapter
	 * @param verse
	 *            number of verse
	 */
	public String getSubheading(int book_number, int chapter, int verse) {

		// Create the subheading table if it does not exist
		db.execSQL("CREATE TABLE IF NOT EXISTS cabezales " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "book_number int(11) NOT NULL, "
				+ "chapter int(11) NOT NULL, " + "verse int(11) NOT NULL, " + "subheading text NOT NULL);");

		String subheading = null;

		// Retrieve the content of the subheading
		Cursor c = db.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = "
				+ verse, null);
		if (c != null && c.moveToFirst()) {
			subheading = appHelper.decode(c.getString(0), AppState.textKey);
		}
		if (c != null) {
			c.close();
		}

		return subheading;
	}

	/**
	 * Retrieves book name by book id.
	 * 
	 * @param id
	 *            id of book.
	 * @return name of book
	 */
	public String getBookNameById(int id) {
		String cachedDisplay = prefs.getString("zverreCupidi_" + id, null);

		if (cachedDisplay == null) {
			if (null == db || !db.isOpen()) {
				openDatabase();
			}
			if (null != db && db.isOpen()) {
				Cursor c = db.rawQuery("SELECT nombre FROM libros WHERE _id = " + id, null);
				if (c != null && c.moveToFirst()) {
					cachedDisplay = appHelper.decode(c.getString(0), AppState.textKey);

					prefs.edit()
							.putString("zverreCupidi_" + id, cachedDisplay)
							.apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return cachedDisplay;
	}

	public void openDatabase() {
		// Only the caller that takes the count from 0 to 1 opens the file. Later callers share the
		// same handle, and the count is raised even if the open fails.
		if (openCount.incrementAndGet() == 1) {
			try {
				String databasePath = "data/data/bible.darby.francais/databases/bible.db";
				db = SQLiteDatabase.openDatabase(databasePath, null,
						SQLiteDatabase.OPEN_READWRITE);
				// WAL journaling lets readers keep going while a write transaction is open.
				db.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				analytics.logEvent(context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}

	public void releaseDatabase() {
		// Closes only when the last holder releases. For example, two opens and one release leave
		// the handle open.
		if (openCount.decrementAndGet() == 0) {
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean isOpen() {

		if (db != null) {
			return db.isOpen();
		} else {
			return false;
		}
	}

	public boolean tableExists(

			SQLiteDatabase database, String tableName) {
		// The table is present when sqlite_master returns at least one row. The name is placed in
		// the SQL as literal text.
		Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}
}
