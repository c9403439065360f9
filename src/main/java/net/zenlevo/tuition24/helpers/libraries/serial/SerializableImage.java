/*
 * Serializable record of an image placed on the board, holding its URL, width, height and
 * position, which are set once in the constructor and read through public fields.
 */
package net.zenlevo.tuition24.helpers.libraries.serial;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SerializableImage implements Serializable {

    /**
     * Kept fixed so that serialized bytes from the peer stay readable.
     */
    private static final long serialVersionUID = 1614408588752207179L;
    public String imageUrl;
    public float width;
    public float height;
    public float position;

    public SerializableImage(String imageUrl, float width, float height, float position) {
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.position = position;
    }
}
