package com.quameria.lib.drawable;

/**
 * The audio spectrum view of the sounds screen; the screen only declares a field of it.
 */
public class AudioSpectrumDrawable {
}
