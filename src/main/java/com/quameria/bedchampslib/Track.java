/*
 * One sample of a session, holding an activity value (vib), a sound level (dB) and a timestamp.
 * getVal picks the field by TrackValType, so callers can handle sound and activity through one
 * code path.
 */
package com.quameria.bedchampslib;

public class Track {
    private int vib = 0;
    private int dB = 0;
    private long time = 0;
    
    public Track(int vib, int dB, long time){
        this.vib = vib;
        this.dB = dB;
        this.time = time;
    }

    public int getVib() {
        return vib;
    }

    public void setVib(int vib) {
        this.vib = vib;
    }

    public int getdB() {
        return dB;
    }

    public void setdB(int dB) {
        this.dB = dB;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public enum TrackValType {
        SOUND, ACTIVITY
    }
    
    public int getVal(TrackValType valType) {
        int val = 0;

        // If a TrackValType constant is added without a case here, getVal returns 0 for it.
        switch (valType) {
            case SOUND:
                val = getdB();
                break;
            case ACTIVITY:
                val = getVib();
                break;
        }

        return val;
    }
}
