/*
 * Opens the app's SQLite database "recipebase" and holds every read and write for its seven
 * tables: recipes, shopping-list ingredients, stored URL responses, kitchen timers, stories,
 * search history and a crosstext list. Each method gets a connection from the helper, runs one
 * statement, copies any cursor rows into Contact objects that fill only that table's field group,
 * then closes the cursor and, in almost all methods, the connection. Every table is created with
 * IF NOT EXISTS, and onUpgrade only reruns onCreate. A version bump therefore adds missing tables
 * but never changes columns in tables that already exist.
 */
package com.melvonex.ricerecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 5;

	// Database Name
	private static final String DATABASE_NAME = "recipebase";
	
	// Contacts table name
	private static final String TABLE_CONTACTS = "recipe";

	// Contacts Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_IMG = "imageurl";
	private static final String KEY_DUR = "duration";
	private static final String KEY_ING = "ingrediants";
	private static final String KEY_DIR = "directions";
	private static final String KEY_SER = "servings";
	private static final String KEY_CAL = "calory";
	private static final String KEY_NUT = "nutfacts";
	
	/**
	 * The shopping-list table: one row per ingredient, grouped by the recipe id and name in each
	 * row.
	 */
	private static final String TABLE_CONTACTS2 = "shoppinglist";
	private static final String KEY_SID2 = "sid";
	private static final String KEY_ID2 = "id";
	private static final String KEY_NAME2 = "name";
	private static final String KEY_ING2 = "ingrediant";
	
	/**
	 * Stores response text by URL; nothing in the schema stops the same URL from being stored
	 * twice.
	 */
	private static final String TABLE_CONTACTS3 = "offlinestore";
	
	private static final String KEY_URL3 = "url";
	private static final String KEY_RESPONSE3 = "response";
	
	/**
	 * The kitchen-timer table; its id is what addkitchentimer returns and deletetimer takes.
	 */
	private static final String TABLE_CONTACTS4 = "kitchentimer";
	
	private static final String KEY_ID4 = "id";
	private static final String KEY_SETTIME4 = "settime";
	private static final String KEY_RINGTIME4 = "ringtime";
	private static final String KEY_NOTE4 = "note";
	
	private static final String TABLE_CONTACTS5 = "kitchenstories";
	
	private static final String KEY_ID5 = "id";
	private static final String KEY_STORYURL5 = "storyurl";
	private static final String KEY_STORYIMGURL5 = "storyimgurl";
	private static final String KEY_AUTHER5= "auther";
	private static final String KEY_AUTHERIMG5 = "autherimg";
	private static final String KEY_STORYTITLE5 = "storytitle";
	private static final String KEY_STORYDESC5 = "storydesc";

	/**
	 * The search-history table; searchtext is UNIQUE, so each text is kept only once.
	 */
	private static final String TABLE_CONTACTS6 = "searches";
	private static final String KEY_ID6 = "id";
	private static final String KEY_SEARCHES6 = "searchtext";
	
	/**
	 * A single-column text list; its id is assigned by SQLite because it is the INTEGER PRIMARY
	 * KEY.
	 */
	private static final String TABLE_CONTACTS7 = "crosstext";
	private static final String KEY_ID7 = "id";
	private static final String KEY_NAME7 = "name";
	

	
	public DatabaseHandler(Context context) {
		// Passes a null cursor factory, so SQLite's default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key, so rows are ordered only by SQLite's implicit rowid, which
		// getAllContacts sorts on.
		String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "("
				+ KEY_ID + " INTEGER,"
				+ KEY_NAME + " TEXT,"
				+ KEY_IMG + " TEXT,"
				+ KEY_DUR + " TEXT,"
				+ KEY_ING + " TEXT,"
				+ KEY_DIR + " TEXT,"
				+ KEY_SER + " TEXT,"
				+ KEY_CAL + " TEXT,"
				+ KEY_NUT + " TEXT"
				+ ")";

		db.execSQL(CREATE_CONTACTS_TABLE);
		
		
		
		// Because sid is an INTEGER PRIMARY KEY, it aliases rowid, and SQLite assigns it when
		// addIng leaves it out.
		String CREATE_CONTACTS_TABLE2 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS2 + "("
				+ KEY_SID2 + " INTEGER PRIMARY KEY," 
				+ KEY_ID2 + " TEXT,"
				+ KEY_NAME2 + " TEXT,"
				+ KEY_ING2 + " TEXT"
				+ " )";
					
		db.execSQL(CREATE_CONTACTS_TABLE2);
		
		
		String CREATE_CONTACTS_TABLE3 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS3 + "("
				+ KEY_URL3 + " TEXT,"
				+ KEY_RESPONSE3 + " TEXT"
				+ ")";

		db.execSQL(CREATE_CONTACTS_TABLE3);
		
		// AUTOINCREMENT stops ids from being reused after a delete. This is what lets
		// addkitchentimer treat MAX(id) as the row it just inserted.
		String CREATE_CONTACTS_TABLE4 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS4 + "("
				+ KEY_ID4 + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"   
				+ KEY_SETTIME4 + " VARCHAR,"
				+ KEY_RINGTIME4 + " VARCHAR,"
				+ KEY_NOTE4 + " VARCHAR"
				+ ")";

		db.execSQL(CREATE_CONTACTS_TABLE4);
		
		String CREATE_CONTACTS_TABLE5 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS5 + "("
				+ KEY_ID5 + " INTEGER PRIMARY KEY,"
				+ KEY_STORYURL5 + " TEXT,"
				+ KEY_STORYIMGURL5 + " TEXT,"
				+ KEY_AUTHER5 + " TEXT,"
				+ KEY_AUTHERIMG5 + " TEXT,"
				+ KEY_STORYTITLE5 + " TEXT,"
				+ KEY_STORYDESC5 + " TEXT" + " )";
					
		db.execSQL(CREATE_CONTACTS_TABLE5);
		
		// If the text is already present, the UNIQUE constraint makes the insert in addsearches
		// fail. The old row and its id stay as they were, so a repeated search keeps its original
		// place in getallsearches.
		String CREATE_CONTACTS_TABLE6 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS6 + "("
				+ KEY_ID6 + " INTEGER PRIMARY KEY,"
				+ KEY_SEARCHES6 + " TEXT UNIQUE"
				+ ")";

		db.execSQL(CREATE_CONTACTS_TABLE6);
		
		String CREATE_CONTACTS_TABLE7 = "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS7 + "("
		+ KEY_ID7 + " INTEGER PRIMARY KEY,"
		+ KEY_NAME7 + " TEXT"
		+ ")";
		
		db.execSQL(CREATE_CONTACTS_TABLE7);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Create any missing tables
		onCreate(db);
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new contact
	void addContact(Contact contact) {
		// Inserts one recipe row, taking the id from the Contact. Nothing checks for an existing
		// row first, so calling this twice stores duplicates; getrecipeCount can be used to check
		// beforehand.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, contact.getID()); // Contact id
		values.put(KEY_NAME, contact.getName()); // Contact Name
		values.put(KEY_IMG, contact.getImageurl()); // Contact imageurl
		values.put(KEY_DUR, contact.getDuration()); // Contact duration
		values.put(KEY_ING, contact.getIngrediants()); // Contact ingrediants
		values.put(KEY_DIR, contact.getDirections()); // Contact directions
		values.put(KEY_SER, contact.getServings()); // Contact servings
		values.put(KEY_CAL, contact.getCalory()); // Contact calory
		values.put(KEY_NUT, contact.getNutfacts()); // Contact nutfacts

		// Inserting Row
		db.insert(TABLE_CONTACTS, null, values);
		db.close(); // Closing database connection
	}

	// Getting single contact
	Contact getContact(int id) {
		// Needs a row with this id to exist. Otherwise the cursor is empty and cursor.getString(0)
		// throws.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
				KEY_NAME, KEY_IMG, KEY_DUR, KEY_ING, KEY_DIR, KEY_SER, KEY_CAL, KEY_NUT }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// Reads columns by position in the projection order: 0 id through 8 nutfacts. The id text
		// is parsed back to an int. If several rows share the id, the first returned is used.
		Contact contact = new Contact(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7),cursor.getString(8));
		// return contact
		cursor.close();
		db.close();
		return contact;
	}

	// Getting All Contacts
	public List<Contact> getAllContacts() {
		// Returns every recipe, newest first, because rows are sorted by rowid descending. An
		// empty table gives an empty list.
		List<Contact> contactList = new ArrayList<Contact>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_CONTACTS+" ORDER BY rowid DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				// SELECT * returns columns in table-definition order, so index 0 is id and index 8
				// is nutfacts.
				contact.setID(Integer.parseInt(cursor.getString(0)));
				contact.setName(cursor.getString(1));
				contact.setImageurl(cursor.getString(2));
				contact.setDuration(cursor.getString(3));
				contact.setIngrediants(cursor.getString(4));
				contact.setDirections(cursor.getString(5));
				contact.setServings(cursor.getString(6));
				contact.setCalory(cursor.getString(7));
				contact.setNutfacts(cursor.getString(8));
				// Adding contact to list
				contactList.add(contact);
			} while (cursor.moveToNext());
		}

		// return contact list
		cursor.close();
		db.close();
		return contactList;
	}

	// Updating single contact
	public int updateContact(Contact contact) {
		// Rewrites every column except id in all rows whose id matches. It returns the number of
		// rows changed, which is 0 when no row matches and more than 1 when duplicates exist.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		
			values.put(KEY_NAME, contact.getName()); // Contact Name
			values.put(KEY_IMG, contact.getImageurl()); // Contact imageurl
			values.put(KEY_DUR, contact.getDuration()); // Contact duration
			values.put(KEY_ING, contact.getIngrediants()); // Contact ingrediants
			values.put(KEY_DIR, contact.getDirections()); // Contact directions
			values.put(KEY_SER, contact.getServings()); // Contact servings
			values.put(KEY_CAL, contact.getCalory()); // Contact calory
			values.put(KEY_NUT, contact.getNutfacts()); // Contact nutfacts
		

		// updating row
		int rtn = db.update(TABLE_CONTACTS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(contact.getID()) });
		db.close();
		return rtn;
	}

	// Deleting single contact
	public void deleteContact(Contact contact) {
		// Removes every recipe row with the Contact's id, so duplicates go too.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
				new String[] { String.valueOf(contact.getID()) });
		db.close();
	}

	// Getting contacts Count
	public int getContactsCount() {
		// Counts by fetching all rows and reading the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		// return count
		int rtn = cursor.getCount(); 
		cursor.close();
		db.close();
		return rtn;
	}
	
	
	// Adding new id,name,ing
		void addIng(Contact contact) {
			// Leaves sid out so SQLite assigns the next key; the new row therefore sorts last by
			// sid.
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_ID2, contact.getID2()); // Recipe id
			values.put(KEY_NAME2, contact.getName2()); // Recipe name
			values.put(KEY_ING2, contact.getIng2()); // Ingrediant

			// Inserting Row
			db.insert(TABLE_CONTACTS2, null, values);
			db.close(); // Closing database connection
		}
	
		
		// Getting all recipes in the shopping list
				public List<Contact> getAllrecipes() {
					// Returns one entry per distinct recipe id and name pair in the shopping list.
					// Only _id2 and _name2 are filled, and the ingredient stays null.
					List<Contact> contactList = new ArrayList<Contact>();
					// Select All Query
					String selectQuery = "SELECT DISTINCT "+KEY_ID2+","+KEY_NAME2+" FROM " + TABLE_CONTACTS2+" ORDER BY "+KEY_SID2+" DESC";

					SQLiteDatabase db = this.getWritableDatabase();
					Cursor cursor = db.rawQuery(selectQuery, null);

					// looping through all rows and adding to list
					if (cursor.moveToFirst()) {
						do {
							Contact contact = new Contact();
							contact.setID2(cursor.getString(0));
							contact.setName2(cursor.getString(1));
							
							
							// Adding contact to list
							contactList.add(contact);
						} while (cursor.moveToNext());
					}
					// return contact list
					cursor.close();
					db.close();
					return contactList;
				}

				// Getting All ings of selected id
				public List<Contact> getAllIngs(String id) {
					// Returns the key and ingredient of every shopping-list row for one recipe id;
					// the recipe name is not read.
					List<Contact> contactList = new ArrayList<Contact>();
					// Select All Query
					String selectQuery = "SELECT "+KEY_SID2+","+KEY_ING2+" FROM " + TABLE_CONTACTS2+" WHERE "+KEY_ID2+" = ?";

					SQLiteDatabase db = this.getWritableDatabase();
					Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

					// looping through all rows and adding to list
					if (cursor.moveToFirst()) {
						do {
							Contact contact = new Contact();
							// sid comes back as text and is parsed to an int. This works because
							// it is the integer row key.
							contact.setSID2(Integer.parseInt(cursor.getString(0)));
							contact.setIng2(cursor.getString(1));	
							
							// Adding contact to list
							contactList.add(contact);
						} while (cursor.moveToNext());
					}

					// return contact list
					cursor.close();
					db.close();
					return contactList;
				}

				// Getting single ingrediant
				String getIng(int sid) {
					// Needs a row with this sid to exist; an empty cursor makes
					// cursor.getString(0) throw.
					SQLiteDatabase db = this.getReadableDatabase();

					Cursor cursor = db.query(TABLE_CONTACTS2, new String[] { KEY_ING2 }, KEY_SID2 + "=?",
							new String[] { String.valueOf(sid) }, null, null, null, null);
					if (cursor != null)
						cursor.moveToFirst();

					String rtn = cursor.getString(0);
					// return ingrediant
					cursor.close();
					db.close();
					return rtn;
				}

				
				// Deleting all ingrediants of a recipe
				public void deleteIngs(String id) {
					// Removes the recipe's whole ingredient list, every row whose id matches.
					SQLiteDatabase db = this.getWritableDatabase();
					db.delete(TABLE_CONTACTS2, KEY_ID2 + " = ?",
							new String[] { id});
					db.close();
				}
				
				// Deleting ingrediant
						public void deleteIng(String ing) {
							// Matches on ingredient text alone, so an equal ingredient is removed
							// from every recipe in the list.
							SQLiteDatabase db = this.getWritableDatabase();
							db.delete(TABLE_CONTACTS2, KEY_ING2 + " = ?",
									new String[] { ing});
							db.close();
						}
				
				// Deleting ingrediant of a recipe
						public void deleteIng(String id,String ing) {
							// Removes matching ingredient rows only within the given recipe. For
							// example, ("12", "salt") leaves "salt" under other recipe ids.
							SQLiteDatabase db = this.getWritableDatabase();
							db.delete(TABLE_CONTACTS2, KEY_ID2 + " = ? AND "+KEY_ING2+" = ?",
									new String[] { id,ing});
							db.close();
						}
						
						// Getting ingrediant Count
						public int getIngCount(String id,String ing) {
							// Returns how many rows pair this recipe id with this exact ingredient
							// text; 0 means the pair is not stored.
							SQLiteDatabase db = this.getReadableDatabase();
							String countQuery = "SELECT  * FROM " + TABLE_CONTACTS2+" WHERE "+KEY_ID2+" = ? AND "+KEY_ING2+" = ?" ;
							Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id), ing});
							int count = cursor.getCount();
							cursor.close();

							// return count
							db.close();
							return count;
						}
						
						// Getting recipe Count
						public int getrecipeCount(String id) {
							// Returns how many recipe rows have this id. Since addContact allows
							// duplicates, the count can exceed 1.
							SQLiteDatabase db = this.getReadableDatabase();
							String countQuery = "SELECT  * FROM " + TABLE_CONTACTS+" WHERE "+KEY_ID+" = ?" ;
							Cursor cursor = db.rawQuery(countQuery, new String[]{id});
							int count = cursor.getCount();
							cursor.close();

							// return count
							db.close();
							return count;
						}
						
						
						
