/*
 * Pairs a serializable drawing action with a time value, both set once by the constructor.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.draw;

import androidx.annotation.Keep;

import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;

@Keep
public class Draw {
    public long time;
    public SerializableAction action;

    public Draw(long time, SerializableAction action) {
        this.time = time;
        this.action = action;
    }
}
