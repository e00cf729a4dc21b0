// A stand-in for MPAndroidChart's XAxis, written from the app's calls: Data sets its label count,
// position and value formatter.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a chart. Its labels go above the bars (TOP, the default) or below them.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
