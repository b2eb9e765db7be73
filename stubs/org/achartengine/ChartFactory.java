/*
 * Stand-in for AChartEngine (not served by any registry reached here): builds the chart views the
 * app shows.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, null);
    }

    /**
     * A line chart whose x values are times in milliseconds, labelled with the given format.
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, format);
    }

    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
            DefaultRenderer renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
