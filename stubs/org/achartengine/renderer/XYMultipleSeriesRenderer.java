/*
 * Stand-in for AChartEngine (not served by any registry reached here): the axes of an XY chart.
 * An axis bound that is not set is taken from the data.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private String xTitle = "";
    private String yTitle = "";
    private Double xMin, xMax, yMin, yMax;
    private int gridColor;
    private boolean showGridX;
    private int xLabels = 5;
    private int yLabels = 5;
    private float pointSize = 3;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private int marginsColor;
    private float axisTitleTextSize = 12;

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    /**
     * Unset bounds read as null here; the library's getter returns a double and marks an unset
     * bound with a sentinel value.
     */
    public Double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public Double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public Double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public Double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    public void setShowGridX(boolean showGridX) {
        this.showGridX = showGridX;
    }

    /**
     * Only stored: the stub view never reads it, while the library spaces its x labels by it.
     */
    public void setXLabels(int labels) {
        xLabels = labels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int labels) {
        yLabels = labels;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }
}
