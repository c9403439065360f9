/*
 * A plain holder of one packet's bytes, time and index; all fields are public and writable.
 */
package unnamed;

/**
 * One stored packet as BufferStore reads it back: the raw bytes, the time in ms and the index.
 */
public class DataBuffer {
    public byte[] data;
    public long time;
    public int index;

    public DataBuffer(byte[] data, long time, int index) {
        this.data = data;
        this.time = time;
        this.index = index;
    }
}
