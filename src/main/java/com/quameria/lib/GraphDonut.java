package com.quameria.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Doughnut chart of the session points: the first value is drawn as the points, the second as
 * the rest of 1000. Each call replaces the chart drawn before.
 */
public class GraphDonut {

	private static final int[] COLORS = { Color.rgb(153, 204, 0), Color.rgb(70, 70, 80) };
	private GraphicalView chart;

	public void execute(Context context, LinearLayout layout, double[] values) {
		MultipleCategorySeries series = new MultipleCategorySeries("points");
		series.add(new String[] { "points", "rest" }, values);

		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setShowLegend(false);
		renderer.setShowLabels(false);
		for (int color : COLORS) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}

		if (chart != null) {
			layout.removeView(chart);
		}
		chart = ChartFactory.getDoughnutChartView(context, series, renderer);
		layout.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
