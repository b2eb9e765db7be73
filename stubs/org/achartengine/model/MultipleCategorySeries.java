/*
 * Stand-in for AChartEngine (not served by any registry reached here): the categories and values
 * of a doughnut chart.
 */
package org.achartengine.model;

public class MultipleCategorySeries {

    private final String title;
    private String[] categories = new String[0];
    private double[] values = new double[0];

    public MultipleCategorySeries(String title) {
        this.title = title;
    }

    public void add(String[] categories, double[] values) {
        this.categories = categories;
        this.values = values;
    }

    public double[] getValues() {
        return values;
    }
}
