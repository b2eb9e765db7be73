/*
 * Loads aggregate statistics over stored sessions for a chosen period into a Stats object. load
 * runs one aggregate query filtered by the period clause, then counts sessions per weekday across
 * all sessions regardless of period. loadTracks parses the JSON track list of each matching
 * session with Gson and hands the lists to Stats.
 */
package com.quameria.bedchampslib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SessionsStatDAO {
	
	/**
	 * Indexed by periodId, 0 meaning all sessions; StartTime is stored in seconds, hence
	 * 'unixepoch'. Both bounds are UTC, like datetime(StartTime, 'unixepoch').
	 */
	private String[] sqlWhere = { 
		"",
		" WHERE datetime(StartTime, 'unixepoch') BETWEEN datetime('now', '-6 days') AND datetime('now')",		
		" WHERE datetime(StartTime, 'unixepoch') BETWEEN datetime('now', 'start of month') AND datetime('now')",
		" WHERE datetime(StartTime, 'unixepoch') BETWEEN datetime('now', '-3 months') AND datetime('now')",
		" WHERE datetime(StartTime, 'unixepoch') BETWEEN datetime('now', '-6 months') AND datetime('now')",		
		" WHERE datetime(StartTime, 'unixepoch') BETWEEN datetime('now', '-1 years') AND datetime('now')",		
		};
	
	protected DBHelper dbhelper= new DBHelper(App.getContext());

	public SessionsStatDAO(){}
	
	public void load(Stats stats, int periodId){
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String query = "SELECT COUNT(*), AVG(Duration), MAX(Duration), AVG(Sound), MAX(SoundMax), " +
				"AVG(Activity), MAX(ActivityMax), AVG(Rating), SUM(Duration), MAX(Points), MAX(StartTime) FROM Session";
		
		// periodId must be 0 to 5; the matching clause is appended directly to the query text.
		query += this.sqlWhere[periodId];
		
		Cursor c = db.rawQuery(query, null);	
			
		// An aggregate query always returns one row; for an empty period COUNT is 0 and the other
		// aggregates are NULL.
		c.moveToFirst();
		stats.setCount(c.getInt(0));
		stats.setAvgDuration(c.getInt(1));		
		stats.setMaxDuration(c.getInt(2));
		stats.setAvgSound(c.getInt(3));
		stats.setMaxSound(c.getInt(4));
		stats.setAvgActivity(c.getInt(5));
		stats.setMaxActivity(c.getInt(6));
		stats.setAvgRating(c.getFloat(7));
		stats.setTotalDuration(c.getInt(8));
		stats.setBestScore(c.getInt(9));
		stats.setLastTime(c.getInt(10));

				
		c.close();
		db.close();
		
		loadCalendar(stats);
	}
	
	private void loadCalendar(Stats sessionsStat){
		// Counters start with Sunday because Calendar.DAY_OF_WEEK runs from SUNDAY=1 to
		// SATURDAY=7, so a Tuesday start lands at 3-1 = index 2.
		int[] days = new int[7];
		SessionDAO sessionDAO = new SessionDAO();
			
		// loadAll(0) returns every session, newest first, so these weekday counts ignore periodId.
		List<Session> sessions = sessionDAO.loadAll(0);
			
		for (Session session : sessions){
			long timestamp = session.getStartTime();
				
			Calendar cal = Calendar.getInstance();			
			// StartTime is stored in seconds and is scaled to milliseconds here; the weekday
			// follows the default time zone, while the SQL period filters use UTC.
			cal.setTimeInMillis(timestamp*1000);
			days[cal.get(Calendar.DAY_OF_WEEK)-1]++;
		}
		
		sessionsStat.setCountSun(days[0]);
		sessionsStat.setCountMon(days[1]);
		sessionsStat.setCountTue(days[2]);
		sessionsStat.setCountWed(days[3]);
		sessionsStat.setCountThu(days[4]);
		sessionsStat.setCountFri(days[5]);
		sessionsStat.setCountSat(days[6]);
	}
	
	public void loadTracks(Stats stats, int periodId){
		ArrayList<List<Track>> tracks = new ArrayList<List<Track>>();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String query = "SELECT Tracks FROM Session";
		
		query += this.sqlWhere[periodId];
		
		Cursor c = db.rawQuery(query, null);	
			
		c.moveToFirst();
		while (!c.isAfterLast()){
			String jsonTracks = c.getString(0);
			
			//Parse JSON Strings into the list
	        Type type = new TypeToken<ArrayList<Track>>(){}.getType();
	        // Each row yields its own list; a NULL Tracks value makes Gson return null, which is
	        // added to the result as it is.
	        List<Track> trackList = new Gson().fromJson(jsonTracks, type);

			tracks.add(trackList);
			c.moveToNext();
		}		
		c.close();
		db.close();
		
		stats.setTracks(tracks);
	}
}
