package com.quameria.bedchampslib;

public interface ISharedPreferencesItems {	
	public static final String SPREF_SHOW_TIPS = "pref_show_tips";
	public static final String SPREF_CHECKBOX_SCORE_SESSION = "score_session"; 
	public static final String SPREF_CHECKBOX_VOICE_COMMENTS = "voice_comments"; 
	
	public static final String SPREF_REC_ONFF = "pref_rec_onff";
	public static final String SPREF_REC_DURATION = "pref_rec_duration";
	public static final String SPREF_REC_MIN_DB = "pref_rec_min_dB";
	
	public static final String SPREF_NICKNAME = "pref_nickname";
	public static final String SPREF_AGE = "pref_age";
	public static final String SPREF_SEX = "pref_sex";
	
	//TIP OF THE DAY
	public static final String SPREF_LAST_HEARTBEAT = "last_heartbeat"; //last check for tips
	public static final String SPREF_TIP_SESSION_START = "tip_session_start"; //tip that asks to restart of the screen and start session
	public static final String SPREF_TIP_SESSION_COMPARE = "tip_session_compare"; //how it is compare to other players
}
