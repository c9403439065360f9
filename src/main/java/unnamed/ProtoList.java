/*
 * Adds a modifiable flag and a one-way freeze to List, for the list fields of messages.
 */
package unnamed;

import java.util.List;

/**
 * The list type of a message's repeated field. A list that is not modifiable is copied
 * (LiteMessage.mutableCopy) before it is changed.
 */
public interface ProtoList<E> extends List<E> {
    boolean isModifiable();

    void makeImmutable();
}
