/*
 * Fits a 1920 by 1080 design area into the screen while keeping its 16:9 ratio, and centres a
 * RelativeLayout at that size. init stores the screen size in a shared instance, which getInstance
 * then returns.
 */
package net.zenlevo.tuition24.helpers;

import android.widget.RelativeLayout;

import org.json.JSONException;

public class ScreenScaler {

    public static ScreenScaler instance;
    /**
     * These fields are static, so constructing any instance overwrites the size seen by all
     * instances.
     */
    private static int screenWidth;
    private static int screenHeight;
    private int designWidth = 1920;
    private int designHeight = 1080;

    public ScreenScaler(int screenWidth,int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }


    /**
     * Throws until init has been called once.
     */
    public static synchronized ScreenScaler getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() before getInstance()");
        }
        return instance;
    }

    public static synchronized ScreenScaler init(int width,int height) {
        instance = new ScreenScaler(width,height);
        return instance;
    }

    /**
     * Uses the smaller of the two scale factors so the result fits in both directions; for
     * example, a 1280 by 800 screen gives a width factor of 0.667 and a height factor of 0.741, so
     * the size is 1280 by 720.
     */
    private double [] scaleSize (double designWidth, double designHeight, double sceneWidth, double sceneHeight){
        double heightScale = sceneHeight / designHeight;
        double widthScale = sceneWidth / designWidth;
        double scale = Math.min(widthScale, heightScale);
        double[] newScale = {designWidth * scale, designHeight *  scale};
        return newScale;
    }

    public double[] getScaledSize() {
        return scaleSize(designWidth,designHeight,screenWidth,screenHeight);
    }

    public synchronized void applyToLayout(RelativeLayout layout) throws JSONException {
        double newSizes[] = scaleSize(designWidth,designHeight,screenWidth,screenHeight);

        // The casts drop any fraction, rounding toward zero.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)newSizes[0],(int)newSizes[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        layout.setLayoutParams(params);

    }
}
