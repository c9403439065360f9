/*
 * A custom View that records the tutor's finger strokes and text onto an offscreen bitmap, replays
 * actions received from elsewhere, and copies that bitmap to the screen in onDraw. Strokes and
 * text are kept in an ordered action list, and redrawAll rebuilds the bitmap by replaying only
 * those whose bounds, shifted by the scroll, meet the visible rectangle. Scroll is held twice: as
 * a pixel offset scrollY and as a percent of the view height in scrollOffset. Local text, images,
 * strokes and scrolls are reported to a TutorDrawingListener, and images go to an ImagePanel
 * supplied by setListeners. onSizeChanged supplies the size, bitmap, canvas and current path that
 * drawing depends on.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.helpers.ImagePanel;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableImage;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePaint;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePath;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableText;

/**
 * This is a canvas which is used to either draw something on it, or
 * receive drawing actions from a remote source and render them.
 */
public class TutorView extends View {

    /**
     * Static, so it applies to every instance; when set, onDraw keeps a copy of the bitmap.
     */
    public static boolean cacheEnabled;

    /**
     * With caching on, onDraw only shows the cached copy once one exists.
     */
    public static boolean skipDrawWhenCached;
    ScrollListener scrollListener;
    /**
     * The vertical scroll offset of the current view. All path actions will need to
     * be calculated by taking this offset into account, or removing this offset.
     */
    int scrollY = 0;
    /**
     * Scroll position in percent of contentHeight: 50 with a height of 1200 gives scrollY 600.
     */
    int scrollOffset = 0;
    /**
     * Both are set in onSizeChanged and stay 0 until the first layout.
     */
    int contentHeight;
    int contentWidth;
    public TutorDrawingListener tutorDrawingListener;
    TouchListener touchListener;
    TouchPositionListener touchPositionListener;
    ImagePanel imageStore;

    /**
     * Read only by onDraw when caching is enabled.
     */
    private boolean needsRedraw = true;
    /**
     * bitmap is the offscreen surface every draw writes to through canvas; cachedBitmap is a copy
     * taken in onDraw.
     */
    private Bitmap bitmap, cachedBitmap;
    private Canvas canvas;
    private SerializablePaint paint;
    /**
     * Stroke in progress, in content coordinates; null until onSizeChanged, which setBrushSize and
     * setPaintColor depend on.
     */
    private SerializablePath currentPath;
    private int color = Color.WHITE;
    private float brushSize = 10;
    /**
     * Ordered history replayed by redrawAll; an undo removes its last entry.
     */
    private final ArrayList<SerializableAction> actions = new ArrayList<>();
    /**
     * View-space rectangle used to skip actions that are out of view; null until onSizeChanged.
     */
    RectF visibleRect;
    DisplayMetrics displayMetrics;
    boolean editable = true;
    /**
     * Used to limit live stroke rendering to once per 50 ms.
     */
    long lastDrawTime = 0;
    /**
     * One-shot flag set by getTouchPosition and cleared by the next ACTION_DOWN.
     */
    boolean touchPositionPending = false;

    public TutorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * needsRedraw is set again after redrawAll so onDraw's cache branch still sees a pending
     * redraw.
     */
    private void redraw() {
        needsRedraw = true;
        redrawAll();
        needsRedraw = true;
    }

    private float scaleStroke(float strokeWidth) {
        // Stroke widths are relative to a 2000-pixel-wide view: width 10 at contentWidth 1000
        // becomes 5.
        return (contentWidth / 2000f) * strokeWidth;
    }


    private void drawPath(SerializablePath path) {

        // Works on copies, so the stored path and paint keep their content coordinates and
        // unscaled width.
        Path newPath = new Path(path);
        newPath.offset(0, -scrollY);

        float originalSize = path.getPaint().getStrokeWidth();
        SerializablePaint scaledPaint = new SerializablePaint(path.getPaint());
        scaledPaint.setStrokeWidth(scaleStroke(originalSize));

        canvas.drawPath(newPath, scaledPaint);
        invalidate();

    }

    /**
     * Runs on the UI thread; the image is placed at the current scrollY, and the reported action
     * carries scrollOffset as a percent, which applyAction turns back into pixels. Images are not
     * added to the action list.
     */
    public void addImage(final String url, final float width, final float height) {
        Log.i("imageeeee", url);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                imageStore.addImage(Global.cdnUrl + url, scrollY, width / height);

                SerializableImage serializableImage = new SerializableImage(url, width, height, scrollOffset);
                SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_IMAGE, serializableImage);

