/*
 * Stand-in for AChartEngine (not served by any registry reached here): the settings of a chart
 * and its series renderers.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private boolean showLegend = true;
    private boolean showLabels = true;
    private boolean clickEnabled;
    private boolean antialiasing = true;
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /**
     * Legend text size and the legend flag are only stored, since no legend is drawn. The library
     * draws one when the flag is set, as it is by default.
     */
    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }
}
