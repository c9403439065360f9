/*
 * Records finger strokes and placed text as a list of SerializableAction items and paints them
 * into an off-screen bitmap that onDraw copies to the screen. Touches build currentPath in content
 * coordinates, screen y plus scrollY; lifting the finger stores it, reports it to the
 * TutorDrawingListener and draws it. applyAction takes actions from elsewhere, edits the list and
 * calls rebuildBitmap, which replays each stroke or text overlapping the visible rectangle,
 * shifted up by scrollY. onSizeChanged must run before anything draws, since it sets the size,
 * bitmap, canvas, visibleRect and currentPath.
 */
package net.zenlevo.tuition24.views;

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

import net.zenlevo.tuition24.Utills.MoveAnimator;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePaint;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePath;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableText;

public class EquationView extends View {
    /**
     * Receives each text, scroll and completed stroke this view produces; when null, nothing is
     * reported.
     */
    public TutorDrawingListener tutorListener;
    DisplayMetrics displayMetrics;
    /**
     * Copy of the last bitmap shown, used only when TutorView.cacheEnabled is set.
     */
    private Bitmap cachedBitmap;
    /**
     * Set by requestRedraw and cleared by onDraw, which then schedules one more frame.
     */
    private boolean pendingRedraw = true;
    /**
     * Off-screen image of the visible content; bufferCanvas draws into it and onDraw copies it
     * out. It is replaced on every rebuild and size change.
     */
    private Bitmap contentBitmap;
    private int paintColor = Color.WHITE;
    private float brushSize = 10;
    private SerializablePaint paint;
    private Canvas bufferCanvas;
    /**
     * Stroke being drawn, in content coordinates; recreated on size change and after each finger
     * lift.
     */
    private SerializablePath currentPath;
    /**
     * Replay history in order; undo drops the last entry and rebuildBitmap redraws from what
     * remains.
     */
    private final ArrayList<SerializableAction> actions = new ArrayList<>();
    int viewHeight;
    int viewWidth;
    boolean enableEdit = false;
    TouchPositionListener touchListener;
    /**
     * Vertical scroll in pixels, subtracted from every stored y when drawing.
     */
    int scrollY = 0;
    /**
     * Sum of the scroll steps requested, in percent of view height rather than pixels.
     */
    int scrollTotal = 0;
    /**
     * Area in view pixels; only items whose bounds overlap it are replayed.
     */
    RectF visibleRect;
    /**
     * Time of the last live-stroke draw, used to limit redrawing during a drag to one per 50 ms.
     */
    long lastDrawTime = 0;
    /**
     * One-shot flag: the next touch-down reports its position, then clears it.
     */
    boolean touchPositionRequested = false;

    public EquationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void register() {
        MoveAnimator.getInstance(getContext()).moveLeft(this);
    }

    public void unregister() {
        MoveAnimator.getInstance(getContext()).moveRight(this);
    }

    private void requestRedraw() {
        pendingRedraw = true;
        // rebuildBitmap replays the whole action list; the flag is set again afterwards so the
        // next onDraw still sees a redraw pending.
        rebuildBitmap();
        pendingRedraw = true;
    }

    // Stroke widths are stored relative to a 2000px wide surface.
    private float scaleToWidth(float value) {
        // For example, on a 1000px wide view a stored width of 10 is drawn 5px wide.
        return viewWidth / 2000.0F * value;
    }

    private void drawLivePath(SerializablePath currentPath) {
        // The stored path is copied so the scroll offset does not change the recorded coordinates.
        Path copy = new Path(currentPath);
        copy.offset(0, -scrollY);
        SerializablePaint paint;
        float strokeWidth = currentPath.getPaint().getStrokeWidth();
        paint = new SerializablePaint(currentPath.getPaint());
        paint.setStrokeWidth(scaleToWidth(strokeWidth));
        // Drawn straight into the buffer without a rebuild, so a stroke in progress appears
        // without replaying the history.
        bufferCanvas.drawPath(copy, paint);
        invalidate();
    }

