/*
 * Circular seek bar: a ring drawn from startAngle to endAngle, in degrees clockwise from the top,
 * with a filled arc up to currentAngle, a round knob, and the value as centered text. The value is
 * kept as the string valueText and derived from the angle by angleToValue, while angleRadians, in
 * canvas radians, places the knob through updateThumbPosition. onMeasure must run before drawing
 * or touch handling, since it sizes the ring and first sets thumbPosition. Dragging the knob moves
 * the angle, passedStart and passedEnd hold it at an end once the finger crosses past, and an
 * OnSeekBarChangeListener hears start, change and stop.
 */
package net.zenlevo.tuition24.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.inschool.inschool.R;

public class HoloCircleSeekBar extends View {

    /**
     * Value shown at endAngle; values scale linearly from 0 at startAngle.
     */
    private int maxValue = 100;

    /**
     * Ring bounds, centered on the origin because onDraw translates the canvas to the view's
     * center.
     */
    private RectF arcBounds = new RectF();

    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint knobPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private SweepGradient gradient;

    private int trackColor;
    private int progressColor;
    private int knobColor;
    private int thumbColor;
    private int textColor;
    private String valueText;

    /**
     * Knob angle in canvas radians, 0 at the right and growing clockwise; angleToRadians and
     * radiansToDegrees convert to and from the clockwise-from-top degrees.
     */
    private float angleRadians;
    /**
     * x of the previous touch, used by onTouchEvent to tell the drag direction when the angle
     * wraps.
     */
    private float lastTouchX;

    private float thumbRadius;
    private float trackRadius;
    /**
     * Half the measured side; both drawing and touches are shifted by it, so coordinates are
     * relative to the center.
     */
    private float centerOffset;
    /**
     * Knob center as {x, y} relative to the view center; null until the first onMeasure.
     */
    private float[] thumbPosition;


    private int strokeWidth;
    private boolean dragging = false;
    private int textSize;
    /**
     * A value from the init_position attribute or setInitPosition, not an angle.
     */
    private int initPosition = -1;
    private int endAngle;
    /**
     * Set once a drag crosses past endAngle; holds the knob there until the finger comes back into
     * the range.
     */
    private boolean passedEnd = false;
    /**
     * Angle in degrees at the previous touch, compared with the new one to detect crossing an end.
     */
    private int previousAngle = 0;
    /**
     * Set once a drag crosses back past startAngle; holds the knob at the start until a clockwise
     * move re-enters the range.
     */
    private boolean passedStart = false;
    private int startAngle = 270;

    private RectF innerBounds = new RectF();
    /**
     * Knob angle in degrees clockwise from the top; the filled arc sweeps from startAngle to it.
     */
    private int currentAngle = 360;
    private boolean showText = true;
    private Rect textBounds = new Rect();

    private OnSeekBarChangeListener seekBarListener;

