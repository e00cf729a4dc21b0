// A stand-in for MPAndroidChart's Legend, written from the app's calls: Data switches it off.
package com.github.mikephil.charting.components;

/**
 * While enabled, the chart draws each data set's first colour and label in its bottom left corner.
 */
public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
