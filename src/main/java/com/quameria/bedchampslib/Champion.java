/*
 * Data holder for one entry of the champions wall. ChampionsWall fills it by having Gson match
 * JSON keys to these field names, so renaming a field changes which key it reads. The rank text is
 * compared with the Session.RANK_* constants to pick a small or a large rank drawable.
 */
package com.quameria.bedchampslib;

public class Champion {
	
	private String nickname;
	private String startTime;
	private String location;
	private int activity;
	private int noise;
	private long duration;
	private int points;
	/**
	 * Expected to hold one of the Session.RANK_* strings, since both image lookups compare against
	 * exactly those values.
	 */
	private String rank;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public int getActivity() {
		return activity;
	}
	public void setActivity(int activity) {
		this.activity = activity;
	}
	public int getNoise() {
		return noise;
	}
	public void setNoise(int noise) {
		this.noise = noise;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getRank() {
		return rank;
	}
	public void setRank(String rank) {
		this.rank = rank;
	}
	
	/**
	 * rank must be set before this is called, because equals is invoked on it; a value matching
	 * none of the five constants returns 0, meaning no drawable. getRankImageBig below follows the
	 * same mapping with the large images.
	 */
	public int getRankImage(){
		int resource = 0;
		if(rank.equals(Session.RANK_1)){
			resource = R.drawable.rank_angel32;
		}else if(rank.equals(Session.RANK_2)){
			resource = R.drawable.rank_teddy_bear32;
		}else if(rank.equals(Session.RANK_3)){
			resource = R.drawable.rank_bronze_metal_blue32;
		}else if(rank.equals(Session.RANK_4)){
			resource = R.drawable.rank_silver_metal_red32;
		}else if(rank.equals(Session.RANK_5)){
			resource = R.drawable.rank_cup_gold32;
		} 
		return resource;
	}

	public int getRankImageBig(){
		int resource = 0;
		if(rank.equals(Session.RANK_1)){
			resource = R.drawable.rank_angel_big;
		}else if(rank.equals(Session.RANK_2)){
			resource = R.drawable.rank_teddy_bear_big;
		}else if(rank.equals(Session.RANK_3)){
			resource = R.drawable.rank_bronze_metal_blue_big;
		}else if(rank.equals(Session.RANK_4)){
			resource = R.drawable.rank_silver_metal_red_big;
		}else if(rank.equals(Session.RANK_5)){
			resource = R.drawable.rank_cup_gold_big;
		} 
		return resource;
	}
}
