// A stand-in for MPAndroidChart's Description, written from the app's calls: Data switches it off.
package com.github.mikephil.charting.components;

/**
 * The text a chart draws in its bottom right corner while enabled.
 */
public class Description {

    private boolean mEnabled = true;
    private String mText = "Description Label";

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getText() {
        return mText;
    }
}