// Adding new response,url
		void addoffline(Contact contact) {
			// Always inserts a new row and never replaces one. To keep a single response per URL,
			// call deleteResponse first, because getResponse reads only the first match.
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_URL3, contact.getURL3()); // Url
			values.put(KEY_RESPONSE3, contact.getRESPONSE3()); // Response
			
			// Inserting Row
			db.insert(TABLE_CONTACTS3, null, values);
			db.close(); // Closing database connection
		}
						
						// Getting stored response of url
						String getResponse(String id) {
							// Needs a stored row for the URL; with none, cursor.getString(0)
							// throws. Duplicate URLs return the first row the query yields.
							SQLiteDatabase db = this.getReadableDatabase();

							Cursor cursor = db.query(TABLE_CONTACTS3, new String[] { KEY_RESPONSE3 }, KEY_URL3 + "=?",
									new String[] { id }, null, null, null, null);
							if (cursor != null)
								cursor.moveToFirst();

							String rtn = cursor.getString(0);
							// return response
							cursor.close();
							db.close();
							return rtn;
						}
						
						// Deleting stored response
						public void deleteResponse(String url) {
							// Removes every stored response for this URL.
							SQLiteDatabase db = this.getWritableDatabase();
							db.delete(TABLE_CONTACTS3, KEY_URL3 + " = ?",
									new String[] { url});
							db.close();
						}
						
						// Getting response Count
						public int getResponseCount(String url) {
							// Returns how many responses are stored for this URL; 0 means nothing
							// is stored.
							SQLiteDatabase db = this.getReadableDatabase();
							String countQuery = "SELECT  * FROM " + TABLE_CONTACTS3+" WHERE "+KEY_URL3+" = ?" ;
							Cursor cursor = db.rawQuery(countQuery, new String[]{url});
							int count = cursor.getCount();
							cursor.close();

							// return count
							db.close();
							return count;
						}	
						