    /**
     * Draws text at once and records it. x and y are fractions of the view's width and height, so
     * x 0.5 on an 800px wide view lands at 400px, while size is in pixels. The action keeps the
     * fractions, so a replay at another size keeps the same relative place.
     */
    public void addText(String txt, float x, float y, float size) {
        SerializablePaint paint = new SerializablePaint();
        paint.setTextSize(size);
        paint.setColor(paintColor);
        // Stroke width follows text size at one tenth of it, scaled like strokes.
        paint.setStrokeWidth(scaleToWidth(size / 10));
        bufferCanvas.drawText(txt, viewWidth * x, viewHeight * y - scrollY, paint);
        SerializableAction action;
        invalidate();
        // The recorded color is the current paintColor, so a color set by addColoredText goes into
        // the action.
        action = new SerializableAction(SerializableAction.ActionType.TYPE_TEXT, new SerializableText(txt, x, y, size, paintColor));
        actions.add(action);
        if (tutorListener != null) tutorListener.onAction(action);
    }

    /**
     * The color is kept in paintColor and used by every later addText call; the pen paint for
     * strokes is not changed.
     */
    public void addColoredText(String txt, float x, float y, float size, int color) {
        paintColor = color;
        addText(txt, x, y, size);
    }

    void initialize() {

        // Outside the layout editor the context must be an Activity, since it is cast to reach the
        // window manager.
        if (!isInEditMode()) {
            displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        // Pen paint shared with currentPath; the setters replace it with a copy rather than
        // editing it, so strokes already recorded keep their own paint.
        paint = new SerializablePaint();
        paint.setColor(paintColor);
        paint.setStrokeWidth(brushSize);
    }

    public boolean getEnableEdit() {
        return enableEdit;
    }

    /**
     * Returns nothing: it arms touchPositionRequested so the next touch-down sends x and y,
     * divided by the view width and height, to the TouchPositionListener.
     */
    public void getTouchPosition() {
        touchPositionRequested = true;
    }

    /**
     * Applies one action received from elsewhere, then redraws. Image actions are ignored; clear
     * resets scroll, empties the list and is itself stored; undo removes the last entry, if any,
     * and is not stored; scroll goes to scrollContent and is not stored; anything else is
     * appended. Synchronized with drawAction, so one thread at a time edits or replays.
     */
    public synchronized void applyAction(SerializableAction action) {
        if (action.getActionType() == SerializableAction.ActionType.TYPE_IMAGE) {
            return;
        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_CLEAR) {
            scrollY = 0;
            // This also reports a zero scroll to tutorListener and redraws before the list is
            // emptied.
            scrollContent(0, 0);
            actions.clear();
            rebuildBitmap();
        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_UNDO) {
            if (!actions.isEmpty()) actions.remove(actions.size() - 1);
        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_SCROLL) {
            // The value is a percent of view height, as scrollContent expects; scrollContent
            // redraws on its own, so this returns early.
            scrollContent(0, (Integer) action.getSerializable());
            return;
        }
        if (action.getActionType() != SerializableAction.ActionType.TYPE_UNDO) {
            synchronized (actions) {
                actions.add(action);
            }
        }
        // A full replay, so undo takes effect just by dropping the entry above.
        rebuildBitmap();
    }

    /**
     * Paints one stored action onto the given canvas at the current scroll. Strokes use their own
     * paint with width scaled by scaleToWidth; text builds a paint from the stored size and color
     * and turns its fractional position into pixels. It ends by posting invalidate to the UI
     * thread through the Activity, so it may be called from another thread.
     */
    public synchronized void drawAction(SerializableAction action, Canvas canvas) {
        SerializablePaint paint;
        if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAW) {
            Path copy = new Path(action.getSerializablePath());
            copy.offset(0, -scrollY);
            float strokeWidth = action.getSerializablePath().getPaint().getStrokeWidth();
            paint = new SerializablePaint(action.getSerializablePath().getPaint());
            paint.setStrokeWidth(scaleToWidth(strokeWidth));
            canvas.drawPath(copy, paint);
        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_SCROLL) {
            int newScrollDelta = (Integer) action.getSerializable();
            if (newScrollDelta < 0 && scrollY == 0) return;
            // The delta is a percent of view height: a step of 10 on a 600px view moves 60px.
            scrollY = (int) (scrollY + newScrollDelta * viewHeight / 100.0F);
            Log.println(Log.ASSERT, "scroll", scrollY + "d");
            while (action != actions.get(0)) {
                if (actions.get(0).getActionType() == SerializableAction.ActionType.TYPE_DRAW) {
                    Path copy = new Path(actions.get(0).getSerializablePath());
                    copy.offset(0, -scrollY);
                    RectF selectionBounds = new RectF();
                    copy.computeBounds(selectionBounds, true);
                    if (selectionBounds.intersect(visibleRect)) drawAction(actions.get(0), canvas);
                } else if (actions.get(0).getActionType() == SerializableAction.ActionType.TYPE_TEXT) {

                }
            }
        } else if (action.getActionType() == SerializableAction.ActionType.TYPE_TEXT) {
            SerializableText sText = (SerializableText) action.getSerializable();
            paint = new SerializablePaint();
            paint.setTextSize(sText.size);
            paint.setColor(sText.color);
            paint.setStrokeWidth(scaleToWidth(sText.size / 10));
            canvas.drawText(sText.text, viewWidth * sText.x, viewHeight * sText.y - scrollY, paint);
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Builds a new blank bitmap at the view's size and replays the list into it. onSizeChanged
     * must already have set that size, since Bitmap.createBitmap rejects a zero width or height.
     * Actions other than strokes and text, such as a stored clear, draw nothing. postInvalidate
     * lets this run from any thread.
     */
    public void rebuildBitmap() {
        contentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(contentBitmap);
        Path copy;
        for (SerializableAction action : actions) {
            // Only drawings and texts inside the visible area are redrawn.
            if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAW) {
                copy = new Path(action.getSerializablePath());
                copy.offset(0, -scrollY);
                RectF selectionBounds = new RectF();
                copy.computeBounds(selectionBounds, true);
                if (!selectionBounds.intersect(visibleRect)) continue;
            } else if (action.getActionType() == SerializableAction.ActionType.TYPE_TEXT) {
                SerializableText txt = (SerializableText) action.getSerializable();
                // Bounds are measured with the size alone, without the stroke scaling used when
                // the text is drawn.
                SerializablePaint textPaint = new SerializablePaint();
                textPaint.setTextSize(txt.size);
                textPaint.setStrokeWidth(txt.size / 10);
                Rect textBounds = new Rect();
                textPaint.getTextBounds(txt.text, 0, txt.text.length(), textBounds);
                // getTextBounds is relative to the baseline origin, so adding it to the text's
                // pixel position gives the on-screen box.
                RectF textRect = new RectF(viewWidth * txt.x + textBounds.left, viewHeight * txt.y - scrollY + textBounds.top, viewWidth * txt.x + textBounds.right, viewHeight * txt.y - scrollY + textBounds.bottom);
                if (!textRect.intersect(visibleRect)) continue;
            } else {
                continue;
            }
            drawAction(action, bufferCanvas);
        }
        postInvalidate();
    }

    /**
     * y is a step in percent of view height. Scrolling up is ignored only when scrollY is exactly
     * 0. Each call, including one with y 0, is reported to tutorListener before the redraw.
     */
    public void scrollContent(int x, int y) {
        if (y < 0 && scrollY == 0) return;
        // For example, viewHeight 800 and y 25 add 200px to scrollY.
        scrollY = (int) (scrollY + viewHeight * y / 100.0F);
        scrollTotal += y;
        SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_SCROLL, y);
        if (tutorListener != null) tutorListener.onAction(action);
        requestRedraw();
    }

