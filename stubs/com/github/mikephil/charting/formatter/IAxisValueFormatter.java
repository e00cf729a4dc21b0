// A stand-in for MPAndroidChart's IAxisValueFormatter, written from the app's calls: the app names
// axis positions through it (MyXAxisValueFormatter).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis position into the label drawn there.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
