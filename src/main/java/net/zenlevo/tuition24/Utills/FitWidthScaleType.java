/*
 * Fresco scale type that scales the image evenly so that its width matches the parent's width.
 */
package net.zenlevo.tuition24.Utills;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class FitWidthScaleType implements ScalingUtils.ScaleType {

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
        float scale;
        float dx = 0;
        float dy = 0;

        // For example, a parent 1080 wide and an image 540 wide give a scale of 2 on both axes, so
        // the height doubles as well.
        scale = (float) parentRect.width() / childWidth;
        childHeight = parentRect.height();

        dx = parentRect.left;
        dy = parentRect.top;

        // The matrix holds scale only, with no translation.
        outTransform.setScale(scale, scale);

        return outTransform;
    }
}
