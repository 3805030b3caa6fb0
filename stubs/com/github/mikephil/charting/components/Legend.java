// Stand-in for MPAndroidChart's Legend (library not served): the list of colours and labels under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