// Adding new settime,ringtime,note and returning the new id
		String addkitchentimer(String settime,String ringtime,String note) {
				// Inserts a timer and returns its id as text, read on the same connection before
				// it is closed.
				SQLiteDatabase db = this.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(KEY_SETTIME4, settime); // Set time
				values.put(KEY_RINGTIME4, ringtime); // Ring time
				values.put(KEY_NOTE4, note); // Note

				// Inserting Row
				db.insert(TABLE_CONTACTS4, null, values);
				// AUTOINCREMENT makes the new id the largest. For example, with ids 1 and 2 stored
				// and 2 later deleted, the next insert gets 3 and MAX(id) returns "3". If the
				// insert fails, the previous maximum is returned instead, or null when the table
				// is empty.
				Cursor c = db.query(TABLE_CONTACTS4, new String[] { "MAX(id)" }, null, null, null, null, null);
				c.moveToFirst();
				String max_id = c.getString(0);
				c.close();
				db.close(); // Closing database connection
				return max_id;
		}
				
// Deleting single timer
		public void deletetimer(String id) {
				// Deletes the timer whose id equals the given text; the INTEGER column's affinity
				// lets the text "3" match 3.
				SQLiteDatabase db = this.getWritableDatabase();
				db.delete(TABLE_CONTACTS4, KEY_ID4 + " = ?",
						new String[] { id});
				db.close();
		}
