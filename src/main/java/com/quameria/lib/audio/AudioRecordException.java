/*
 * Checked exception that carries only a message string.
 */
package com.quameria.lib.audio;

public class AudioRecordException extends Exception {
	public AudioRecordException(String message) {
		super(message);
	}
}