    public HoloCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0);
    }

    /**
     * Adds 270 so that 0 points up: angle 0 gives 270°, where cos is 0 and sin is -1, straight
     * above the center on a canvas whose y grows downward, and 90 gives 360°, the right side.
     */
    private float angleToRadians(int angle) {
        return (float) (((double) (angle + 270)) * 2 * Math.PI / 360);
    }

    /**
     * Returns the degree of value initPosition plus 90, that is 360 × initPosition / maxValue +
     * 90; with maxValue 100 and 25 it gives 180. Zero, or a value at or above maxValue, gives 90,
     * which callers turn back into angle 0 by subtracting 90.
     */
    private double stepAngle(int initPosition) {
        return ((initPosition != 0) && initPosition < maxValue) ? ((double) 360) / (((double) maxValue) / initPosition) + 90 : 90;
    }

    private float[] polarToPoint(float angle) {
        return new float[]{(float) (trackRadius * Math.cos(angle)), (float) (trackRadius * Math.sin(angle))};
    }

    /**
     * Inverse of angleToRadians, wrapped into 0–359: atan2 of a point straight up is -π/2, which
     * normalizes to 0.75 of a turn, and 270 − 270 = 0; a point to the right gives 0 rad, −270,
     * wrapped to 90.
     */
    private int radiansToDegrees(float rad) {
        float norm = (float) ((double) rad / 2 / Math.PI);
        if (norm < 0) {
            norm += 1;
        }

        int val = (int) (360 * norm - 270);

        return val < 0 ? val + 360 : val;
    }

    /**
     * Value of an angle measured from 0 rather than from startAngle: maxValue × rawAngle /
     * (endAngle − startAngle), truncated. With max 100, start 90 and end 360, an angle of 90 gives
     * 33.
     */
    private int rawAngleToValue(float rawAngle) {
        return (int) (maxValue / ((endAngle - startAngle) / rawAngle));
    }

    /**
     * Value of an angle within the arc: maxValue × (rawAngle − startAngle) / (endAngle −
     * startAngle), truncated. With max 100, range 0–360 and angle 90 it gives 25. At rawAngle
     * equal to startAngle the float division gives infinity, so the result is 0.
     */
    private int angleToValue(float rawAngle) {
        return (int) (maxValue / ((endAngle - startAngle) / (rawAngle - startAngle)));
    }

    /**
     * Attributes are read first, since every paint and the starting angle depend on them. The
     * start angle comes from initPosition, capped at endAngle, and the shown text from that angle.
     */
    private void initFromAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HoloCircleSeekBar, defStyle, 0);
        readAttributes(a);
        a.recycle();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setShader(gradient);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        Paint thumbHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbHaloPaint.setColor(Color.CYAN);
        thumbHaloPaint.setAlpha(204);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStrokeWidth(thumbRadius + 10);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStrokeWidth(thumbRadius);
        knobPaint.setColor(knobColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        Paint pointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerHaloPaint.setColor(Color.WHITE);
        pointerHaloPaint.setStyle(Paint.Style.FILL);


        // Subtracting 90 undoes stepAngle's offset, leaving the degree of initPosition.
        int initAngle = (int) stepAngle(initPosition) - 90;

        currentAngle = (initAngle > endAngle) ? endAngle : initAngle;

        angleRadians = angleToRadians((currentAngle > endAngle) ? endAngle : currentAngle);

        setTextFromAngle(angleToValue(currentAngle));

        invalidate();
    }

    /**
     * Unset attributes fall back to defaults, and a color string that Color.parseColor rejects
     * falls back to a fixed color instead of throwing.
     */
    private void readAttributes(TypedArray a) {
        strokeWidth = a.getInteger(R.styleable.HoloCircleSeekBar_wheel_size, 16);
        thumbRadius = a.getDimension(R.styleable.HoloCircleSeekBar_pointer_size, 8);
        maxValue = a.getInteger(R.styleable.HoloCircleSeekBar_max, 100);

        String pColor = a.getString(R.styleable.HoloCircleSeekBar_wheel_active_color);
        String tColor = a.getString(R.styleable.HoloCircleSeekBar_wheel_unactive_color);
        String kColor = a.getString(R.styleable.HoloCircleSeekBar_pointer_color);
        String thColor = a.getString(R.styleable.HoloCircleSeekBar_pointer_halo_color);
        String textColr = a.getString(R.styleable.HoloCircleSeekBar_text_color);

        textSize = a.getDimensionPixelSize(R.styleable.HoloCircleSeekBar_text_size, 25);

        initPosition = a.getInteger(R.styleable.HoloCircleSeekBar_init_position, 0);
        startAngle = a.getInteger(R.styleable.HoloCircleSeekBar_start_angle, 0);
        endAngle = a.getInteger(R.styleable.HoloCircleSeekBar_end_angle, 360);
        showText = a.getBoolean(R.styleable.HoloCircleSeekBar_show_text, true);
        previousAngle = endAngle;

        // An initPosition below startAngle is replaced by rawAngleToValue(startAngle), the value
        // that startAngle's degrees stand for.
        initPosition = (initPosition >= startAngle) ? initPosition : rawAngleToValue(startAngle);

        try {
            progressColor = (pColor != null) ? Color.parseColor(pColor) : Color.DKGRAY;
        } catch (IllegalArgumentException e) {
            progressColor = Color.DKGRAY;
        }

        try {
            trackColor = (tColor != null) ? Color.parseColor(tColor) : Color.CYAN;
        } catch (IllegalArgumentException e) {
            trackColor = Color.CYAN;
        }

        try {
            knobColor = (kColor != null) ? Color.parseColor(kColor) : Color.CYAN;
        } catch (IllegalArgumentException e) {
            knobColor = Color.CYAN;
        }

        try {
            thumbColor = (thColor != null) ? Color.parseColor(thColor) : Color.DKGRAY;
        } catch (IllegalArgumentException e) {
            thumbColor = Color.CYAN;
        }

        try {
            textColor = (textColr != null) ? Color.parseColor(textColr) : Color.CYAN;
        } catch (IllegalArgumentException e) {
            textColor = Color.CYAN;
        }
    }

    private void updateThumbPosition() {
        thumbPosition = polarToPoint(angleRadians);
    }

    private void setTextFromAngle(int valueInAngle) {
        valueText = String.valueOf(valueInAngle);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        // valueText is only ever set from an int, so this parses back the number shown.
        return Integer.valueOf(valueText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the view center so the centered ring and the knob coordinates line
        // up.
        canvas.translate(centerOffset, centerOffset);

        // drawArc measures from 3 o'clock, so adding 270 starts at 12 o'clock, matching the degree
        // scheme used here.
        canvas.drawArc(arcBounds, 270 + startAngle, endAngle - startAngle, false, trackPaint);

        // Capped at the full span so the filled arc never passes endAngle.
        int sweep = (currentAngle > endAngle) ? (endAngle - startAngle) : currentAngle - startAngle;

        canvas.drawArc(arcBounds, 270 + startAngle, sweep, false, progressPaint);

        canvas.drawCircle(thumbPosition[0], thumbPosition[1], thumbRadius, thumbPaint);

        // The knob is an inner disc at 1/1.2 of thumbRadius drawn over the outer one.
        canvas.drawCircle(thumbPosition[0], thumbPosition[1], (float) (thumbRadius / 1.2), knobPaint);

        textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
        if (showText) {
            // Centered horizontally by measured width and vertically by half the text's bound
            // height.
            canvas.drawText(valueText, arcBounds.centerX() - textPaint.measureText(valueText) / 2, arcBounds.centerY() + textBounds.height() / 2, textPaint);
        }
    }

    /**
     * Forces a square of the smaller measured side and sizes the ring from it, leaving thumbRadius
     * of margin so the knob stays inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int dh = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        int min = Math.min(dw, dh);

        setMeasuredDimension(min, min);

        centerOffset = min * 0.5f;

        // For example, a 200px square with thumbRadius 8 gives a center offset of 100 and a ring
        // radius of 92.
        trackRadius = centerOffset - thumbRadius;

        arcBounds.set(-trackRadius, -trackRadius, trackRadius, trackRadius);

        innerBounds.set(-trackRadius / 2, -trackRadius / 2, trackRadius / 2, trackRadius / 2);

        updateThumbPosition();
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; only the angle is saved, so the shown
     * value is recomputed from it with the current maxValue and range.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle savedState = (Bundle) state;
        Parcelable superState = savedState.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        angleRadians = savedState.getFloat("angle");

        currentAngle = radiansToDegrees(angleRadians);

        setTextFromAngle(angleToValue(currentAngle));

        updateThumbPosition();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        state.putParcelable("parent", superState);
        state.putFloat("angle", angleRadians);
        return state;
    }

    /**
     * Drags the knob: touches are taken relative to the center, and returning true claims the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX() - centerOffset;
        float touchY = event.getY() - centerOffset;

        // Only touches inside a square of side 2 × thumbRadius / 1.2 around the knob count, so a
        // drag stops following once the finger leaves it.
        // Lifting the finger ends the drag wherever it is.
        boolean onKnob = new RectF(thumbPosition[0] - (float) (thumbRadius / 1.2), thumbPosition[1] - (float) (thumbRadius / 1.2), thumbPosition[0] + (float) (thumbRadius / 1.2), thumbPosition[1] + (float) (thumbRadius / 1.2)).contains(touchX, touchY);


        // Touches off the knob are refused unless they are a lift, so a lift always ends tracking.
        if (!onKnob && event.getAction() != MotionEvent.ACTION_UP) return false;


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // atan2 of the center-relative point gives the canvas angle directly.
                angleRadians = (float) Math.atan2(touchY, touchX);
                passedEnd = passedStart = false;
                dragging = true;

                currentAngle = radiansToDegrees(angleRadians);
                previousAngle = currentAngle;

                // A press beyond endAngle clamps to it and leaves the text and knob unchanged.
                if (currentAngle > endAngle) {
                    currentAngle = endAngle;
                    passedEnd = true;
                }

                if (!passedEnd) {
                    setTextFromAngle(angleToValue(currentAngle));
                    updateThumbPosition();
                    invalidate();
                }
                if (seekBarListener != null) {
                    seekBarListener.onStartTracking(this);
                }
                break;

            case MotionEvent.ACTION_UP:

                dragging = false;
                if (seekBarListener != null) {
                    seekBarListener.onStopTracking(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves change nothing unless a press on the knob started a drag.
                if (dragging) {
                    angleRadians = (float) Math.atan2(touchY, touchX);

                    int degrees = radiansToDegrees(angleRadians);

                    // Detect the thumb being dragged past either end of the arc.
                    if ((previousAngle > degrees && degrees < 60) && (touchX > lastTouchX) && previousAngle > 60) {
                        if (!passedEnd && !passedStart) passedEnd = true;
                    } else if (previousAngle >= startAngle && previousAngle <= 90 && degrees <= 359 && degrees >= 270 && touchX < lastTouchX) {
                        if (!passedStart && !passedEnd) passedStart = true;
                    } else if (degrees >= endAngle && !passedStart && previousAngle < degrees) {
                        passedEnd = true;
                    } else if (degrees < endAngle && passedEnd && previousAngle > endAngle) {
                        passedEnd = false;
                    } else if (degrees < startAngle && previousAngle > degrees && !passedEnd) {
                        passedStart = true;
                    } else if (passedStart) {
                        if (previousAngle < degrees && (degrees > startAngle) && degrees < endAngle)
                            passedStart = false;
                    }
                    if (passedEnd) {
                        // endAngle − 1 keeps the knob just short of the end while the text shows
                        // maxValue.
                        currentAngle = endAngle - 1;
                        angleRadians = angleToRadians(currentAngle);
                        setTextFromAngle(maxValue);
                    } else if (passedStart) {
                        currentAngle = startAngle;
                        angleRadians = angleToRadians(currentAngle);
                        setTextFromAngle(0);
                    } else {
                        currentAngle = degrees;

                        int valueInAngle = angleToValue(currentAngle);

                        setTextFromAngle(valueInAngle);
                    }
                    updateThumbPosition();

                    invalidate();

                    if (seekBarListener != null) {
                        // Sent on every move while dragging, even when the knob is pinned at an
                        // end.
                        seekBarListener.onProgressChanged(this, Integer.parseInt(valueText), true);
                    }
                    // The raw angle, not the clamped one, is kept so the next move compares
                    // against where the finger was.
                    previousAngle = degrees;
                    break;
                }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        lastTouchX = touchX;

        return true;
    }

    public void setInitPosition(int position) {
        // The number is the shown value; the thumb goes to its angle, as at construction.
        initPosition = position;
        setTextFromAngle(position);
        angleRadians = angleToRadians((int) stepAngle(initPosition) - 90);
        // Recomputing degrees from radians wraps the angle into 0–359.
        currentAngle = radiansToDegrees(angleRadians);
        updateThumbPosition();
        invalidate();
    }

    /**
     * The knob keeps its angle; only the shown value is recomputed for the new maximum.
     */
    public void setMax(int max) {
        maxValue = max;

        setTextFromAngle(angleToValue(currentAngle));

        updateThumbPosition();

        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    /**
     * Maps the value to a knob angle: 0 goes to startAngle, maxValue to endAngle, and anything
     * else to value / maxValue × 360 + 1 degrees, a share of a full circle rather than of the
     * start–end span. The extra degree stops truncation from showing one less: with range 0–360
     * and max 100, value 33 gives 118 + 1 = 119, whose value is 33, where 118 alone would show 32.
     */
    public void setValue(float value) {
        int position;
        if (value == 0) {
            position = startAngle;
        } else if (value == maxValue) {
            position = endAngle;
        } else {
            position = (int) ((value / maxValue) * 360.0) + 1;
        }

        currentAngle = position;

        angleRadians = angleToRadians(currentAngle);

        setTextFromAngle(angleToValue(currentAngle));

        updateThumbPosition();

        invalidate();
    }

    /**
     * Drag callbacks: start on a press on the knob, change on each move while dragging, stop on
     * any lift.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(HoloCircleSeekBar seekBar, int progress, boolean fromUser);

        void onStartTracking(HoloCircleSeekBar seekBar);

        void onStopTracking(HoloCircleSeekBar seekBar);
    }
}
