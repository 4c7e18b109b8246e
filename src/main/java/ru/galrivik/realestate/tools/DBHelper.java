/*
 * Keeps a per-object record in a local SQLite table, one row per object id holding a favorite flag
 * and a comment text. The getState methods classify a row as missing, present-and-off or
 * present-and-on. The setters use that result to choose between inserting a new row and updating
 * the existing one. Each method opens the database, runs its query or write and closes it before
 * returning, and the bulk readers return every favorited id or every non-empty comment keyed by
 * id.
 */
package ru.galrivik.realestate.tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number triggers onUpgrade, which discards all stored favorites and comments.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Return codes shared by getStateFavorite and getStateComment; NOT_EXISTS means no row carries
     * that id.
     */
    public final static int EXISTS_AND_OFF = 0;
    public final static int EXISTS_AND_ON  = 1;
    public final static int NOT_EXISTS     = -1;

    private static final String DATABASE_NAME = "kn_storage";
    private static final String TABLE_NAME = "objects";
    private static final String KEY_ID = "id";
    private static final String KEY_FAVORITE = "favorite";
    private static final String KEY_COMMENT = "comment";

    public DBHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no uniqueness constraint, so the setters avoid duplicate rows only by checking
        // for an existing row first. New rows get favorite 0 and an empty comment unless the
        // insert supplies them.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ID + " INTEGER, "
                + KEY_FAVORITE + " INTEGER DEFAULT 0, "
                + KEY_COMMENT + " TEXT DEFAULT '');";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is migrated on upgrade: the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public int getStateFavorite(int id){
        int FAVORITE = NOT_EXISTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {KEY_FAVORITE},
                KEY_ID + "=?", new String[] {String.valueOf(id)},null, null, null, null);
        // With no matching row the result stays NOT_EXISTS; if several rows share the id, only the
        // first is read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only a stored 1 counts as on; any other value, including the default 0, counts as
            // off.
            if (cursor.getInt(0) == 1) {
                FAVORITE = EXISTS_AND_ON;
            } else {
                FAVORITE = EXISTS_AND_OFF;
            }
        }
        cursor.close();
        db.close();
        return FAVORITE;
    }

    /**
     * Toggles the flag: a missing row is inserted with 1, a row holding 1 is updated to 0, and a
     * row holding 0 is updated to 1.
     */
    public void setFavorite(int id){
        // The state is read before the writable handle is opened, because getStateFavorite closes
        // the database when it finishes.
        int FAVORITE = getStateFavorite(id);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        if (FAVORITE == NOT_EXISTS){
            values.put(KEY_ID, id);
            values.put(KEY_FAVORITE, 1);
            // The inserted row's comment takes the column default, an empty string.
            db.insert(TABLE_NAME, null, values);
        } else {
            if (FAVORITE == EXISTS_AND_ON) {
                values.put(KEY_FAVORITE, 0);
            } else {
                values.put(KEY_FAVORITE, 1);
            }
            db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[] {String.valueOf(id)});
        }
        db.close();
    }

    /**
     * Returns ids in cursor order, or an empty list when nothing is favorited.
     */
    public ArrayList<Integer> getFavorite(){
        ArrayList<Integer> favorites = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {KEY_ID},
                KEY_FAVORITE +" = 1 ", null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                favorites.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return favorites;
    }

    public int getStateComment(int id){
        int COMMENT = NOT_EXISTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {KEY_COMMENT},
                KEY_ID + "=?", new String[] {String.valueOf(id)},null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // An empty string, the column default, counts as off; any text counts as on.
            if (cursor.getString(0).length() > 0) {
                COMMENT =  EXISTS_AND_ON;
            }else{
                COMMENT = EXISTS_AND_OFF;
            }
        }
        cursor.close();
        db.close();
        return COMMENT;
    }

    /**
     * Overwrites the comment; passing an empty string makes getStateComment report off while the
     * row and its favorite flag remain.
     */
    public void setComment(int id, String text){
        int COMMENT = getStateComment(id);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        if (COMMENT == NOT_EXISTS){
            values.put(KEY_ID, id);
            values.put(KEY_COMMENT, text);
            // The inserted row's favorite takes the default 0.
            db.insert(TABLE_NAME, null, values);
        } else {
            values.put(KEY_COMMENT, text);
            db.update(TABLE_NAME, values, KEY_ID + " = ?", new String[] {String.valueOf(id)});
        }
        db.close();
    }

    /**
     * Returns an empty string when no row exists; otherwise it runs the same query again to fetch
     * the stored text.
     */
    public String getComment(int objectID){
        String result = "";
        if (getStateComment(objectID) == NOT_EXISTS){
        }else{
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[] {KEY_COMMENT},
                    KEY_ID + "=?", new String[] {String.valueOf(objectID)},null, null, null, null);
            cursor.moveToFirst();
            result = cursor.getString(0);
            cursor.close();
            db.close();
        }
        return result;
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getComments(){
        Map<Integer, String> comments = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {KEY_ID, KEY_COMMENT},
                KEY_COMMENT + " <> '' ", null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                comments.put(cursor.getInt(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return comments;
    }

    /**
     * Writes every row, with all three columns, through VarCl.log, one line per row.
     */
    public void showTable(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c.moveToFirst()) {

            // Indexes are resolved by column name once, before the loop.
            int idColIndex = c.getColumnIndex(KEY_ID);
            int favoriteColIndex = c.getColumnIndex(KEY_FAVORITE);
            int commentColIndex = c.getColumnIndex(KEY_COMMENT);

            do {
                VarCl.log(
                                "ID = " + c.getInt(idColIndex) +
                                ", favorite = " + c.getInt(favoriteColIndex) +
                                ", comment = " + c.getString(commentColIndex));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
    }

}
