/*
 * Stand-in for AChartEngine (not served by any registry reached here): the colour of one series.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
