/*
 * Text view that, when built with a context and attribute set, loads the asset font named by
 * Global.fontName and applies it; a new Typeface is created for every instance.
 */
package net.zenlevo.tuition24.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.zenlevo.tuition24.Global;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttrs(attrs);
    }

    private void setAttrs(AttributeSet attrs) {
        Typeface font = Typeface.createFromAsset(
                getContext().getAssets(), Global.fontName);
        this.setTypeface(font);
    }
}
