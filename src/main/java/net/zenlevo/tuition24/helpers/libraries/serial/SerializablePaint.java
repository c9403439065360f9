package net.zenlevo.tuition24.helpers.libraries.serial;

import android.graphics.Paint;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Paint that survives Java serialization. Paint itself is not Serializable, so the colour,
 * stroke width, text size and style are written and read by hand. A new paint draws strokes,
 * because paths are drawn with it.
 */
@Keep
public class SerializablePaint extends Paint implements Serializable {
    private static final long serialVersionUID = 2376102853167443910L;

    public SerializablePaint() {
        super();
        setStyle(Style.STROKE);
    }

    public SerializablePaint(Paint paint) {
        super(paint);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(getColor());
        out.writeFloat(getStrokeWidth());
        out.writeFloat(getTextSize());
        out.writeUTF(getStyle().name());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setColor(in.readInt());
        setStrokeWidth(in.readFloat());
        setTextSize(in.readFloat());
        setStyle(Style.valueOf(in.readUTF()));
    }
}
