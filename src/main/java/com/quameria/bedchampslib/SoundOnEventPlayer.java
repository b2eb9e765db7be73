/*
 * Loads one sound clip into a SoundPool when constructed and plays clips by a local integer id,
 * scaled to the current music-stream volume. The event methods return the id a caller should play:
 * eventStart gives the start id and eventStop gives the stop id, and the caller passes that id to
 * playSound. Only the start id is registered in soundsMap, so playSound plays nothing for the stop
 * id.
 */
package com.quameria.bedchampslib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundOnEventPlayer {

    int SOUND_START_1 = 1;
    int SOUND_STOP_1 = 2;
    
    Context context;
    
    SoundPool soundPool;

    /**
     * Maps the local sound ids to the sample ids that SoundPool.load returns.
     */
    HashMap<Integer, Integer> soundsMap;

    public enum MsgFrequency {
        VERY_FREQUENT, FREQUENT, AVERAGE, RARE, VERY_RARE
    }

    public SoundOnEventPlayer(Context context,  int msgFrequency) {
        this.context = context;
        // Allows at most 4 streams at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundsMap = new HashMap<Integer, Integer>();
        // load returns the pool's own sample id, and that id is stored under SOUND_START_1 with
        // load priority 1.
        soundsMap.put(SOUND_START_1, soundPool.load(context, R.raw.applause, 1));
    }
    
    public void eventRun(int time, int maxSound, int avgSound, int maxActivity, int avgActivity) {

    }

    public int eventStop(int time) {
        return SOUND_STOP_1;
    }

    public void eventResume(int time) {

    }

    public void eventSave(int time) {

    }

    public int eventStart() {
        return SOUND_START_1;
    }

    public void eventReset() {

    }

    public void playSound(int sound) {
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales the current volume to 0..1; for example, current 5 of max 15 gives about 0.33,
        // which is used for both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        // Plays with priority 1, no loop (0) and normal rate (1f).
        if (soundsMap.containsKey(sound))
            soundPool.play(soundsMap.get(sound), volume, volume, 1, 0, 1f);
    }


}
