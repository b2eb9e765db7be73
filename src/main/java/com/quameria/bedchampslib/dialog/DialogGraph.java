package com.quameria.bedchampslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quameria.bedchampslib.R;
import com.quameria.lib.GraphXY;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Dialog that shows one time series as a chart. Call buildDataset and buildRenderer before
 * buildGraph, since buildGraph hands both fields to the chart factory as they stand.
 */
public class DialogGraph extends Dialog {

	private XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	private GraphicalView chart; //view
	private LinearLayout graphLayout;
	private Context context;
	private GraphXY graph;
	
	public DialogGraph(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		setContentView(R.layout.dialog_graph);
		graphLayout = (LinearLayout) findViewById(R.id.LinearLayoutDialogGraph);		
	}
	/**
	 * Each call adds a new chart view to the layout, so calling it twice leaves two charts on
	 * screen.
	 */
	public void buildGraph() {
			//build the time chart view
	        chart = ChartFactory.getTimeChartView(context, dataset, renderer, "HH:mm:ss");
			// The listener does nothing. It is set alongside setClickEnabled(true) on the
			// renderer.
			chart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
			});
			
			// Add the chart to the layout
			graphLayout.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Replaces any earlier dataset, so the chart holds exactly this one series.
	 */
	public void buildDataset(TimeSeries series) {
		//prepare the data set
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
	}

	/**
	 * build the chart renderer
	 * @param title chart title
	 * @param titleX x axis title
	 * @param titleY y axis title
	 * @param yMax y axis max value
	 * @param chartColor the chart color
	 * @param lineColor the line color
	 * @param lineBelowColor the line color outer the chart
	 */
	public void buildRenderer(String title, String titleX,String titleY, double yMax, int chartColor, int lineColor,int lineBelowColor) {
		// A new renderer each call, so its settings do not carry over from an earlier build.
		renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(title);
		renderer.setXTitle(titleX); 
		renderer.setYTitle(titleY);
		// The y axis always starts at 0 and is fixed to yMax. Values outside that range are drawn
		// outside the visible area.
		renderer.setYAxisMin(0); 
		renderer.setYAxisMax(yMax); 
		renderer.setAxesColor(chartColor); 
		renderer.setLabelsColor(chartColor);
		renderer.setGridColor(chartColor);
		renderer.setXLabels(5);
		renderer.setYLabels(10); 
		renderer.setPointSize(1); 
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setAntialiasing(true);//true if the lines and texts should be drawn with antialiasing. 
		
		renderer.setApplyBackgroundColor(true); //Whether the background color should be set or not.
		renderer.setBackgroundColor(Color.TRANSPARENT); //color of the background of the chart.
		// Alpha 0 makes the margin area fully see-through, whatever the RGB values are.
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setShowLegend(true); //(whether) to show the legend. 
		renderer.setShowLabels(true);
		renderer.setClickEnabled(true);
		renderer.setAxisTitleTextSize(14);
		renderer.setChartTitleTextSize(18);
		renderer.setLabelsTextSize(12);
		renderer.setLegendTextSize(14);
		
		XYSeriesRenderer r = new XYSeriesRenderer(); //add a new series renderer with a specific color.
		r.setColor(lineColor); //color of the renderer
		r.setPointStyle(PointStyle.CIRCLE); //the point style for the series
		r.setFillPoints(true); //set whether the points should be filled or they should only be used transparent points
		r.setLineWidth(2.0f);
		
	// fill the area outside the line with the given color
	    XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
	    fill.setColor(lineBelowColor); 
	    r.addFillOutsideLine(fill);
	    // Only this one series renderer is added, which matches the single series set by
	    // buildDataset.
	    renderer.addSeriesRenderer(r);
	}
	

}
