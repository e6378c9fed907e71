/*
 * Keeps the quiz content and the user's progress in a local SQLite file: categories, question
 * sets, questions and answers. The schema is built from asset scripts when the file is first
 * created or upgraded. Every data method is static and synchronized on the class, so only one runs
 * at a time. Each one calls DatabaseManager.getInstance().openDatabase() at the start and
 * closeDatabase() in a finally block, so the two calls stay paired even when a query throws.
 * Writes run inside a transaction, and reads map cursor columns by position into model objects.
 * saveData merges downloaded content without discarding the progress columns that the update
 * methods maintain.
 */
package com.brivolia.netquiz.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.brivolia.netquiz.helper.SQLParser;
import com.brivolia.netquiz.model.Answer;
import com.brivolia.netquiz.model.Category;
import com.brivolia.netquiz.model.Question;
import com.brivolia.netquiz.model.QuestionSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The SQLiteOpenHelper callbacks only build the schema. All other access goes through the static
 * methods and the database handed out by DatabaseManager, not through getWritableDatabase on an
 * instance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String cDBName = "data.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. onUpgrade runs only when
	 * this number is higher than the stored one.
	 */
	private static final int cDBVersion = 1;
	/**
	 * Needed because parseSql reads its scripts from this context's assets, which the static
	 * methods cannot reach.
	 */
	private final Context mContext;

	public DatabaseHelper(Context context) {
		super(context, cDBName, null, cDBVersion);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs on first open of a database file that does not yet exist, building the schema from
		// the bundled script.
		parseSql(db, "create_database.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same script runs whatever the old and new version numbers are. It therefore has to
		// suit every stored version that can reach this callback.
		parseSql(db, "upgrade_database.sql");
	}

	/**
	 * Splits an asset script into separate statements with SQLParser and runs them one by one,
	 * because execSQL runs a single statement. An IOException from opening or parsing the asset is
	 * printed and the method returns normally, so the caller goes on as if the script had run. An
	 * SQL error from execSQL is unchecked and propagates to the caller.
	 */
	protected void parseSql(SQLiteDatabase db, String fileName) {
		InputStream is = null;
		try {
			is = mContext.getResources().getAssets().open(fileName);
			String[] statements = SQLParser.parseSqlFile(is);
			for (String statement : statements) {
				db.execSQL(statement);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here whether or not parsing succeeded. The null check covers
			// the case where open() itself threw.
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Upserts a full content download in one transaction. If any statement throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every row written so far.
	 * Lists are written parents first (categories, then sets, then questions, then answers), so
	 * each id a row refers to is already written before that row. On normal completion it always
	 * returns true. A failure surfaces as an exception instead.
	 */
	public static synchronized boolean saveData(List<Category> categories, List<QuestionSet> questionSets,
												List<Question> questions, List<Answer> answers) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		final String sqlUpsertCategories = "INSERT OR REPLACE INTO categories(_id, name, ordinal) VALUES(?, ?, ?);";
		// INSERT OR REPLACE deletes the old row and inserts a new one, which would reset the
		// progress columns. The subselects read those columns from the existing row first and
		// carry them into the new one. For an id not yet stored, each subselect yields NULL.
		final String sqlUpsertQuestionSets = "INSERT OR REPLACE INTO question_sets (_id, name, description, date_from, date_to, photo_id, has_large_photo, show_date, category_id, " +
				"notification_shown, visible, mode, number_of_normal_takes, number_of_improve_takes) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT notification_shown FROM question_sets WHERE _id = ?), (SELECT visible FROM question_sets WHERE _id = ?), " +
				"(SELECT mode FROM question_sets WHERE _id = ?), (SELECT number_of_normal_takes FROM question_sets WHERE _id = ?), " +
				"(SELECT number_of_improve_takes FROM question_sets WHERE _id = ?));";
		// Uses the same carry-over trick as for sets. The question text, photo and owning set come
		// from the download. The eight answer-tracking columns are copied from the existing row
		// with the same _id, or are NULL for a new question.
		final String sqlUpsertQuestions = "INSERT OR REPLACE INTO questions (_id, content, photo_id, question_set_id, answered_last_time, answered_last_time_in_random, " +
				"answered_first_time, answered_correctly_last_time, answered_correctly_last_time_in_random, answered_correctly_first_time, times_correctly_answered, times_incorrectly_answered) " +
				"VALUES(?, ?, ?, ?, (SELECT answered_last_time FROM questions WHERE _id = ?), (SELECT answered_last_time_in_random FROM questions WHERE _id = ?), " +
				"(SELECT answered_first_time FROM questions WHERE _id = ?), (SELECT answered_correctly_last_time FROM questions WHERE _id = ?), " +
				"(SELECT answered_correctly_last_time_in_random FROM questions WHERE _id = ?), (SELECT answered_correctly_first_time FROM questions WHERE _id = ?), " +
				"(SELECT times_correctly_answered FROM questions WHERE _id = ?), (SELECT times_incorrectly_answered FROM questions WHERE _id = ?));";
		final String sqlUpsertAnswers = "INSERT OR REPLACE INTO answers(_id, content, correct, question_id) VALUES(?, ?, ?, ?);";

		// Each statement is compiled once and rebound for every row. clearBindings before each row
		// keeps one row's values from leaking into the next.
		SQLiteStatement statementUpsertCategories = db.compileStatement(sqlUpsertCategories);
		SQLiteStatement statementUpsertQuestionSets = db.compileStatement(sqlUpsertQuestionSets);
		SQLiteStatement statementUpsertQuestions = db.compileStatement(sqlUpsertQuestions);
		SQLiteStatement statementUpsertAnswers = db.compileStatement(sqlUpsertAnswers);

		db.beginTransaction();
		try {
			for (int i = 0, size = categories.size(); i < size; i++) {
				Category category = categories.get(i);
				statementUpsertCategories.clearBindings();
				statementUpsertCategories.bindLong(1, category.id);
				statementUpsertCategories.bindString(2, category.name);
				statementUpsertCategories.bindLong(3, category.ordinal);
				statementUpsertCategories.execute();
			}
			for (int i = 0, size = questionSets.size(); i < size; i++) {
				QuestionSet questionSet = questionSets.get(i);
				statementUpsertQuestionSets.clearBindings();
				statementUpsertQuestionSets.bindLong(1, questionSet.id);
				statementUpsertQuestionSets.bindString(2, questionSet.name);
				// bindString rejects a null value, so an absent description is stored as SQL NULL.
				// Name and photoId get no such check and must be non-null.
				if (questionSet.description != null) {
					statementUpsertQuestionSets.bindString(3, questionSet.description);
				} else {
					statementUpsertQuestionSets.bindNull(3);
				}
				// Dates are stored as epoch milliseconds. The read methods rebuild them with new
				// Date(long), and updateQuestionSetsVisible compares against the same unit.
				statementUpsertQuestionSets.bindLong(4, questionSet.dateFrom.getTime());
				statementUpsertQuestionSets.bindLong(5, questionSet.dateTo.getTime());
				statementUpsertQuestionSets.bindString(6, questionSet.photoId);
				statementUpsertQuestionSets.bindLong(7, questionSet.hasLargePhoto);
				statementUpsertQuestionSets.bindLong(8, questionSet.showDate);
				statementUpsertQuestionSets.bindLong(9, questionSet.categoryId);
				// Parameters 10 to 14 feed the five subselects, so each gets the set's own id. For
				// id 7, every subselect reads notification_shown, visible, mode and the two take
				// counters from row 7.
				statementUpsertQuestionSets.bindLong(10, questionSet.id);
				statementUpsertQuestionSets.bindLong(11, questionSet.id);
				statementUpsertQuestionSets.bindLong(12, questionSet.id);
				statementUpsertQuestionSets.bindLong(13, questionSet.id);
				statementUpsertQuestionSets.bindLong(14, questionSet.id);
				statementUpsertQuestionSets.execute();
			}
			for (int i = 0, size = questions.size(); i < size; i++) {
				Question question = questions.get(i);
				statementUpsertQuestions.clearBindings();
				statementUpsertQuestions.bindLong(1, question.id);
				statementUpsertQuestions.bindString(2, question.content);
				statementUpsertQuestions.bindString(3, question.photoId);
				statementUpsertQuestions.bindLong(4, question.questionSetId);
				// Parameters 5 to 12 are the eight subselects that preserve this question's
				// tracking columns. Each must receive the same id as parameter 1.
				statementUpsertQuestions.bindLong(5, question.id);
				statementUpsertQuestions.bindLong(6, question.id);
				statementUpsertQuestions.bindLong(7, question.id);
				statementUpsertQuestions.bindLong(8, question.id);
				statementUpsertQuestions.bindLong(9, question.id);
				statementUpsertQuestions.bindLong(10, question.id);
				statementUpsertQuestions.bindLong(11, question.id);
				statementUpsertQuestions.bindLong(12, question.id);
				statementUpsertQuestions.execute();
			}
			for (int i = 0, size = answers.size(); i < size; i++) {
				Answer answer = answers.get(i);
				statementUpsertAnswers.clearBindings();
				statementUpsertAnswers.bindLong(1, answer.id);
				statementUpsertAnswers.bindString(2, answer.content);
				statementUpsertAnswers.bindLong(3, answer.correct);
				statementUpsertAnswers.bindLong(4, answer.questionId);
				statementUpsertAnswers.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			// Closes the transaction before the statements and the database are released, and runs
			// on both success and failure paths.
			db.endTransaction();
			statementUpsertCategories.close();
			statementUpsertQuestionSets.close();
			statementUpsertQuestions.close();
			statementUpsertAnswers.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Returns all categories sorted by their ordinal, or an empty list when there are none. SQLite
	 * matches table and column names without regard to case, so Categories and Ordinal refer to
	 * the categories table and its ordinal column. Columns are read by position, so the table's
	 * column order must be _id, name, ordinal.
	 */
	public static synchronized ArrayList<Category> getCategories() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		ArrayList<Category> items = new ArrayList<Category>();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT * FROM Categories ORDER BY Ordinal", null);
			if (cursor != null) if (cursor.moveToFirst()) do {
				Category item = new Category();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.ordinal = cursor.getInt(2);
				items.add(item);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return items;
	}

	/**
	 * Lists the visible sets (visible = 1) of one category, newest date_from first, each with
	 * progress totals. qs.* fills indices 0 to 13, and the three aggregates follow at 14 to 16.
	 * The LEFT JOIN keeps sets with no questions, giving a count of 0 and NULL sums. Summing the
	 * flags counts questions: flags 1, 0, 1 across three questions give 2 answered.
	 */
	public static synchronized ArrayList<QuestionSet> getQuestionSets(long categoryId) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		ArrayList<QuestionSet> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			String sql = "SELECT qs.*, COUNT(DISTINCT q._id), SUM(q.answered_last_time), SUM(q.answered_correctly_last_time) FROM question_sets qs " +
					"LEFT JOIN questions q ON (q.question_set_id = qs._id) WHERE qs.category_id = ? AND qs.visible = ? " +
					"GROUP BY qs._id ORDER BY qs.date_from DESC";
			cursor = wdb.rawQuery(sql, new String[]{String.valueOf(categoryId), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) do {
				QuestionSet item = new QuestionSet();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.description = cursor.getString(2);
				item.dateFrom = new Date(cursor.getLong(3));
				item.dateTo = new Date(cursor.getLong(4));
				item.photoId = cursor.getString(5);
				item.hasLargePhoto = cursor.getInt(6);
				item.showDate = cursor.getInt(7);
				item.categoryId = cursor.getLong(8);
				item.notificationShown = cursor.getInt(9);
				item.visible = cursor.getInt(10);
				item.mode = cursor.getInt(11);
				item.numberOfNormalTakes = cursor.getInt(12);
				item.numberOfImproveTakes = cursor.getInt(13);
				item.numberOfQuestions = cursor.getInt(14);
				item.numberOfAnsweredQuestions = cursor.getInt(15);
				item.numberOfCorrectlyAnsweredQuestions = cursor.getInt(16);
				items.add(item);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return items;
	}

	/**
	 * Loads one set by id, with no visibility filter, or returns null when the id is absent. The
	 * finally block still closes the cursor and the database on that path. Joining questions three
	 * times multiplies rows, so the counts use COUNT(DISTINCT). With 4 questions, 3 answered and 2
	 * correct, the join yields 24 rows, but the distinct ids give 4, 3 and 2. When no question
	 * matches a filter, that join contributes NULL, which COUNT skips, giving 0.
	 */
	public static synchronized QuestionSet getQuestionSet(long id) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		QuestionSet item;
		Cursor cursor = null;
		try {
			String sql = "SELECT qs.*, COUNT(DISTINCT q._id), COUNT(DISTINCT qa._id), COUNT(DISTINCT qc._id) FROM question_sets qs " +
					"LEFT JOIN questions q ON (q.question_set_id = qs._id) " +
					"LEFT JOIN questions qa ON (qa.question_set_id = qs._id AND qa.answered_last_time = ?) " +
					"LEFT JOIN questions qc ON (qc.question_set_id = qs._id AND qc.answered_correctly_last_time = ?) " +
					"WHERE qs._id = ? GROUP BY qs._id LIMIT 1";
			// Bind order follows the placeholders: the answered flag, the correct flag, then the
			// set id.
			cursor = wdb.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(id)});
			if (cursor != null && cursor.moveToFirst()) {
				item = new QuestionSet();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.description = cursor.getString(2);
				item.dateFrom = new Date(cursor.getLong(3));
				item.dateTo = new Date(cursor.getLong(4));
				item.photoId = cursor.getString(5);
				item.hasLargePhoto = cursor.getInt(6);
				item.showDate = cursor.getInt(7);
				item.categoryId = cursor.getLong(8);
				item.notificationShown = cursor.getInt(9);
				item.visible = cursor.getInt(10);
				item.mode = cursor.getInt(11);
				item.numberOfNormalTakes = cursor.getInt(12);
				item.numberOfImproveTakes = cursor.getInt(13);
				item.numberOfQuestions = cursor.getInt(14);
				item.numberOfAnsweredQuestions = cursor.getInt(15);
				item.numberOfCorrectlyAnsweredQuestions = cursor.getInt(16);
			} else {
				return null;
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return item;
	}

	/**
	 * Returns the set with the greatest date_to, or null when the table is empty. LIMIT 1 makes
	 * the loop body run once. Only the stored columns 0 to 13 are filled. The three question
	 * counters are not set here.
	 */
	public static synchronized QuestionSet getLastQuestionSet() {
		QuestionSet item = null;
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT * FROM question_sets ORDER BY date_to DESC LIMIT 1", null);
			if (cursor != null) if (cursor.moveToFirst()) {
				item = new QuestionSet();
				do {
					item.id = cursor.getLong(0);
					item.name = cursor.getString(1);
					item.description = cursor.getString(2);
					item.dateFrom = new Date(cursor.getLong(3));
					item.dateTo = new Date(cursor.getLong(4));
					item.photoId = cursor.getString(5);
					item.hasLargePhoto = cursor.getInt(6);
					item.showDate = cursor.getInt(7);
					item.categoryId = cursor.getLong(8);
					item.notificationShown = cursor.getInt(9);
					item.visible = cursor.getInt(10);
					item.mode = cursor.getInt(11);
					item.numberOfNormalTakes = cursor.getInt(12);
					item.numberOfImproveTakes = cursor.getInt(13);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return item;
	}

	/**
	 * Has no WHERE clause, so it writes both flags on every set in the table at once.
	 */
	public static synchronized boolean updateQuestionSetsNotificationShownAndVisible(int notificationShown, int visible) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestionSet = "UPDATE question_sets SET notification_shown = ?, visible = ?;";
		SQLiteStatement statementUpdateQuestionSet = db.compileStatement(sqlUpdateQuestionSet);

		db.beginTransaction();
		try {
			statementUpdateQuestionSet.bindLong(1, notificationShown);
			statementUpdateQuestionSet.bindLong(2, visible);
			statementUpdateQuestionSet.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestionSet.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * The single-row form of the method above. An unknown id updates nothing and still returns
	 * true.
	 */
	public static synchronized boolean updateQuestionSetNotificationShownAndVisible(long id, int notificationShown, int visible) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestionSet = "UPDATE question_sets SET notification_shown = ?, visible = ? WHERE _id = ?;";
		SQLiteStatement statementUpdateQuestionSet = db.compileStatement(sqlUpdateQuestionSet);

		db.beginTransaction();
		try {
			statementUpdateQuestionSet.bindLong(1, notificationShown);
			statementUpdateQuestionSet.bindLong(2, visible);
			statementUpdateQuestionSet.bindLong(3, id);
			statementUpdateQuestionSet.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestionSet.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Sets visible on every set whose date_to is strictly before maxDateTo, in epoch milliseconds.
	 * Passing the current time changes all sets that have already ended, while a set ending at
	 * exactly that millisecond keeps its value.
	 */
	public static synchronized boolean updateQuestionSetsVisible(long maxDateTo, int visible) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestionSet = "UPDATE question_sets SET visible = ? WHERE date_to < ?;";
		SQLiteStatement statementUpdateQuestionSet = db.compileStatement(sqlUpdateQuestionSet);

		db.beginTransaction();
		try {
			statementUpdateQuestionSet.bindLong(1, visible);
			statementUpdateQuestionSet.bindLong(2, maxDateTo);
			statementUpdateQuestionSet.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestionSet.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Changes only the mode column of one set. An unknown id updates nothing and still returns
	 * true.
	 */
	public static synchronized boolean updateQuestionSetMode(long id, int mode) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestionSet = "UPDATE question_sets SET mode = ? WHERE _id = ?;";
		SQLiteStatement statementUpdateQuestionSet = db.compileStatement(sqlUpdateQuestionSet);

		db.beginTransaction();
		try {
			statementUpdateQuestionSet.bindLong(1, mode);
			statementUpdateQuestionSet.bindLong(2, id);
			statementUpdateQuestionSet.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestionSet.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Writes the mode and both take counters of one set in a single statement, so they change
	 * together.
	 */
	public static synchronized boolean updateQuestionSetModeAndNumberOfTakes(long id, int mode, int numberOfNormalTakes, int numberOfImproveTakes) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestionSet = "UPDATE question_sets SET mode = ?, number_of_normal_takes = ?, number_of_improve_takes = ? WHERE _id = ?;";
		SQLiteStatement statementUpdateQuestionSet = db.compileStatement(sqlUpdateQuestionSet);

		db.beginTransaction();
		try {
			statementUpdateQuestionSet.bindLong(1, mode);
			statementUpdateQuestionSet.bindLong(2, numberOfNormalTakes);
			statementUpdateQuestionSet.bindLong(3, numberOfImproveTakes);
			statementUpdateQuestionSet.bindLong(4, id);
			statementUpdateQuestionSet.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestionSet.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Selects a set's questions by mode. 1 returns all of them, 2 those with answered_last_time =
	 * 0, and 3 those with answered_correctly_last_time = 0. Any other mode leaves the cursor null,
	 * so an empty list comes back. Columns 0 to 11 follow the questions table order that saveData
	 * writes.
	 */
	public static synchronized ArrayList<Question> getQuestions(long questionSetId, int mode) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		ArrayList<Question> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			switch (mode) {
				// all questions of the set
				case 1:
					cursor = wdb.rawQuery("SELECT * FROM questions WHERE question_set_id = ?",
							new String[]{String.valueOf(questionSetId)});
					break;
				// questions not answered last time
				case 2:
					cursor = wdb.rawQuery("SELECT * FROM questions WHERE question_set_id = ? AND answered_last_time = ?",
							new String[]{String.valueOf(questionSetId), String.valueOf(0)});
					break;
				// questions not answered correctly last time
				case 3:
					cursor = wdb.rawQuery("SELECT * FROM questions WHERE question_set_id = ? AND answered_correctly_last_time = ?",
							new String[]{String.valueOf(questionSetId), String.valueOf(0)});
					break;
			}
			if (cursor != null) if (cursor.moveToFirst()) do {
				Question item = new Question();
				item.id = cursor.getLong(0);
				item.content = cursor.getString(1);
				item.photoId = cursor.getString(2);
				item.questionSetId = cursor.getLong(3);
				item.answeredLastTime = cursor.getInt(4);
				item.answeredLastTimeInRandom = cursor.getInt(5);
				item.answeredFirstTime = cursor.getInt(6);
				item.answeredCorrectlyLastTime = cursor.getInt(7);
				item.answeredCorrectlyLastTimeInRandom = cursor.getInt(8);
				item.answeredCorrectlyFirstTime = cursor.getInt(9);
				item.timesCorrectlyAnswered = cursor.getInt(10);
				item.timesIncorrectlyAnswered = cursor.getInt(11);
				items.add(item);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return items;
	}

	/**
	 * Draws up to numberOfQuestions rows from all questions, in every set and whether visible or
	 * not, in random order. When fewer exist, all of them are returned. The limit is passed as a
	 * bound string parameter.
	 */
	public static synchronized ArrayList<Question> getRandomQuestions(int numberOfQuestions) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		ArrayList<Question> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT * FROM questions ORDER BY RANDOM() LIMIT ?",
							new String[]{String.valueOf(numberOfQuestions)});
			if (cursor != null) if (cursor.moveToFirst()) do {
				Question item = new Question();
				item.id = cursor.getLong(0);
				item.content = cursor.getString(1);
				item.photoId = cursor.getString(2);
				item.questionSetId = cursor.getLong(3);
				item.answeredLastTime = cursor.getInt(4);
				item.answeredLastTimeInRandom = cursor.getInt(5);
				item.answeredFirstTime = cursor.getInt(6);
				item.answeredCorrectlyLastTime = cursor.getInt(7);
				item.answeredCorrectlyLastTimeInRandom = cursor.getInt(8);
				item.answeredCorrectlyFirstTime = cursor.getInt(9);
				item.timesCorrectlyAnswered = cursor.getInt(10);
				item.timesIncorrectlyAnswered = cursor.getInt(11);
				items.add(item);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return items;
	}

	/**
	 * Overwrites both last-time flags for every question of one set. This is how a set's progress
	 * is reset or marked in bulk.
	 */
	public static synchronized boolean updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(long questionSetId, int answeredLastTime, int answeredCorrectlyLastTime) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestions = "UPDATE questions SET answered_last_time = ?, answered_correctly_last_time = ? WHERE question_set_id = ?;";
		SQLiteStatement statementUpdateQuestions = db.compileStatement(sqlUpdateQuestions);

		db.beginTransaction();
		try {
			statementUpdateQuestions.bindLong(1, answeredLastTime);
			statementUpdateQuestions.bindLong(2, answeredCorrectlyLastTime);
			statementUpdateQuestions.bindLong(3, questionSetId);
			statementUpdateQuestions.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestions.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Replaces all eight tracking columns of one question. Callers must pass the current value of
	 * every column they do not mean to change, because none are preserved.
	 */
	public static synchronized boolean updateQuestion(long id, int answeredLastTime, int answeredLastTimeInRandom, int answeredFirstTime,
													  int answeredCorrectlyLastTime, int answeredCorrectlyLastTimeInRandom, int answeredCorrectlyFirstTime,
													  int timesCorrectlyAnswered, int timesIncorrectlyAnswered) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		final String sqlUpdateQuestion = "UPDATE questions SET answered_last_time = ?, answered_last_time_in_random = ?, answered_first_time = ?, " +
				"answered_correctly_last_time = ?, answered_correctly_last_time_in_random = ?, " +
				"answered_correctly_first_time = ?, times_correctly_answered = ?, times_incorrectly_answered = ? WHERE _id = ?;";
		SQLiteStatement statementUpdateQuestion = db.compileStatement(sqlUpdateQuestion);

		db.beginTransaction();
		try {
			statementUpdateQuestion.bindLong(1, answeredLastTime);
			statementUpdateQuestion.bindLong(2, answeredLastTimeInRandom);
			statementUpdateQuestion.bindLong(3, answeredFirstTime);
			statementUpdateQuestion.bindLong(4, answeredCorrectlyLastTime);
			statementUpdateQuestion.bindLong(5, answeredCorrectlyLastTimeInRandom);
			statementUpdateQuestion.bindLong(6, answeredCorrectlyFirstTime);
			statementUpdateQuestion.bindLong(7, timesCorrectlyAnswered);
			statementUpdateQuestion.bindLong(8, timesIncorrectlyAnswered);
			statementUpdateQuestion.bindLong(9, id);
			statementUpdateQuestion.execute();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			statementUpdateQuestion.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return true;
	}

	/**
	 * Returns the answers of one question in the order SQLite produces, since there is no ORDER
	 * BY. The result is empty when the question has none.
	 */
	public static synchronized ArrayList<Answer> getAnswers(long questionId) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		ArrayList<Answer> items = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT * FROM answers WHERE question_id = ?",
					new String[]{String.valueOf(questionId)});
			if (cursor != null) if (cursor.moveToFirst()) do {
				Answer item = new Answer();
				item.id = cursor.getLong(0);
				item.content = cursor.getString(1);
				item.correct = cursor.getInt(2);
				item.questionId = cursor.getInt(3);
				items.add(item);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return items;
	}

	/**
	 * Adds both per-question counters over all questions, counting repeated attempts, unlike the
	 * unique count below. An aggregate without GROUP BY always returns one row, so -1 appears only
	 * when no row could be read. On an empty table the sum is NULL.
	 */
	public static synchronized int getNumberOfTotalQuestionAnswered() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT SUM(times_correctly_answered + times_incorrectly_answered) FROM questions", null);
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * Counts questions answered in at least one track, normal or random. A question answered in
	 * both tracks counts once.
	 */
	public static synchronized int getNumberOfUniqueQuestionsAnswered() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT COUNT(*) FROM questions WHERE answered_last_time = ? OR answered_last_time_in_random = ?",
					new String[]{String.valueOf(1), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * The inner join drops questions whose set row is missing. Only questions in sets with visible
	 * = 1 are counted.
	 */
	public static synchronized int getNumberOfAvailableQuestions() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(DISTINCT q._id) FROM questions q JOIN question_sets qs ON (q.question_set_id = qs._id) WHERE qs.visible = ?";
			cursor = wdb.rawQuery(sql, new String[]{String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * Total of correct attempts over every question, repeats included.
	 */
	public static synchronized int getNumberOfTotalCorrectAnswers() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT SUM(times_correctly_answered) FROM questions", null);
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * A question counts when its latest answer was correct in the normal track or in the random
	 * track. The answered flag is also required, so a correct flag alone does not count.
	 */
	public static synchronized int getNumberOfUniquelyCorrectAnswers() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT COUNT(*) FROM questions " +
							"WHERE (answered_correctly_last_time = ? AND answered_last_time = ?) " +
							"OR (answered_correctly_last_time_in_random = ? AND answered_last_time_in_random = ?)",
					new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(1), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * Mirrors the previous count with the correct flag at 0 instead of 1. A question that was
	 * right in one track and wrong in the other is counted here and also in
	 * getNumberOfUniquelyCorrectAnswers.
	 */
	public static synchronized int getNumberOfCurrentlyIncorrectAnswers() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT COUNT(*) FROM questions " +
							"WHERE (answered_correctly_last_time = ? AND answered_last_time = ?) " +
							"OR (answered_correctly_last_time_in_random = ? AND answered_last_time_in_random = ?)",
					new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(0), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * Counts questions marked correct on the first attempt that also have at least one correct
	 * answer recorded.
	 */
	public static synchronized int getNumberOfCorrectAnswersAtFirstTakes() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT COUNT(*) FROM questions " +
							"WHERE answered_correctly_first_time = ? AND times_correctly_answered > ?",
					new String[]{String.valueOf(1), String.valueOf(0)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	/**
	 * Counts questions marked wrong on the first attempt that also have at least one incorrect
	 * answer recorded.
	 */
	public static synchronized int getNumberOfIncorrectAnswersAtFirstTakes() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = wdb.rawQuery("SELECT COUNT(*) FROM questions " +
							"WHERE answered_correctly_first_time = ? AND times_incorrectly_answered > ?",
					new String[]{String.valueOf(0), String.valueOf(0)});
			if (cursor != null) if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return -1;
	}

	// broj zavrsenih kvizova (znaci da su oni svi odgovoreni)
	public static synchronized int getNumberOfNonRandomQuizesFinished() {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			// The correlated subqueries give, for each visible set whose mode is 0 or 3, its
			// question count and its answered-last-time count. The bind order is the answered
			// flag, the two modes, then visible.
			String sql = "SELECT (SELECT COUNT(DISTINCT q._id) FROM questions q WHERE q.question_set_id = qs._id), " +
			"(SELECT COUNT(DISTINCT qa._id) FROM questions qa WHERE qa.question_set_id = qs._id AND qa.answered_last_time = ?) FROM question_sets qs WHERE " +
			"(qs.mode = ? OR qs.mode = ?) AND qs.visible = ? GROUP BY qs._id";
			cursor = wdb.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(0),
					String.valueOf(3), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				do {
					int numberOfQuestions = cursor.getInt(0);
					int numberOfAnsweredQuestions = cursor.getInt(1);
					// broj zavrsenih kvizova (znaci da su oni svi odgovoreni)
					if (numberOfQuestions > 0 && numberOfQuestions == numberOfAnsweredQuestions) {
						count++;
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return count;
	}

	// broj zavrsenih kvizova sa odredjenim uspehom u procentima
	public static synchronized int getNumberOfNonRandomQuizesWithScore(float minScore) {
		SQLiteDatabase wdb = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			// Adds a third subquery counting questions with answered_correctly_last_time = 1. Its
			// bind comes second, before the two modes and visible.
			String sql = "SELECT (SELECT COUNT(DISTINCT q._id) FROM questions q WHERE q.question_set_id = qs._id), " +
					"(SELECT COUNT(DISTINCT qa._id) FROM questions qa WHERE qa.question_set_id = qs._id AND qa.answered_last_time = ?), " +
					"(SELECT COUNT(DISTINCT qc._id) FROM questions qc WHERE qc.question_set_id = qs._id AND qc.answered_correctly_last_time = ?) " +
					"FROM question_sets qs WHERE " +
					"(qs.mode = ? OR qs.mode = ?) AND qs.visible = ? GROUP BY qs._id";
			cursor = wdb.rawQuery(sql, new String[]{String.valueOf(1), String.valueOf(1), String.valueOf(0),
					String.valueOf(3), String.valueOf(1)});
			if (cursor != null) if (cursor.moveToFirst()) {
				do {
					int numberOfQuestions = cursor.getInt(0);
					int numberOfAnsweredQuestions = cursor.getInt(1);
					int numberOfCorrectlyAnsweredQuestions = cursor.getInt(2);
					// Only finished sets are scored. The numberOfQuestions > 0 test also means the
					// division below never divides by zero.
					if (numberOfQuestions > 0 && numberOfQuestions == numberOfAnsweredQuestions) {
						// Gives the percentage of correct answers. For example, 8 correct out of
						// 10 answered gives 80.0, which counts for a minScore of 75 but not for
						// 85.
						float score = numberOfCorrectlyAnsweredQuestions * 100f / numberOfAnsweredQuestions;
						if (score >= minScore) {
							count++;
						}
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}

		return count;
	}

}
