/*
 * Creates and versions the SQLite database behind ImageDataBaseHandler: one images table whose
 * rows hold an autoincrement _id, a text url and a blob value. onCreate builds the table on first
 * open, and an upgrade drops it with all its rows and builds it again. getTableName and
 * getRowIdName pass the table and id column names to the handler so its queries match this schema.
 */
package com.welneria.nested.pages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ImageDatabaseHelper extends SQLiteOpenHelper {

    private final String TAG="DatabaseHelper";

    private static final String DATABASE_NAME = "mycolich_admin_images";
    private static final String TABLE_NAME = "images";

    // Table column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_VALUE = "value";

    // Database creation sql statement
    private static final String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME
                        + " ("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                        +""+ COLUMN_URL + " TEXT,"
                        +""+ COLUMN_VALUE + " BLOB"
                    +");";

    public ImageDatabaseHelper(Context context) {
        // Database version 1; raising it runs onUpgrade, which discards every stored image.
        super(context, DATABASE_NAME, null, 1);
        Log.i(TAG, "Object created.");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(ImageDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("Drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    public String getTableName(){
        return TABLE_NAME;
    }


    public String getRowIdName() {
        return COLUMN_ID;
    }
}