    /**
     * Returns to the top with an empty history and a full-view visibleRect, then redraws; nothing
     * is reported to tutorListener.
     */
    public void resetCanvas(int drawIndex) {
        scrollY = 0;

        visibleRect = new RectF(0, 0, viewWidth, viewHeight);
        actions.clear();
        requestRedraw();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With caching on, a pending redraw makes this frame clear the flag and schedule another;
        // otherwise the last shown bitmap is drawn first.
        if (TutorView.cacheEnabled) {
            if (pendingRedraw && !TutorView.skipDrawWhenCached) {
                pendingRedraw = false;
                invalidate();
            } else {
                if (cachedBitmap != null)
                    canvas.drawBitmap(cachedBitmap, 0, 0, null);
            }
            // In skip mode, once a cache exists, later changes to contentBitmap are not shown.
            if (TutorView.skipDrawWhenCached && cachedBitmap != null) return;
        }
        canvas.drawBitmap(contentBitmap, 0, 0, null);
        // The frame just shown is kept for the cached branch above.
        if (TutorView.cacheEnabled) cachedBitmap = Bitmap.createBitmap(contentBitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("onsize", w + " " + h + " " + oldw + " " + oldh);
        // A fresh stroke starts with the current pen paint, and any stroke in progress is dropped.
        currentPath = new SerializablePath(w, h, true);
        currentPath.setPaint(paint);
        viewHeight = h;
        viewWidth = w;
        // The new bitmap is blank; stored actions are not replayed here, so content stays hidden
        // until the next rebuildBitmap.
        contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(contentBitmap);
        visibleRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while editing is off lets the touch go to other views.
        if (!enableEdit) return false;

        float x = event.getX();
        // Adding scrollY stores the stroke in content coordinates, so it moves with the content
        // when scrolled.
        float y = event.getY() + scrollY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchPositionRequested) {
                    // The y fraction is of content height, so it can exceed 1 after scrolling
                    // down.
                    touchListener.onPosition(x / viewWidth, y / viewHeight);
                    touchPositionRequested = false;
                }
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(x, y);
                // The finished path is stored and a fresh one is started with the same paint, so
                // the next stroke does not add to this one.
                actions.add(new SerializableAction(currentPath));
                if (tutorListener != null) {
                    // Completed strokes go to onDraw, not onAction.
                    tutorListener.onDraw(currentPath);
                }
                drawLivePath(currentPath);
                currentPath = new SerializablePath(currentPath.getPaint());
                break;
            default:
                return false;
        }
        // During a drag the live stroke is redrawn at most once per 50 ms; after a lift this draws
        // the new, empty path.
        if (System.currentTimeMillis() - lastDrawTime > 50) {
            drawLivePath(currentPath);
            lastDrawTime = System.currentTimeMillis();
        }
        return true;
    }

    public void setBrushSize(float size) {
        // A copy is changed so strokes already stored keep their width. currentPath exists only
        // after the first onSizeChanged, so this must be called after layout.
        paint = new SerializablePaint(paint);
        paint.setStrokeWidth(size);
        brushSize = size;
        currentPath.setPaint(paint);
    }

    public void setEnableEdit(boolean enable) {
        enableEdit = enable;
    }

    public void setPaintColor(int color) {
        // Copied for the same reason as in setBrushSize, with the same need for layout to have
        // run.
        paint = new SerializablePaint(paint);
        paint.setColor(color);
        paintColor = color;
        currentPath.setPaint(paint);
    }

    public void setTouchPositionListener(TouchPositionListener listener) {
        touchListener = listener;
    }

    public void setTutorDrawingListener(TutorDrawingListener listener) {
        tutorListener = listener;
    }

    public interface TutorDrawingListener {
        void onAction(SerializableAction action);

        void onDraw(SerializablePath path);
    }

    public interface TouchPositionListener {
        void onPosition(float x, float y);
    }

}
