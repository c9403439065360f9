/*
 * Holds one buffered drawing action with the lesson time and sequence index it was stored under,
 * and is Java-serializable.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.draw;

import androidx.annotation.Keep;

import java.io.Serializable;

import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;

@Keep
public class DrawBuffer implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 7080462869561L;

    public SerializableAction serializableAction;
    int index = -1;
    public long runningTime = 0;

    public DrawBuffer(SerializableAction serializableAction, long runningTime, int index) {

        this.serializableAction = serializableAction;
        this.index = index;
        this.runningTime = runningTime;

    }

}
