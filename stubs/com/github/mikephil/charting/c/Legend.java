// Replacement of MPAndroidChart 2.x's Legend doing real work: the row of line labels under a chart.
package com.github.mikephil.charting.c;

/** The labels of the lines, each after a square of its colour, drawn under the chart. */
public class Legend extends ComponentBase {
}
