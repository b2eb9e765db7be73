package com.quameria.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphXY {
	
	private XYMultipleSeriesRenderer renderer;  
	private XYMultipleSeriesDataset mDataset;
	private GraphicalView chart;
	private String title;
	private String title_x;
	private String title_y;
	private Context context;
	
	/**
	 * 
	 * @param layout
	 * @param context
	 * @param title
	 * @param title_x
	 * @param title_y
	 * @param color
	 * @param pointStyle
	 * @param fillPoints
	 * @param lineWidth
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @param axesColor
	 * @param labelsColor
	 */
	public GraphXY(LinearLayout layout, Context context, String title, String title_x, String title_y, int color,
					PointStyle pointStyle, boolean fillPoints, float lineWidth,
					double minX, double maxX, double minY, double maxY, int axesColor, int labelsColor) {

		this.title = title;
		this.context = context;

		this.title_x = title_x;
		this.title_y = title_y;
		
		// Crea la estructura para gestionar
		// Series de datos
		mDataset = new XYMultipleSeriesDataset();
				
		// Prepara una serie por defecto sin nombre
		XYSeries newSeries = new XYSeries(null);		
	    mDataset.addSeries(newSeries);
	    
		// Crea la grafica               		
		buildRenderer(minX, maxX, minY, maxY, axesColor, labelsColor);
		buildXYSeriesRenderer(color, pointStyle, fillPoints, lineWidth);
	    
	    // Crea la vita de la grafica
        chart = ChartFactory.getLineChartView(context, mDataset, renderer);      
        layout.addView(chart, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Renderer de la grafica
	 * 
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 * @param axesColor
	 * @param labelsColor
	 */
	private void buildRenderer(double minX, double maxX, double minY, double maxY, int axesColor, int labelsColor) {        

		// Crea el Renderer
		renderer = new XYMultipleSeriesRenderer();
		
		// Títlos para los ejes X e Y		
		renderer.setXTitle(title_x);	
		renderer.setYTitle(title_y);	

		renderer.setXAxisMin(minX);        	     
		renderer.setXAxisMax(maxX);              
        renderer.setYAxisMin(minY);     
        renderer.setYAxisMax(maxY);
        
        // Color de los ejes
        renderer.setAxesColor(axesColor);
        // Color de las etiquetas        
        renderer.setLabelsColor(labelsColor);
        // Color de la cuadrícula
        renderer.setGridColor(axesColor);
		            
        // Número de etiquetas EJE X
        renderer.setXLabels(5);   
        // Número de etiquetas EJE Y
        renderer.setYLabels(5);        
        // Tamaño del punto por defecto
        renderer.setPointSize(1);        
        
        // Alineación de las etiquetas 
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        
        // Active suavizado de objetos       
        renderer.setAntialiasing(true);

        // Active y asigna color de fondo
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        
        // Desactiva leyenda
        renderer.setShowLegend(false);
        // Activa etiquetas
        renderer.setShowLabels(true);
        // Activa clicks
        renderer.setClickEnabled(true);
                
        renderer.setShowGridX(true);
	}  

	/**
	 * Renderer para los puntos de la grafica
	 * 
	 * @param color
	 * @param pointStyle
	 * @param fillPoints
	 * @param lineWidth
	 */
	private void buildXYSeriesRenderer(int color, PointStyle pointStyle, boolean fillPoints, float lineWidth) {
		XYSeriesRenderer r = new XYSeriesRenderer();

	    // Asigna el color a usar en esta serie
	    r.setColor(color);
	    // Estilo del Punto
	    r.setPointStyle(pointStyle);
	    
	    // Rellena los puntos
	    r.setFillPoints(fillPoints);
	    // Grosorrs de linea
	    r.setLineWidth(lineWidth);
	    
	    renderer.addSeriesRenderer(r);
	}
	
	/**
	 * Shift the graph and ads a new data points
	 * 
	 * @param newValue New ordinate value to be added
	 * @param shiftTime Maximum number of previous points to keep
	 */
	public void updateAndShiftChart(int newValue, int shiftTime) { 
		
		// Series 
		XYSeries series = mDataset.getSeriesAt(0);        
		
		// Get the series length
		int seriesLength = series.getItemCount();
		if (seriesLength > shiftTime) {
			seriesLength = shiftTime;
		}
        
        // Invert the first value if it must be negative
        if (seriesLength > 0) {
        	if (series.getY(0)>0) {
        		newValue = newValue*-1;
        	}        	
        } 
       
        // Create a new series with our modified values (and the new value)
        XYSeries newSeries = new XYSeries(null);
        
        // Add the first value
        newSeries.add(0,newValue);
                
        // Copy the rest of values
        for (int i=0; i<seriesLength; i++) {
        	newSeries.add(series.getX(i) + 1, series.getY(i));
        }      
        
        // Update the graphs
        loadFromSeries(newSeries);
	}
	
	/**
	 * Load data from a Series object
	 * @param series Data series
	 */
	public void loadFromSeries(XYSeries series) {
		
        mDataset.removeSeries(0);        
        mDataset.addSeries(series);
                      
        // Repinta el gráfico
        chart.invalidate();        
	}
	
	/**
	 * Vacia la grafica dejando un unico punto en el origen
	 */
	public void clear() {	
			mDataset.clear();
			XYSeries series = new XYSeries(null);
			series.add(0, 0);
		    mDataset.addSeries(series);		            
            
		    chart.invalidate();	        									
	}
	
	public GraphicalView getChart(){
		return chart;
	}
}
