/*
 * Supplies the shared machinery of lite messages: a builder that fills its own instance and
 * freezes its list fields on build, a registry of default instances per class, and list helpers.
 * All type-specific work runs through dynamicMethod, which each subclass answers per Operation
 * number. List fields start as one shared frozen empty list and are copied by mutableCopy before
 * any change, so built messages and the shared empty list are never written.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the lite message types such as LessonMessage. A message is filled through its
 * MessageBuilder; each step that depends on the message type (new instance, new builder, field
 * info, default instance, parser, initialized flag) is asked of the type's own dynamicMethod
 * under an Operation number.
 */
public abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessage.MessageBuilder<M, B>>
        implements Cloneable {

    /**
     * Keeps one default instance per message class and can be read from any thread. Registering a
     * class again replaces the earlier entry; ConcurrentHashMap rejects null keys and null values.
     */
    private static final Map<Class<?>, LiteMessage<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    /**
     * Shared by every message with an empty list field. It is not modifiable, so any write throws
     * instead of reaching other messages.
     */
    private static final ProtoList<Object> EMPTY_LIST = new ArrayProtoList<>(new ArrayList<>(), false);

    /**
     * The operation numbers dynamicMethod is called with; MessageOperationCases maps each to its
     * switch case.
     */
    public static final class Operation {
        public static final int NEW_INSTANCE = 1;
        public static final int NEW_BUILDER = 2;
        public static final int BUILD_INFO = 3;
        public static final int GET_DEFAULT = 4;
        public static final int GET_PARSER = 5;
        public static final int GET_IS_INITIALIZED = 6;
        public static final int SET_IS_INITIALIZED = 7;

        private Operation() {
        }

        /**
         * Returns a new array on each call, so a caller that changes it cannot affect other
         * callers.
         */
        public static int[] values() {
            return new int[]{NEW_INSTANCE, NEW_BUILDER, BUILD_INFO, GET_DEFAULT, GET_PARSER,
                    GET_IS_INITIALIZED, SET_IS_INITIALIZED};
        }
    }

    /**
     * Writes into its own instance of the message. Once build() has handed that instance out,
     * the next write first copies it (copyOnWrite), so a built message never changes.
     */
    public abstract static class MessageBuilder<M extends LiteMessage<M, B>, B extends MessageBuilder<M, B>> {
        protected M instance;
        protected boolean built;

        @SuppressWarnings("unchecked")
        protected MessageBuilder(M defaultInstance) {
            // The builder never writes the default instance itself; it works on the fresh instance
            // the message type returns for NEW_INSTANCE.
            this.instance = (M) defaultInstance.dynamicMethod(Operation.NEW_INSTANCE, null, null);
            this.built = false;
        }

        @SuppressWarnings("unchecked")
        protected void copyOnWrite() {
            try {
                // The built message's lists are frozen, so the copy copies a list before it
                // changes it (see isModifiable).
                instance = (M) instance.clone();
            } catch (CloneNotSupportedException e) {
                // LiteMessage implements Cloneable, so this exception is not expected; it is
                // raised as an error instead of being declared.
                throw new AssertionError(e);
            }
        }

        public final M build() {
            // Only the first call freezes the instance. Later calls return the same instance, so
            // repeated builds hand out one shared, frozen message.
            if (!built) {
                instance.makeImmutable();
                built = true;
            }
            return instance;
        }
    }

    /**
     * Parses messages of one type, starting from its default instance.
     */
    public static class DefaultParser<M extends LiteMessage<M, ?>> implements MessageParser<M> {
        private final M defaultInstance;

        public DefaultParser(M defaultInstance) {
            this.defaultInstance = defaultInstance;
        }
    }

    protected abstract Object dynamicMethod(int operation, Object arg0, Object arg1);

    @SuppressWarnings("unchecked")
    protected final B createBuilder() {
        // The cast holds only if the subclass returns its own builder type for NEW_BUILDER.
        return (B) dynamicMethod(Operation.NEW_BUILDER, null, null);
    }

    /**
     * Freezes every list field of this message.
     */
    final void makeImmutable() {
        // getDeclaredFields sees only the fields the runtime class declares, not inherited ones,
        // and setAccessible lets it read private fields. A list field holding null fails with
        // NullPointerException. Freezing the shared empty list again does no harm, since it is
        // already frozen.
        for (Field field : getClass().getDeclaredFields()) {
            if (ProtoList.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    ((ProtoList<?>) field.get(this)).makeImmutable();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static <T extends LiteMessage<?, ?>> void registerDefaultInstance(Class<T> type, T defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    /**
     * The message's field info: its default instance, the info string and the field objects.
     */
    static Object newMessageInfo(LiteMessage<?, ?> defaultInstance, String info, Object[] objects) {
        // Packs the three values into an array in this order: default instance, info string,
        // objects.
        return new Object[]{defaultInstance, info, objects};
    }

    @SuppressWarnings("unchecked")
    static <E> ProtoList<E> emptyList() {
        // The unchecked cast is sound because the list holds no elements and rejects every write.
        return (ProtoList<E>) EMPTY_LIST;
    }

    static <E> ProtoList<E> mutableCopy(ProtoList<E> list) {
        // Copies the elements into a new ArrayList, so the source list stays as it was, frozen or
        // not.
        return new ArrayProtoList<>(new ArrayList<>(list), true);
    }

    /**
     * A ProtoList over an ArrayList; writes throw once it is no longer modifiable.
     */
    private static final class ArrayProtoList<E> extends AbstractList<E> implements ProtoList<E>, RandomAccess {
        private final List<E> items;
        /**
         * Starts as given and only ever changes from true to false, through makeImmutable.
         */
        private boolean modifiable;

        ArrayProtoList(List<E> items, boolean modifiable) {
            this.items = items;
            this.modifiable = modifiable;
        }

        @Override
        public boolean isModifiable() {
            return modifiable;
        }

        @Override
        public void makeImmutable() {
            modifiable = false;
        }

        private void ensureModifiable() {
            if (!modifiable) throw new UnsupportedOperationException();
        }

        @Override
        public E get(int index) {
            return items.get(index);
        }

        @Override
        public int size() {
            return items.size();
        }

        @Override
        public E set(int index, E element) {
            ensureModifiable();
            return items.set(index, element);
        }

        @Override
        public void add(int index, E element) {
            ensureModifiable();
            items.add(index, element);
            // modCount changes on add and remove but not on set, so iterators open during a change
            // of size fail fast, as AbstractList expects.
            modCount++;
        }

        @Override
        public E remove(int index) {
            ensureModifiable();
            modCount++;
            return items.remove(index);
        }
    }
}
