package com.quameria.bedchampslib;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Session implements Serializable {
	
	public enum WhoScore {
		ME, PARTNER
	}
	
	private int id; 
	private int sound = 0;
	private int activity = 0;
	private long duration = 0;
	private long startTime = 0;
	private float rating = 0;
	private String note = "";
	private int soundMax = 0;
	private int activityMax = 0;
	private List<Long> scorePartner = new ArrayList<Long>(); //time of partner score
	private String audioRecord = "";
	private int points;
	private String jsonTracks = "";
	private List<Long> scoreMe = new ArrayList<Long>(); //stores only time of score
	
	public static final String RANK_1 = "BED WARMER";
	public static final String RANK_2 = "BED KEEPER";
	public static final String RANK_3 = "BED MASTER";
	public static final String RANK_4 = "BED STAR";
	public static final String RANK_5 = "BED CHAMPION";	 


	
	public Session(){		
	}

	/**
	 * @return the activity
	 */
	public int getActivity() {
		return activity;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the sound
	 */
	public int getSound() {
		return sound;
	}

	/**
	 * @param sound the sound to set
	 */
	public void setSound(int sound) {
		this.sound = sound;
	}

	/**
	 * @param activity the activity to set
	 */
	public void setActivity(int activity) {
		this.activity = activity;
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * @param rating the rating to set
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * @return the soundMax
	 */
	public int getSoundMax() {
		return soundMax;
	}

	/**
	 * @param soundMax the soundMax to set
	 */
	public void setSoundMax(int soundMax) {
		this.soundMax = soundMax;
	}

	/**
	 * @return the activityMax
	 */
	public int getActivityMax() {
		return activityMax;
	}

	/**
	 * @param activityMax the activityMax to set
	 */
	public void setActivityMax(int activityMax) {
		this.activityMax = activityMax;
	}	
	
	public void setJsonTracksFromList(List<Track> trackList){
		Gson gson = new Gson();
		jsonTracks = gson.toJson(trackList);
	}
	
	public List<Track> getTrackList(){
		//parse JSON into a list object of tracks
		Type type = new TypeToken<ArrayList<Track>>(){}.getType();
		List<Track> trackList = new Gson().fromJson(jsonTracks, type);
		return trackList;
	}

	/**
	 * @param jsonTracks the jsonTracks to set
	 */
	public void setJsonTracks(String jsonTracks) {
		this.jsonTracks = jsonTracks;
	}

	/**
	 * @return the jsonTracks
	 */
	public String getJsonTracks() {
		return jsonTracks;
	}
	
	public List<Long> getScoreMe() {
		return scoreMe;
	}

	public List<Long> getScorePartner() {
		return scorePartner;
	}
	
	public void addScore(long timeSec, WhoScore who) {
		switch(who){			
			case ME: scoreMe.add(timeSec);break;
			case PARTNER:	scorePartner.add(timeSec); break;		
		}
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}
	
	public String getScoreToString(){
		return ""+ scoreMe.size() + ":" + scorePartner.size();
	}

	/** RANK **/
	//POINTS	RANK
	//0-99 	Bed Warmer
	//100-300 Bed Keeper
	//300-600 Bed Master
	//600-1200 Bed star
	//1200+ 	Bed champion
	public String getRank(){
		return getRankFromPoints(this.points);
	}
	
	/**
	 * Currently returns ranks in English
	 */
	public static String getRankFromPoints(int points){
		String ret = "";
		if(points < 100)
			ret =  RANK_1;			
		else if(100 <= points && points <= 300)
			ret =  RANK_2;
		else if(300 <= points && points <= 600) //BRONZE
			ret =  RANK_3;
		else if(600 <= points && points <= 1200) // SILVER
			ret =  RANK_4;
		else if(1200 <= points) // GOLD
			ret =  RANK_5;
		
		return ret;
	}

	/**
	 * @return the audioRecord
	 */
	public String getAudioRecord() {
		return audioRecord;
	}

	/**
	 * @param audioRecord the audioRecord to set
	 */
	public void setAudioRecord(String audioRecord) {
		this.audioRecord = audioRecord;
	}
	
	//CRUD
	public void load(int id){
		this.id = id;
		SessionDAO dao = new SessionDAO();
		dao.load(this);
	}
	
	public boolean loadLast(){
		SessionDAO dao = new SessionDAO();
		int lastSessionId = dao.getLastSessionId();
		if(lastSessionId > 0){
			this.load(lastSessionId);
			return true;
		}else{
			return false;
		}
	}

	
}