                if (tutorDrawingListener != null) {

                    tutorDrawingListener.onAction(action);

                }


            }
        });
    }

    /**
     * x and y are fractions of the view size: x 0.5 on an 800-pixel-wide view draws at 400. The
     * text is drawn at once, appended to the history and reported.
     */
    public void addText(String t, float x, float y, float size) {

        SerializablePaint textPaint = new SerializablePaint();
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        float originalStroke = size / 10;
        textPaint.setStrokeWidth(scaleStroke(originalStroke));

        canvas.drawText(t, x * contentWidth, y * contentHeight - scrollY, textPaint);

        invalidate();

        SerializableText text = new SerializableText(t, x, y, size, color);
        SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_TEXT, text);

        actions.add(action);

        if (tutorDrawingListener != null) {
            tutorDrawingListener.onAction(action);
        }

    }

    public void addColoredText(String t, float x, float y, float size, int color) {

        // The color persists, so later addText calls use it too.
        this.color = color;

        addText(t, x, y, size);

    }

    void init() {

        // Display metrics are read only outside edit mode, since the context is cast to an
        // Activity.
        if (!isInEditMode()) {
            displayMetrics = new DisplayMetrics();
            Activity act = (Activity) getContext();
            act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        paint = new SerializablePaint();
        paint.setColor(color);
        paint.setStrokeWidth(brushSize);

    }

    public boolean getEnableEdit() {
        return editable;
    }

    /**
     * Returns nothing; the next ACTION_DOWN while editable reports its position as fractions of
     * the view size to touchPositionListener.
     */
    public void getTouchPosition() {

        touchPositionPending = true;

    }

    public synchronized void applyAction(final SerializableAction action) {

        // Images are placed on the UI thread and never enter the action list.
        if (action.getActionType() == SerializableAction.ActionType.TYPE_IMAGE) {

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SerializableImage si = (SerializableImage) action.getSerializable();

                    float width = si.width;
                    float height = si.height;
                    float position = si.position;

                    // Percent to pixels: position 25 with contentHeight 1200 gives 300.
                    int scrollY = (int) (position * (contentHeight / 100f));

                    imageStore.addImage(Global.cdnUrl + si.imageUrl, scrollY, width / height);

                }
            });

            return;
        }

        if (action.getActionType() == SerializableAction.ActionType.TYPE_CLEAR) {

            scrollY = 0;
            scrollOffset = 0;
            // This reports a scroll of 0 and redraws before the history is cleared.
            scrollByPercent(0, 0);

            actions.clear();

            imageStore.clearImages();

            redrawAll();

        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_UNDO) {

            if (!actions.isEmpty()) {
                // The undo removes the newest action and then falls through to redrawAll; it is
                // itself never stored.
                actions.remove(actions.size() - 1);


            }

        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_SCROLL) {

            int scrollOffset = (Integer) action.getSerializable();

            // scrollToPercent redraws and reports the scroll; the action is not stored.
            scrollToPercent(0, scrollOffset);

            return;


        }

        if (action.getActionType() != SerializableAction.ActionType.TYPE_UNDO) {

            synchronized (actions) {

                actions.add(action);

            }

        }

        redrawAll();
    }

    /**
     * Renders one action onto the given canvas. A scroll action sets the scroll from its percent,
     * then redraws every stroke that comes before it in actions and is in view; that loop needs
     * the action to be in the list.
     */
    public synchronized void drawAction(SerializableAction action, Canvas canvas) {

        if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAW) {

            Path newPath = new Path(action.getSerializablePath());
            newPath.offset(0, -scrollY);

            float originalSize = action.getSerializablePath().getPaint().getStrokeWidth();
            SerializablePaint scaledPaint = new SerializablePaint(action.getSerializablePath().getPaint());
            scaledPaint.setStrokeWidth(scaleStroke(originalSize));

            canvas.drawPath(newPath, scaledPaint);

        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_SCROLL) {

            int scrollVal = (Integer) action.getSerializable();
            // A scroll up while already at the top is ignored.
            if (scrollVal < 0 && scrollY == 0) {

                return;

            }
            this.scrollOffset = scrollVal;

            this.scrollY = (int) (scrollOffset * contentHeight / 100f);
            Log.println(Log.ASSERT, "scroll", scrollY + "d");
            int index = 0;
            while (action != actions.get(index)) {
                if (actions.get(index).getActionType() == SerializableAction.ActionType.TYPE_DRAW) {

                    Path newPath = new Path(actions.get(index).getSerializablePath());
                    newPath.offset(0, -scrollY);
                    RectF bounds = new RectF();
                    newPath.computeBounds(bounds, true);

                    // check if in view ...
                    if (bounds.intersect(visibleRect)) {

                        drawAction(actions.get(index), canvas);

                    }

                } else if (actions.get(index).getActionType() == SerializableAction.ActionType.TYPE_TEXT) {


                }
                index++;

            }

        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_TEXT) {

            SerializableText t = (SerializableText) action.getSerializable();

            // Replaying text only draws it, as addText does; the action is already in the list.
            SerializablePaint textPaint = new SerializablePaint();
            textPaint.setTextSize(t.size);
            textPaint.setColor(t.color);
            textPaint.setStrokeWidth(scaleStroke(t.size / 10));
            canvas.drawText(t.text, t.x * contentWidth, t.y * contentHeight - scrollY, textPaint);

        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }

    public void dispatchAction(SerializableAction action) {

        if (tutorDrawingListener != null) {

            tutorDrawingListener.onAction(action);

        }

    }

    /**
     * Creates a new bitmap on each call and replays only strokes and text that meet visibleRect.
     * Other action types are skipped, and a failing action is skipped without stopping the rest.
     * postInvalidate can be called off the UI thread.
     */
    public void redrawAll() {
        try {
            bitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bitmap);

            for (SerializableAction action : actions) {
                try{
                    if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAW) {

                        Path newPath = new Path(action.getSerializablePath());
                        newPath.offset(0, -scrollY);
                        RectF bounds = new RectF();
                        newPath.computeBounds(bounds, true);

                        // check if in view ...
                        if (!bounds.intersect(visibleRect)) {

                            continue;

                        }

                    } else if (action.getActionType() == SerializableAction.ActionType.TYPE_TEXT) {

                        SerializableText t = (SerializableText) action.getSerializable();

                        SerializablePaint paint = new SerializablePaint();
                        paint.setTextSize(t.size);
                        float originalStroke = t.size / 10;
                        // The unscaled stroke only affects this bounds test, not the drawn text.
                        paint.setStrokeWidth(originalStroke);

                        // check if in view ...
                        Rect rect = new Rect();
                        paint.getTextBounds(t.text, 0, t.text.length(), rect);
                        // getTextBounds is relative to the baseline, so the box is moved to the
                        // text's pixel position minus scrollY.
                        RectF rectF = new RectF(t.x * contentWidth + rect.left, t.y * contentHeight - scrollY + rect.top, t.x * contentWidth + rect.right, t.y * contentHeight - scrollY + rect.bottom);
                        if (!rectF.intersect(visibleRect)) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    drawAction(action, canvas);

                }catch ( Exception e){

                }
            }
            postInvalidate();
        }catch (Exception ex){

        }

    }

    public void scrollByPercent(int x, int y) {

        // Relative scroll: with scrollY 0, height 1000 and y 10, scrollY becomes 100 and
        // scrollOffset 10. A scroll up at the top is ignored.
        if (y < 0 && scrollY == 0) {

            return;

        }
        this.scrollY = (int) (scrollY + contentHeight * y / 100f);
        this.scrollOffset += y;

        Log.println(Log.ASSERT, "scroll", "" + scrollY);

        // Reports the total offset, not the step.
        SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_SCROLL, scrollOffset);

        if (tutorDrawingListener != null) {

            tutorDrawingListener.onAction(action);

        }

        if (scrollListener != null) {

            scrollListener.onScroll(0, scrollY);

        }

        redraw();

    }

    public void scrollToPercent(int x, int y) {

        // Absolute scroll: y is the new percent, and both fields are set from it.
        if (y < 0 && scrollY == 0) {

            return;

        }
        this.scrollY = (int) (y * (contentHeight / 100f));
        this.scrollOffset = y;

        SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_SCROLL, y);

        if (tutorDrawingListener != null) {

            tutorDrawingListener.onAction(action);

        }

        if (scrollListener != null) {

            scrollListener.onScroll(0, scrollY);

        }

        redraw();

    }

    /**
     * Like a received TYPE_CLEAR, this resets scrollOffset with scrollY.
     */
    public void clear(int drawIndex) {

        scrollY = 0;
        scrollOffset = 0;
        // Unlike the scroll methods, this reset is not reported to tutorDrawingListener.
        imageStore.scrollListView(0, scrollY);
        // Rebuilt from the current size so culling matches the whole view again.
        visibleRect = new RectF(0, 0, contentWidth, contentHeight);
        actions.clear();

        imageStore.clearImages();

        redraw();

    }

    public void setListeners(ScrollListener l, ImagePanel imagePanel) {

        scrollListener = l;
        imageStore = imagePanel;

    }

    @Override
    public void onDraw(Canvas canvas) {


        // With a pending redraw, the flag is cleared and another pass is requested; otherwise the
        // cached copy is shown.
        if (cacheEnabled) {

            if (needsRedraw && !skipDrawWhenCached) {

                needsRedraw = false;
                invalidate();

            } else {

                if (cachedBitmap != null) {

                    // rendering blazing fast ... no calculations, just canvas calls :->

                    canvas.drawBitmap(cachedBitmap, 0, 0, null);

                }

            }

            // When this is set, the cache is not refreshed in this pass, once there is one.
            if (skipDrawWhenCached && cachedBitmap != null) {

                return;

            }
        }

        // The cache copy is refreshed from bitmap on every pass that reaches here.
        canvas.drawBitmap(bitmap, 0, 0, null);

        if (cacheEnabled) {

            cachedBitmap = Bitmap.createBitmap(bitmap);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.i("onsize", w + " " + h + " " + oldw + " " + oldh);

        // The new path keeps the current paint.
        currentPath = new SerializablePath(w, h);
        currentPath.setPaint(paint);

        contentHeight = h;
        contentWidth = w;
        // The new bitmap is blank; earlier drawing reappears only after redrawAll.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        visibleRect = new RectF(0, 0, contentWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When not editable, events go to touchListener and false is returned, so the view does
        // not take the gesture.
        if (!editable) {

            if (touchListener != null) {

                touchListener.onTouch(event);

            }

            return false;

        } else {

            float eventX = event.getX();
            // Adding scrollY stores points in content coordinates; drawPath subtracts it again
            // when rendering.
            float eventY = event.getY() + scrollY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if (touchPositionPending) {

                        // Fractions of the view size: a touch at x 400 on an 800-pixel-wide view
                        // gives 0.5.
                        touchPositionListener.onPosition(eventX / contentWidth, eventY / contentHeight);

                        touchPositionPending = false;

                    }

                    currentPath.moveTo(eventX, eventY);
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    currentPath.lineTo(eventX, eventY);
                    break;

                case MotionEvent.ACTION_UP: {

                    currentPath.lineTo(eventX, eventY);
                    // The finished stroke is stored, reported and drawn, then replaced by an empty
                    // path sharing the same paint.
                    actions.add(new SerializableAction(currentPath));

                    if (tutorDrawingListener != null) {
                        tutorDrawingListener.onDraw(currentPath);
                    }

                    drawPath(currentPath);
                    currentPath = new SerializablePath(currentPath.getPaint());
                    break;
                }

                default:
                    // Other actions are not handled, so the view gives up the event and nothing is
                    // drawn.
                    return false;
            }

            // Renders the partial stroke at most every 50 ms; after ACTION_UP this draws the new,
            // empty path.
            if ((System.currentTimeMillis() - lastDrawTime) > 50) {

                drawPath(currentPath);

                lastDrawTime = System.currentTimeMillis();

            }

        }

        return true;
    }

    public void setBrushSize(float brushSize) {
        // A copy is made instead of changing the paint, so strokes already stored keep their
        // width; setPaintColor does the same for color.
        paint = new SerializablePaint(paint);
        paint.setStrokeWidth(brushSize);
        this.brushSize = brushSize;
        currentPath.setPaint(paint);
    }

    public void setEnableEdit(boolean enable) {

        this.editable = enable;

    }

    public void setOnTouchListen(TouchListener listen) {

        touchListener = listen;

    }

    public void setPaintColor(int color) {
        paint = new SerializablePaint(paint);
        paint.setColor(color);
        this.color = color;
        currentPath.setPaint(paint);
    }


    public void setTouchPositionListener(TouchPositionListener listener) {

        touchPositionListener = listener;

    }

    public void setTutorDrawingListener(TutorDrawingListener listener) {
        tutorDrawingListener = listener;
    }

    /**
     * Receives locally made actions: completed strokes through onDraw, everything else through
     * onAction.
     */
    public interface TutorDrawingListener {
        void onDraw(SerializablePath path);
        void onAction(SerializableAction action);
    }

    public interface TouchPositionListener {
        void onPosition(float x, float y);
    }

    public interface TouchListener {

        void onTouch(MotionEvent event);
    }

    public interface ScrollListener {
        void onScroll(int x, int y);
    }

}
