/*
 * Stand-in for AChartEngine (not served by any registry reached here): the chart view. An XY
 * chart draws each series as a line scaled into the renderer's axis range (the data's range where
 * none is set), with its colour, line width, points and fill, the axes and the title; a doughnut
 * draws its values as arcs in proportion.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GraphicalView extends View {

    private static final float MARGIN = 40;
    private XYMultipleSeriesDataset dataset;
    private XYMultipleSeriesRenderer xyRenderer;
    private String timeFormat;
    private MultipleCategorySeries categories;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.renderer = renderer;
        this.timeFormat = timeFormat;
    }

    GraphicalView(Context context, MultipleCategorySeries categories, DefaultRenderer renderer) {
        super(context);
        this.categories = categories;
        this.renderer = renderer;
    }

    /**
     * No legend is ever drawn here, even when the renderer asks for one, unlike the library's
     * charts, which draw one by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        if (categories != null) {
            drawDoughnut(canvas);
        } else {
            drawXY(canvas);
        }
    }

    /**
     * Only the values are drawn, as one ring of arcs running clockwise from the top, and the
     * category names are never shown; the library's doughnut chart labels its categories.
     */
    private void drawDoughnut(Canvas canvas) {
        double[] values = categories.getValues();
        double total = 0;
        for (double v : values) {
            total += Math.max(0, v);
        }
        if (total <= 0 || renderer.getSeriesRendererCount() == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.15f;
        float inset = stroke / 2;
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        RectF oval = new RectF(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        float start = -90;
        for (int i = 0; i < values.length; i++) {
            float sweep = (float) (360 * Math.max(0, values[i]) / total);
            paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }

    private void drawXY(Canvas canvas) {
        double[] range = getRange();
        float left = MARGIN, top = MARGIN, right = getWidth() - 10, bottom = getHeight() - MARGIN;
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getChartTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, top - 10, paint);
        // Only three axis labels are drawn: the y minimum, the y maximum and the x minimum. The y
        // title is never drawn. The library spreads about as many labels along each axis as the
        // renderer's label counts ask for, and it also draws the y title.
        if (renderer.isShowLabels()) {
            paint.setTextSize(renderer.getLabelsTextSize());
            canvas.drawText(xyRenderer.getXTitle(), getWidth() / 2f, getHeight() - 5, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(range[2], false), left - 3, bottom, paint);
            canvas.drawText(format(range[3], false), left - 3, top + renderer.getLabelsTextSize(), paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(range[0], true), left, bottom + renderer.getLabelsTextSize() + 3, paint);
        }

        if (xyRenderer.isShowGridX()) {
            paint.setColor(xyRenderer.getGridColor());
            paint.setStrokeWidth(0);
            int lines = Math.max(1, xyRenderer.getYLabels());
            for (int i = 1; i < lines; i++) {
                float y = bottom - (bottom - top) * i / lines;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        paint.setColor(renderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(s);
            int count = series.getItemCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            float[] xs = new float[count], ys = new float[count];
            for (int i = 0; i < count; i++) {
                xs[i] = scale(series.getX(i), range[0], range[1], left, right);
                ys[i] = scale(series.getY(i), range[2], range[3], bottom, top);
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (sr instanceof XYSeriesRenderer) {
                XYSeriesRenderer xr = (XYSeriesRenderer) sr;
                for (XYSeriesRenderer.FillOutsideLine fill : xr.getFillOutsideLine()) {
                    Path area = new Path(line);
                    area.lineTo(xs[count - 1], bottom);
                    area.lineTo(xs[0], bottom);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fill.getColor());
                    canvas.drawPath(area, paint);
                }
                paint.setStrokeWidth(xr.getLineWidth());
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(sr.getColor());
            canvas.drawPath(line, paint);
            if (sr instanceof XYSeriesRenderer && ((XYSeriesRenderer) sr).getPointStyle() == PointStyle.CIRCLE) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    canvas.drawCircle(xs[i], ys[i], xyRenderer.getPointSize(), paint);
                }
            }
        }
    }

    /**
     * min x, max x, min y, max y: the renderer's bounds, or the data's where none is set.
     */
    private double[] getRange() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        double[] range = {
                xyRenderer.getXAxisMin() != null ? xyRenderer.getXAxisMin() : minX,
                xyRenderer.getXAxisMax() != null ? xyRenderer.getXAxisMax() : maxX,
                xyRenderer.getYAxisMin() != null ? xyRenderer.getYAxisMin() : minY,
                xyRenderer.getYAxisMax() != null ? xyRenderer.getYAxisMax() : maxY };
        for (int i = 0; i < 4; i += 2) {
            if (range[i] > range[i + 1]) {
                range[i] = 0;
                range[i + 1] = 1;
            } else if (range[i] == range[i + 1]) {
                range[i + 1] = range[i] + 1;
            }
        }
        return range;
    }

    private static float scale(double value, double min, double max, float from, float to) {
        return (float) (from + (value - min) / (max - min) * (to - from));
    }

    private String format(double value, boolean isX) {
        if (isX && timeFormat != null) {
            return new SimpleDateFormat(timeFormat).format(new Date((long) value));
        }
        return String.valueOf(Math.round(value));
    }
}
