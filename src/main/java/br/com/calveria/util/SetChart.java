/*
 * Static helpers that strip an androidplot XYPlot down to its plotted series by hiding axis
 * labels, grid lines, borders, legend and backgrounds. Both change the given plot in place and are
 * meant to run before it draws. setChart also zeroes margins and padding, then adds a small right
 * padding; setBookGrafChart instead leaves the origin lines visible in a dark color and uses a
 * different range tick extension.
 */
package br.com.calveria.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.androidplot.xy.XYPlot;

public class SetChart {


    public static void setChart(XYPlot plot) {
        // Null label paint and zero width on each axis keep labels from taking space.
        plot.getGraphWidget().setDomainLabelPaint(null);
        plot.getGraphWidget().setDomainLabelWidth(0);
        plot.getGraphWidget().setDomainLabelTickExtension(0);
        // Alpha 0 followed by a transparent color hides the origin line either way.
        plot.getGraphWidget().getDomainOriginLinePaint().setAlpha(0);
        plot.getGraphWidget().setDomainOriginLabelPaint(null);
        plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);

        plot.getGraphWidget().setRangeLabelWidth(0);
        plot.getGraphWidget().setRangeLabelPaint(null);
        plot.getGraphWidget().setRangeLabelTickExtension(0);
        plot.getGraphWidget().getRangeOriginLinePaint().setAlpha(0);
        plot.getGraphWidget().setRangeOriginLabelPaint(null);
        plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);

        // Grid paints are transparent, so the dash effect set next has no visible result while
        // these colors stay.
        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT); plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        // Dash pattern of one unit on, one unit off, with phase 1.
        plot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f}, 1.0f)); plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f}, 1.0f));
        plot.getBorderPaint().setAlpha(0);

        plot.getDomainLabelWidget().setVisible(false);
        plot.getRangeLabelWidget().setVisible(false);

        // Zero width leaves no room for the legend.
        plot.getLegendWidget().setWidth(0);

        // With margins and padding at 0 the graph fills the view; the right padding of 2 set
        // afterward leaves a small gap on that edge only.
        plot.setPlotMargins(0, 0, 0, 0);
        plot.setPlotPadding(0, 0, 0, 0);

        plot.getBackgroundPaint().setAlpha(0);

        plot.getGraphWidget().getBackgroundPaint().setAlpha(0);


        plot.getGraphWidget().setPaddingRight(2);
    }
    
    /**
     * Like setChart, but leaves margins and padding alone, uses a -25 range tick extension and
     * draws the origin lines.
     */
    public static void setBookGrafChart(XYPlot plot){
        plot.getGraphWidget().setDomainLabelPaint(null);
        plot.getGraphWidget().setDomainLabelWidth(0);
        plot.getGraphWidget().setDomainLabelTickExtension(0);
        plot.getGraphWidget().getDomainOriginLinePaint().setAlpha(0);
        plot.getGraphWidget().setDomainOriginLabelPaint(null);
        
        plot.getGraphWidget().setRangeLabelWidth(0);
        plot.getGraphWidget().setRangeLabelPaint(null);
        plot.getGraphWidget().setRangeLabelTickExtension(-25);
        plot.getGraphWidget().getRangeOriginLinePaint().setAlpha(0);
        plot.getGraphWidget().setRangeOriginLabelPaint(null);

        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT); plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f}, 1.0f)); plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(new DashPathEffect(new float[]{1.0f, 1.0f}, 1.0f));
        
        // Paint.setColor with an ARGB value resets alpha, so these opaque colors undo the alpha 0
        // set above and the origin lines become visible.
        plot.getGraphWidget().getDomainOriginLinePaint().setColor(0xff2b2628);
        plot.getGraphWidget().getRangeOriginLinePaint().setColor(0xff2b2628);
        
        plot.getBorderPaint().setAlpha(0);
        plot.getBorderPaint().setColor(Color.TRANSPARENT);
        // Clears the view background in addition to the plot's background paint.
        plot.setBackgroundColor(Color.TRANSPARENT);

        plot.getDomainLabelWidget().setVisible(false);
        plot.getRangeLabelWidget().setVisible(false);

        plot.getLegendWidget().setWidth(0);

        plot.getBackgroundPaint().setAlpha(0);

        plot.getGraphWidget().getBackgroundPaint().setAlpha(0);

    }
}
