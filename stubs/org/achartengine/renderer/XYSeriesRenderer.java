/*
 * Stand-in for AChartEngine (not served by any registry reached here): how one XY series is drawn.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one series' drawing settings as plain fields with getters and setters; nothing here draws.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    public static class FillOutsideLine {
        public enum Type {
            /**
             * Only BOUNDS_ALL exists here; AChartEngine's enum also offers BELOW and ABOVE.
             */
            BOUNDS_ALL
        }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    private PointStyle pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLine() {
        return fills;
    }
}
