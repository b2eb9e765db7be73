package com.quameria.bedchampslib;

import java.io.Serializable;

/**
 * The server's answer to a comparison: the population the session was compared with (age and sex
 * categories, number of sessions) and its minimum, average and maximum activity, sound and
 * duration (seconds). Gson fills the fields from the decrypted JSON.
 */
public class CompareResp implements Serializable {

	private String age = "";
	private String sex = "";
	private String ageCategory = "";
	private String sexCategory = "";
	private int count = 0;
	private int minActivity = 0;
	private int avgActivity = 0;
	private int maxActivity = 0;
	private int minSound = 0;
	private int avgSound = 0;
	private int maxSound = 0;
	private long minDuration = 0;
	private long avgDuration = 0;
	private long maxDuration = 0;

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}

	public String getAgeCategory() {
		return ageCategory;
	}

	public String getSexCategory() {
		return sexCategory;
	}

	public int getCount() {
		return count;
	}

	public int getMinActivity() {
		return minActivity;
	}

	public int getAvgActivity() {
		return avgActivity;
	}

	public int getMaxActivity() {
		return maxActivity;
	}

	public int getMinSound() {
		return minSound;
	}

	public int getAvgSound() {
		return avgSound;
	}

	public int getMaxSound() {
		return maxSound;
	}

	public long getMinDuration() {
		return minDuration;
	}

	public long getAvgDuration() {
		return avgDuration;
	}

	public long getMaxDuration() {
		return maxDuration;
	}
}