// Getting All timers
		public List<Contact> selecttimers() {
			// Lists timers newest first, by id descending, filling only the timer fields of each
			// Contact.
			List<Contact> contactList = new ArrayList<Contact>();
			// Select All Query
			String selectQuery = "SELECT "+KEY_ID4+","+KEY_SETTIME4+","+KEY_RINGTIME4+","+KEY_NOTE4+" FROM " + TABLE_CONTACTS4+" ORDER BY "+KEY_ID4+" DESC";

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
					do {
							Contact contact = new Contact();
							contact.setID4(Integer.parseInt(cursor.getString(0)));
							contact.setSETTIME4(cursor.getString(1));
							contact.setRINGTIME4(cursor.getString(2));	
							contact.setNOTE4(cursor.getString(3));
							
							// Adding contact to list
							contactList.add(contact);
						} while (cursor.moveToNext());
					}

					// return contact list
					cursor.close();
					db.close();
					return contactList;
				}
				
				
				
			

		// Adding new content
				void addstories(Contact contact) {
						// Leaves id out so SQLite assigns it. The same story URL can be stored
						// more than once.
						SQLiteDatabase db = this.getWritableDatabase();

						ContentValues values = new ContentValues();
						values.put(KEY_STORYURL5, contact.getStoryurl());
						values.put(KEY_STORYIMGURL5, contact.getStoryimgurl());
						values.put(KEY_AUTHER5, contact.getAuther());
						values.put(KEY_AUTHERIMG5, contact.getAutherimg());
						values.put(KEY_STORYTITLE5, contact.getStorytitle());
						values.put(KEY_STORYDESC5, contact.getStorydesc());

						// Inserting Row
						db.insert(TABLE_CONTACTS5, null, values);
						db.close(); // Closing database connection
			}
						
		
