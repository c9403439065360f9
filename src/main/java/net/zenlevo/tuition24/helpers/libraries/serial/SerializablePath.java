/*
 * Records the points of a stroke as it is drawn into an android Path, so the stroke survives Java
 * serialization. Each moveTo, lineTo and quadTo is stored as a PathAction whose coordinates are
 * divided by a static canvas size (the main or drawer size, chosen by isDrawer) and is also
 * applied to the native path. Path itself is not serializable, so a received object starts empty
 * and readObject replays the actions, scaling them by the receiver's own static sizes so strokes
 * fit its screen. The sizes must be set through the sized constructors before any points are
 * added.
 */
package net.zenlevo.tuition24.helpers.libraries.serial;

import android.graphics.Path;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class SerializablePath extends Path implements Serializable {
    private static final long serialVersionUID = 8554633116241535875L;

    /**
     * These are static, so every path shares one main size and one drawer size, and the sized
     * constructors overwrite them for all instances; static fields are not serialized, so each
     * device keeps its own.
     */
    private static volatile int width, height, drawerWidth, drawerHeight;
    /**
     * Normalized point history; this is the only geometry that gets serialized.
     */
    private ArrayList<PathAction> actions = new ArrayList<>();
    SerializablePaint serializablePaint;
    private boolean isDrawer = false;

    public SerializablePath() {
        super();
    }

    /**
     * Sets the shared main canvas size used to normalize and rescale non-drawer points.
     */
    public SerializablePath(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public SerializablePath(int width, int height, boolean isDrawer) {
        super();
        this.drawerWidth = width;
        this.drawerHeight = height;
        this.isDrawer = isDrawer;
    }

    public SerializablePath(SerializablePaint serializablePaint) {
        this();
        this.serializablePaint = serializablePaint;
    }

    /**
     * Always creates a drawer path, reusing the drawer size last set by another constructor.
     */
    public SerializablePath(SerializablePaint serializablePaint, boolean isDrawer) {
        this(drawerWidth, drawerHeight, true);
        this.serializablePaint = serializablePaint;
    }

    /**
     * Each action replays through the super methods, so the native path is rebuilt without
     * appending to actions again.
     */
    private void drawThisPath() {
        for (PathAction pathAction : actions) {
            pathAction.perform();
        }
    }

    /**
     * ObjectInputStream calls this hook; because Path is not serializable, its no-arg constructor
     * built an empty path, so the geometry is rebuilt here from the restored actions.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();


        drawThisPath();

    }

    /**
     * Never returns null; when no paint is stored, a new default SerializablePaint is created on
     * each call.
     */
    public SerializablePaint getPaint() {
        if (serializablePaint != null) {
            return serializablePaint;
        }

        return new SerializablePaint();
    }

    @Override
    public void lineTo(float x, float y) {
        // Records the point, normalized by the size in effect now, before drawing it.
        if (isDrawer) {
            actions.add(new ActionLine2(x, y));
        } else {
            actions.add(new ActionLine(x, y));
        }
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        if (isDrawer) {
            actions.add(new ActionMove2(x, y));
        } else {
            actions.add(new ActionMove(x, y));
        }
        super.moveTo(x, y);
    }

    @Override
    public void quadTo(float previousX, float previousY, float x, float y) {
        if (isDrawer) {
            actions.add(new QuadLine2(previousX, previousY, x, y));
        } else {
            actions.add(new QuadLine(previousX, previousY, x, y));
        }
        super.quadTo(previousX, previousY, x, y);
    }

    public void setPaint(SerializablePaint serializablePaint) {
        this.serializablePaint = serializablePaint;
    }

    public interface PathAction {
        void perform();
    }

    /**
     * These are inner rather than static classes, so each action serializes together with its
     * enclosing path. Example: with width 1080, x 540 is stored as 0.5, and a receiver with width
     * 720 redraws it at 360.
     */
    public class ActionMove implements PathAction, Serializable {

        private static final long serialVersionUID = -5998042836979122634L;
        private float x, y;

        public ActionMove(float x, float y) {
            this.x = x / width;
            this.y = y / height;
        }

        @Override
        public void perform() {
            // Calls Path.moveTo directly, because the overridden version would append to actions
            // while drawThisPath is iterating over them.
            SerializablePath.super.moveTo(x * width, y * height);
        }
    }

    public class ActionLine implements PathAction, Serializable {

        private static final long serialVersionUID = -6226657100585989153L;
        private float x, y;

        public ActionLine(float x, float y) {
            this.x = x / width;
            this.y = y / height;
        }

        @Override
        public void perform() {
            SerializablePath.super.lineTo(x * width, y * height);
        }
    }

    /**
     * Works like ActionMove but normalizes and rescales by the shared drawer size.
     */
    public class ActionMove2 implements PathAction, Serializable {
        private static final long serialVersionUID = 6580446569538408696L;
        private float x, y;

        public ActionMove2(float x, float y) {
            this.x = x / drawerWidth;
            this.y = y / drawerHeight;
        }

        @Override
        public void perform() {
            SerializablePath.super.moveTo(x * drawerWidth, y * drawerHeight);
        }
    }

    public class ActionLine2 implements PathAction, Serializable {

        private static final long serialVersionUID = -3459779568688369364L;
        private float x, y;

        public ActionLine2(float x, float y) {
            this.x = x / drawerWidth;
            this.y = y / drawerHeight;
        }

        @Override
        public void perform() {
            SerializablePath.super.lineTo(x * drawerWidth, y * drawerHeight);
        }
    }

    public class QuadLine implements PathAction, Serializable {

        private static final long serialVersionUID = 3500236036028144304L;
        private float x, y, x2, y2;

        public QuadLine(float x, float y, float x2, float y2) {
            // Both the control point and the end point are normalized.
            this.x = x / width;
            this.y = y / height;
            this.x2 = x2 / width;
            this.y2 = y2 / height;
        }

        @Override
        public void perform() {
            SerializablePath.super.quadTo(x * width, y * height, x2 * width, y2 * height);
        }
    }

    public class QuadLine2 implements PathAction, Serializable {

        private static final long serialVersionUID = 3500236036028144305L;
        private float x, y, x2, y2;

        public QuadLine2(float x, float y, float x2, float y2) {
            this.x = x / drawerWidth;
            this.y = y / drawerHeight;
            this.x2 = x2 / drawerWidth;
            this.y2 = y2 / drawerHeight;
        }

        @Override
        public void perform() {
            SerializablePath.super.quadTo(x * drawerWidth, y * drawerHeight, x2 * drawerWidth, y2 * drawerHeight);
        }
    }
}
