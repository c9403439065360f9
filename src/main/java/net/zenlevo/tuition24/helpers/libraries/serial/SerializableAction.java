/*
 * Carries one whiteboard action between devices as a Java-serialized object: an ActionType tag
 * plus an optional Serializable payload, converted to and from bytes through Serializer.
 * DrawThread deserializes each socket packet with deserialize and dispatches on getActionType; for
 * TYPE_DRAW the payload is a SerializablePath.
 */
package net.zenlevo.tuition24.helpers.libraries.serial;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SerializableAction implements Serializable {
    /**
     * Must match the peer's value, or deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = -7080337592946286956L;
    private ActionType actionType;
    private Serializable serializable;

    public SerializableAction(ActionType actionType) {
        this.actionType = actionType;
    }

    public SerializableAction(ActionType actionType, Serializable serializable) {
        this.actionType = actionType;
        this.serializable = serializable;
    }

    public SerializableAction(SerializablePath serializablePath) {
        serializable = serializablePath;
        actionType = ActionType.TYPE_DRAW;
    }

    public static SerializableAction deserialize(byte[] data) {
        return (SerializableAction) Serializer.deserialize(data);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Serializable getSerializable() {
        return serializable;
    }

    /**
     * Returns a new empty path for any other type, so callers always get a path object to draw.
     */
    public SerializablePath getSerializablePath() {
        if (actionType == ActionType.TYPE_DRAW) {
            return (SerializablePath) serializable;
        }
        return new SerializablePath();
    }

    public byte[] serialize() {
        return Serializer.serialize(this);
    }

    /**
     * Enums serialize by constant name, so reordering the constants is harmless, but renaming or
     * removing one breaks packets sent from the other side.
     */
    public enum ActionType {
        TYPE_DRAW,
        TYPE_CLEAR,
        TYPE_UNDO,
        TYPE_SCROLL,
        TYPE_TEXT,
        TYPE_IMAGE,
        TYPE_EQ_START,
        TYPE_EQ_END,
        TYPE_DRAWER_OPEN,
        TYPE_DRAWER_CLOSE;
    }
}
