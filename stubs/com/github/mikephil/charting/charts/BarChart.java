// A stand-in for MPAndroidChart's BarChart, written from the app's calls: Data (through the
// content_data layout) gives it a BarData, switches off the description and legend, sets the
// x axis, draws values above the bars and animates the bars in.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

/**
 * Draws vertical bars, one per entry, each centred on its x position and 0.85 of a step wide,
 * scaled so that the range from 0 to the largest value fills the height. The value is printed at
 * the bar's end and the x axis labels run along the top or the bottom.
 */
public class BarChart extends View {

    private static final float BAR_WIDTH = 0.85f;

    private BarData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private boolean mDrawValueAboveBar = true;
    /**
     * The stand-in draws at one fixed scale, so, as in the library at its default zoom, there is
     * nothing to drag whatever this says.
     */
    private boolean mDragEnabled = true;
    private float mExtraRightOffset = 0f;
    /** Share of the bars drawn (x) and of their heights (y), 0 to 1, moved by animateXY. */
    private float mPhaseX = 1f;
    private float mPhaseY = 1f;
    private final float mDensity;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(10f * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * Extra space at the right, in dp.
     */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset * mDensity;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Over durationMillisX more and more bars appear, left to right; over durationMillisY they
     * grow from nothing to full height.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f);
        animatorX.setDuration(durationMillisX);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f);
        animatorY.setDuration(durationMillisY);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseX = 0f;
        mPhaseY = 0f;
        animatorX.start();
        animatorY.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = 4f * mDensity;

        if (mData == null) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }

        float offset = 10f * mDensity;
        float left = getPaddingLeft() + offset;
        float right = getWidth() - getPaddingRight() - offset - mExtraRightOffset;
        float top = getPaddingTop() + offset;
        float bottom = getHeight() - getPaddingBottom() - offset;

        // the legend and the description share one line under everything else
        float footerBaseline = bottom - fm.descent;
        if (mLegend.isEnabled() || mDescription.isEnabled()) {
            bottom -= textHeight + gap;
        }
        float labelBaseline;
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            labelBaseline = top - fm.ascent;
            top += textHeight + gap;
        } else {
            labelBaseline = bottom - fm.descent;
            bottom -= textHeight + gap;
        }
        // room for the values printed beyond the ends of the bars
        top += textHeight;
        bottom -= textHeight;
        if (right <= left || bottom <= top) {
            return;
        }

        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = 0f;
        float yMax = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }

        float unit = (right - left) / (xMax - xMin + 1f);
        float halfBar = unit * BAR_WIDTH / 2f;
        float zeroY = bottom - (0f - yMin) / (yMax - yMin) * (bottom - top);

        for (BarDataSet set : mData.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            for (int i = 0; i < count; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = left + (e.getX() - xMin + 0.5f) * unit;
                float endY = bottom - (e.getY() * mPhaseY - yMin) / (yMax - yMin) * (bottom - top);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(cx - halfBar, Math.min(endY, zeroY), cx + halfBar, Math.max(endY, zeroY), mBarPaint);

                boolean up = (e.getY() >= 0) == mDrawValueAboveBar;
                float valueY = up ? endY - gap / 2f - fm.descent : endY + gap / 2f - fm.ascent;
                canvas.drawText(formatValue(e.getY()), cx, valueY, mTextPaint);
            }
        }

        // labels at every step-th position, so that no more than the label count are drawn
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        int step = Math.max(1, (int) Math.ceil((xMax - xMin + 1f) / mXAxis.getLabelCount()));
        for (float x = xMin; x <= xMax; x += step) {
            String label = formatter != null ? formatter.getFormattedValue(x, mXAxis) : formatValue(x);
            canvas.drawText(label, left + (x - xMin + 0.5f) * unit, labelBaseline, mTextPaint);
        }

        if (mLegend.isEnabled()) {
            float x = left;
            float square = textHeight * 0.8f;
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (BarDataSet set : mData.getDataSets()) {
                mBarPaint.setColor(set.getColor(0));
                canvas.drawRect(x, footerBaseline - square, x + square, footerBaseline, mBarPaint);
                x += square + gap;
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, footerBaseline, mTextPaint);
                x += mTextPaint.measureText(label) + 2 * gap;
            }
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (mDescription.isEnabled()) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), right, footerBaseline, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /**
     * Whole numbers without decimals, anything else with one.
     */
    private static String formatValue(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
