package com.quameria.bedchampslib;

import java.io.Serializable;

/**
 * One sound of the player: a playlist entry read by Gson from assets/playlist.json, or the
 * session's recording. A private song is a file in the app's files dir, the others are raw
 * resources looked up by name.
 */
public class Song implements Serializable {

	private String name;
	private String desc;
	private String sound;
	private String image;
	private boolean isPrivate = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
