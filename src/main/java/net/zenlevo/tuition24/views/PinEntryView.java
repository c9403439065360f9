package net.zenlevo.tuition24.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry field for a numeric one-time code of a fixed number of digits; longer input is cut off.
 */
public class PinEntryView extends AppCompatEditText {
    private final int digits = 4;

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
    }

    /**
     * Number of digits a complete code has.
     */
    public int getDigits() {
        return digits;
    }
}
