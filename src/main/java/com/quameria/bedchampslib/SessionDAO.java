/*
 * Reads and writes rows of the SQLite Session table for Session objects. Each call opens a
 * database from DBHelper and closes it, along with its cursor, before returning. load fills one
 * session by its id from every stored column. loadAll builds list entries without note or tracks,
 * getLastSessionId finds the highest id, and upsert writes a session as an update or an insert.
 */
package com.quameria.bedchampslib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SessionDAO {

	private Session session;
	/**
	 * Sort clauses picked by loadAll's orderBy index, 0 to 5: newest first, oldest first, rating
	 * high to low and low to high, longest and shortest duration.
	 */
	private String sqlOrderBy[] = {"StartTime DESC", "StartTime ASC", "Rating DESC", "Rating ASC", "Duration DESC", "Duration ASC"};
	
	protected DBHelper dbhelper= new DBHelper(App.getContext());

	public SessionDAO(){}
	
	public void load(Session session){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String[] columns = {
				"SessionID", "Sound", "Activity", "Duration", "StartTime",
				"Rating", "Note", "Tracks", "SoundMax", "ActivityMax", "Score", "Points", "AudioRecord"
		};
		Cursor c = db.query(
				"Session", columns, "SessionID=?", new String[] {String.valueOf(session.getId())}, null,
				null, null);

		// Cursor indexes follow the order of the columns array above, so adding or moving a column
		// there means renumbering these reads.
		c.moveToFirst();
		session.setId(c.getInt(0));
		session.setSound(c.getInt(1));
		session.setActivity(c.getInt(2));
		session.setDuration(c.getInt(3));
		session.setStartTime(c.getInt(4));
		session.setRating(c.getFloat(5));
		session.setNote(c.getString(6));
		session.setJsonTracks(c.getString(7));
		session.setSoundMax(c.getInt(8));
		session.setActivityMax(c.getInt(9));
		session.setPoints(c.getInt(11));
		session.setAudioRecord(c.getString(12));
		
		c.close();
		db.close();
	}
	
	/**
	 * Sorts ids in descending order and takes the first; an empty table leaves the result at 0.
	 */
	public int getLastSessionId(){		
		int id = 0;
				
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String[] columns = {"SessionID" };
		Cursor c = db.query(
				"Session", columns, null, null, null,
				null, "SessionID DESC");

		c.moveToFirst();
		if (!c.isAfterLast()){
			id = c.getInt(0);
		}		
		c.close();
		db.close();		
		
		return id;
	}
	
	public List<Session> loadAll(int orderBy){
		List<Session> sessions= new ArrayList<Session>();

		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String[] columns = {
				"SessionID", "Sound", "Activity", "Duration", "StartTime", "Rating", "AudioRecord"
		};
		Cursor c = db.query(
			"Session", columns, null, null, null,
			null, sqlOrderBy[orderBy]);

		// moveToFirst on an empty result leaves the cursor after the last row, so the loop doesn't
		// run and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()){
			Session session= new Session();
			session.setId(c.getInt(0));
			session.setSound(c.getInt(1));
			session.setActivity(c.getInt(2));
			session.setDuration(c.getInt(3));
			session.setStartTime(c.getInt(4));
			session.setRating(c.getFloat(5));
			session.setAudioRecord(c.getString(6));
			sessions.add(session);
			c.moveToNext();
		}
		
		c.close();
		db.close();
		return sessions;			
	}	
	
	/**
	 * A positive id updates the matching row; any other id inserts a new row. Both the Score and
	 * the Points columns receive getPoints.
	 */
	public void upsert(Session session){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		ContentValues cv=new ContentValues();

		cv.put("Sound", session.getSound());
		cv.put("Activity", session.getActivity());
		cv.put("Duration", session.getDuration());
		cv.put("StartTime", session.getStartTime());
		cv.put("Rating", session.getRating());
		cv.put("Note", session.getNote());
		cv.put("Tracks", session.getJsonTracks());
		cv.put("SoundMax", session.getSoundMax());
		cv.put("ActivityMax", session.getActivityMax());
		cv.put("Score", session.getPoints());
		cv.put("Points",  session.getPoints());
		cv.put("AudioRecord", session.getAudioRecord());
		if (session.getId() > 0){ // update
			db.update("Session", cv, "SessionID=?",	new String[] {String.valueOf(session.getId())});
		}else{
			db.insert("Session", null, cv);
		}

		db.close();
	}		

}
