/*
 * Holds the aggregate session statistics for one period id: counts, durations, rating, sound and
 * activity peaks and averages, per-weekday counts, last time and best score. SessionsStatDAO fills
 * these through the setters when load or loadTracks passes it this object and the periodId.
 * setTracks stores one track list per session and derives from them an envelope list, where entry
 * i holds the highest dB and the highest vib found at position i in any session.
 */
package com.quameria.bedchampslib;

import java.util.ArrayList;
import java.util.List;

public class Stats {
    private int count = 0;
    private int avgDuration = 0;
    private int maxDuration = 0;
    private int totalDuration = 0;
    private float avgRating = 0;
    private int maxSound = 0;
    private int avgSound = 0;
    private int maxActivity = 0;
    private int avgActivity = 0;
    private int lastTime = 0;
    private int countSun = 0;
    private int countMon = 0;
    private int countTue = 0;
    private int countWed = 0;
    private int countThu = 0;
    private int countFri = 0;
    private int countSat = 0;
    private int bestScore = 0;
    /**
     * One list of samples per session, null until setTracks is called.
     */
    private ArrayList<List<Track>> tracks = null;
    /**
     * Holds per-position maxima, and is null until setTracks is called.
     */
    private List<Track> maxTracks = null;
    /**
     * Fixed at construction and passed with every DAO call, so an instance only ever loads one
     * period.
     */
    private int periodId;
    private SessionsStatDAO dao;
    
    public Stats(int periodId) {
        this.periodId = periodId;
        dao = new SessionsStatDAO();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int sCount) {
        count = sCount;
    }

    public int getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(int sAvgDuration) {
        this.avgDuration = sAvgDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int sMaxDuration) {
        this.maxDuration = sMaxDuration;
    }

	public void setTotalDuration(int sTotalDuration) {
		totalDuration = sTotalDuration;
	}
    
    public int getTotalDuration() {
        return totalDuration;
    }

    public float getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(float sAvgRating) {
        this.avgRating = sAvgRating;
    }

    public int getMaxSound() {
        return maxSound;
    }

    public void setMaxSound(int sMaxSound) {
        this.maxSound = sMaxSound;
    }

    public int getAvgSound() {
        return avgSound;
    }

    public void setAvgSound(int sAvgSound) {
        this.avgSound = sAvgSound;
    }

    public int getMaxActivity() {
        return maxActivity;
    }

    public void setMaxActivity(int sMaxActivity) {
        maxActivity = sMaxActivity;
    }

    public int getAvgActivity() {
        return avgActivity;
    }

    public void setAvgActivity(int sAvgActivity) {
        this.avgActivity = sAvgActivity;
    }

    public int getCountSun() {
        return countSun;
    }

    public void setCountSun(int sCountSun) {
        countSun = sCountSun;
    }

    public int getCountMon() {
        return countMon;
    }

    public void setCountMon(int sCountMon) {
        countMon = sCountMon;
    }

    public int getCountTue() {
        return countTue;
    }

    public void setCountTue(int sCountTue) {
        countTue = sCountTue;
    }

    public int getCountWed() {
        return countWed;
    }

    public void setCountWed(int sCountWed) {
        countWed = sCountWed;
    }

    public int getCountThu() {
        return countThu;
    }

    public void setCountThu(int sCountThu) {
        countThu = sCountThu;
    }

    public int getCountFri() {
        return countFri;
    }

    public void setCountFri(int sCountFri) {
        countFri = sCountFri;
    }

    public int getCountSat() {
        return countSat;
    }

    public void setCountSat(int sCountSat) {
        countSat = sCountSat;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    /**
     * maxTracks is rebuilt on every call, so a non-null list must be passed because setMaxTracks
     * walks it at once.
     */
    public void setTracks(ArrayList<List<Track>> tracks) {
        this.tracks = tracks;
        
        setMaxTracks();
    }

    /**
     * Builds maxTracks position by position, stopping at the first index that no session list
     * reaches.
     */
    private void setMaxTracks() {
        // for each position, take the highest value across all tracks
        boolean quit = false;
        maxTracks = new ArrayList<Track>();
        
        // Scans at most 10000 positions; for example, lists of length 3 and 5 give 5 entries, and
        // positions 3 and 4 come only from the longer list.
        for (int i = 0; i < 10000 && !quit; i++) { 
            // Stays true only if no list has an element at index i, which ends the loop.
            quit = true;
            // The maxima start at 0, so a position whose values are all zero or negative yields 0.
            int positionMaxSound = 0;
            int positionMaxActivity = 0;
            for (int j = 0; j < tracks.size(); j++) {
                List<Track> trackList = tracks.get(j);
                if (trackList.size() > i) {
                    quit = false;
                    Track track = trackList.get(i); 
                    if (track.getdB() > positionMaxSound) {
                        positionMaxSound = track.getdB();
                    }
                    if (track.getVib() > positionMaxActivity) {
                        positionMaxActivity = track.getVib();
                    }
                }
            }
            
            if (!quit) {
                // construct max entry
                long time = SessionController.ZERO_TIME_MILLIS + i * SessionController.TRACKER_THREAD_SLEEP_MS; // fake time
                // Inserting at index i is an append, because an entry is added for each
                // consecutive i until the loop quits.
                maxTracks.add(i, new Track(positionMaxActivity, positionMaxSound, time)); 
            }
        }        
    }
    
    /**
     * Returns the internal list itself, and null before setTracks.
     */
    public List<Track> getMaxTracks() {
        return maxTracks;
    }
    /**
     * Zeroes the counters, durations, rating, sound and activity fields, but leaves lastTime,
     * bestScore, tracks and maxTracks as they are.
     */
    private void reset() {
        count = 0;
        avgDuration = 0;
        maxDuration = 0;
        avgRating = 0;
        maxSound = 0;
        avgSound = 0;
        maxActivity = 0;
        avgActivity = 0;
        totalDuration = 0;
        countSun = 0;
        countMon = 0;
        countTue = 0;
        countWed = 0;
        countThu = 0;
        countFri = 0;
        countSat = 0;
    }

    public void load() {
        dao.load(this, periodId);
    }

    public void loadTracks() {
        dao.loadTracks(this, periodId);
    }
}
