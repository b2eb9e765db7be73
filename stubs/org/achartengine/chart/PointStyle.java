/*
 * Stand-in for AChartEngine (not served by any registry reached here): the point styles the app
 * uses.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