// Getting All Stories
			public List<Contact> getstories() {
				// DISTINCT over all six content columns merges rows that are identical, so a story
				// saved twice is listed once. Only the story fields of each Contact are filled.
				List<Contact> contactList = new ArrayList<Contact>();
				// Select All Query
				String selectQuery = "SELECT DISTINCT "+KEY_STORYURL5+","+KEY_STORYIMGURL5+","+KEY_AUTHER5+","+KEY_AUTHERIMG5+","+KEY_STORYTITLE5+","+KEY_STORYDESC5+" FROM " + TABLE_CONTACTS5+" ORDER BY "+KEY_ID5+" DESC";

				SQLiteDatabase db = this.getWritableDatabase();
				Cursor cursor = db.rawQuery(selectQuery, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
						do {
								Contact contact = new Contact();
								contact.setStoryurl(cursor.getString(0));
								contact.setStoryimgurl(cursor.getString(1));
								contact.setAuther(cursor.getString(2));	
								contact.setAutherimg(cursor.getString(3));
								contact.setStorytitle(cursor.getString(4));
								contact.setStorydesc(cursor.getString(5));
								// Adding contact to list
								contactList.add(contact);
							} while (cursor.moveToNext());
						}
						// return contact list
						cursor.close();
						db.close();
						return contactList;
				}

