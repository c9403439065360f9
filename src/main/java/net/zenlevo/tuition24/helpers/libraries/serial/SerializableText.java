package net.zenlevo.tuition24.helpers.libraries.serial;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A text placed on the board. x and y are fractions of the view size, size is the text size and
 * color the text colour.
 */
@Keep
public class SerializableText implements Serializable {
    private static final long serialVersionUID = -4402946177230465317L;
    public String text;
    public float x;
    public float y;
    public float size;
    public int color;

    public SerializableText(String text, float x, float y, float size, int color) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
    }
}
