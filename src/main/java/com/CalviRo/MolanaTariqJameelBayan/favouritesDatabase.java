/*
 * Keeps favourite video ids in a one-column SQLite table. Each query method opens the database,
 * runs one statement, and closes it before returning. VideoActivity inserts or deletes an id when
 * its checkbox toggles and asks retreiveVideoId to set the box.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class favouritesDatabase extends SQLiteOpenHelper {


    private static final String DATABASE_NAME="favourites";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops the table and with it
     * every stored favourite.
     */
    private static final int DATABASE_VERSION=3;
    private static final String TABLE_NAME="favouritesTable";
    private static final String FAVOURITE_VIDEO_ID="favouriteVideoId";

    favouritesDatabase(Context context){super(context,DATABASE_NAME,null,DATABASE_VERSION);}

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE "+TABLE_NAME+" ("+FAVOURITE_VIDEO_ID+" TEXT )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);

    }

    /**
     * Inserts without looking for an existing row, so the same id can be stored more than once.
     * Returns true whatever insert does.
     */
    boolean addFavourite(String videoId){
        SQLiteDatabase sqLiteDatabase=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(FAVOURITE_VIDEO_ID,videoId);
        sqLiteDatabase.insert(TABLE_NAME,null,values);
        sqLiteDatabase.close();
        return true;
    }

    boolean retreiveVideoId(String videoId){
        SQLiteDatabase db=getReadableDatabase();
        // The id is bound to the placeholder. For a null id, String.valueOf binds the text "null",
        // while addFavourite would store null as SQL NULL, so the two never match.
        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE "+FAVOURITE_VIDEO_ID+" = ?",new String[]{String.valueOf(videoId)});
        if (cursor.getCount()>0){
            cursor.close();
            db.close();
            return true;
        }else {
            cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Returns column 0 of every row, keeping duplicates, or an empty list when the table has no
     * rows.
     */
    ArrayList<String> retreiveAllVideoIds(){
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<String> videoIdList=new ArrayList<>();
        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME,null);
        if (cursor.moveToFirst()){
            do {
             videoIdList.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return videoIdList;
    }

    /**
     * Returns true when at least one row holds a non-null id.
     */
    boolean presnentVideos(){
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE "+FAVOURITE_VIDEO_ID+" IS NOT NULL",null);
        if (cursor.getCount()>0){
            cursor.close();
            db.close();
            return true;
        }else {
            cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Deletes every row with the id, so duplicates added earlier all go at once. Returns true
     * regardless of how many rows matched.
     */
    boolean removeFavourite(String videoId){
        SQLiteDatabase db=getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_NAME+" WHERE "+FAVOURITE_VIDEO_ID+" = ?",new Object[]{String.valueOf(videoId)});
        db.close();
        return true;
    }

}
