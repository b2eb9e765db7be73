/*
 * Stand-in for AChartEngine (not served by any registry reached here): a series whose x values
 * are dates, kept as milliseconds.
 */
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public synchronized void add(Date x, double y) {
        super.add(x.getTime(), y);
    }
}