// Getting bookmark Count
			public int getbookmarkCount(String id) {
					SQLiteDatabase db = this.getReadableDatabase();
					String countQuery = "SELECT  * FROM " + TABLE_CONTACTS5+" WHERE "+KEY_STORYURL5+" = ?" ;
					Cursor cursor = db.rawQuery(countQuery, new String[]{id});
					int count = cursor.getCount();
					cursor.close();

					// return count
					db.close();
					return count;
			}					
							
// Deleting single bookmark
			public void deletebookmark(Contact contact) {
					// Removes every stored row with this story URL, so all duplicates go in one
					// call.
					SQLiteDatabase db = this.getWritableDatabase();
					db.delete(TABLE_CONTACTS5, KEY_STORYURL5 + " = ?",
									new String[] { String.valueOf(contact.getStoryurl()) });
				db.close();
			}
// Adding new search text
void addsearches(String search) {
		// The UNIQUE constraint makes a repeated search text fail to insert. SQLiteDatabase.insert
		// reports this by returning -1 instead of throwing, so callers see no error.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_SEARCHES6, search); // Search text
		// Inserting Row
		db.insert(TABLE_CONTACTS6, null, values);
		db.close(); // Closing database connection
}
		
// Getting All searches
public List<Contact> getallsearches() {
	// Returns search texts newest first, by id descending, filling only _search6.
	List<Contact> contactList = new ArrayList<Contact>();
	// Select All Query
	String selectQuery = "SELECT "+KEY_SEARCHES6+" FROM " + TABLE_CONTACTS6+" ORDER BY "+KEY_ID6+" DESC";
	
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor cursor = db.rawQuery(selectQuery, null);
	
	// looping through all rows and adding to list
	if (cursor.moveToFirst()) {
			do {
					Contact contact = new Contact();
					contact.setSearches(cursor.getString(0));
					
					// Adding contact to list
					contactList.add(contact);
			} while (cursor.moveToNext());
	}

	// return contact list
	cursor.close();
	db.close();
	return contactList;
}
	
	/**
	 * Inserts the text with no uniqueness check; getlistduplicatecheck2 can test for an equal
	 * entry beforehand.
	 */
	void addlist2(String list){
				SQLiteDatabase db = this.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(KEY_NAME7, list);

				// Inserting Row
				db.insert(TABLE_CONTACTS7, null, values);
				db.close(); // Closing database connection
		}

		/**
		 * Removes every crosstext row whose text equals str.
		 */
		public void deletelist2(String str){
				SQLiteDatabase db = this.getWritableDatabase();
				db.delete(TABLE_CONTACTS7, KEY_NAME7 + " = ?",
				new String[] { str });
				db.close();	
		}

		/**
		 * Rewrites every row whose text equals old and returns how many changed. For example, two
		 * "rice" rows updated to "brown rice" return 2, and no match returns 0.
		 */
		public int updatetext2(String old,String update) {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_NAME7, update); // New text
			// updating row
			int count = db.update(TABLE_CONTACTS7, values, KEY_NAME7+" = ?", new String[] { old });

			db.close();

			return count;

		}
		
		/**
		 * Returns the number of crosstext rows equal to the text; anything above 0 means the text
		 * is already stored.
		 */
		public int getlistduplicatecheck2(String text){
			SQLiteDatabase db = this.getReadableDatabase();
			String countQuery = "SELECT  * FROM " + TABLE_CONTACTS7+" WHERE "+KEY_NAME7+" = ?" ;
			Cursor cursor = db.rawQuery(countQuery, new String[]{text});
			int count = cursor.getCount();
			cursor.close();

			// return count
			return count;
		}
		
}
