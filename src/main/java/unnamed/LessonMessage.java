/*
 * Defines a lite message with a type, a title, an item list, settings and several boolean flags,
 * with field presence recorded in bitField0. Callers get a Builder from newBuilder, which starts
 * from the shared default instance and changes its own instance through the private setters. The
 * generic runtime calls dynamicMethod with an operation number to get new instances, builders,
 * schema info, the default instance or the lazily created parser. The static block registers the
 * default instance so the runtime can find it by class.
 */
package unnamed;

import java.util.List;

public final class LessonMessage extends LiteMessage<LessonMessage, LessonMessage.Builder> implements MessageLike {
    public static final class Builder extends LiteMessage.MessageBuilder<LessonMessage, Builder> implements MessageLike {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public final Builder setItem(int i, Item item) {
            // After a build from this builder, copyOnWrite runs before the next change and the
            // flag is cleared, so later setters in the same chain skip it.
            if (this.built) {
                copyOnWrite();
                this.built = false;
            }
            this.instance.setItem(i, item);
            return this;
        }

        public final Builder setTitle(String str) {
            if (this.built) {
                copyOnWrite();
                this.built = false;
            }
            this.instance.setTitle(str);
            return this;
        }

        public final Item getItem(int i) {
            return this.instance.getItem(i);
        }

        public final String getTitle() {
            return this.instance.getTitle();
        }

        public final int getItemsCount() {
            return this.instance.getItemsCount();
        }

    }

    private static final LessonMessage DEFAULT_INSTANCE = new LessonMessage();
    private int bitField0;
    private int type;
    private String title = "";
    private ProtoList<Item> items = LiteMessage.emptyList();
    private Settings settings;
    private boolean active;
    private boolean visible;
    private boolean enabled;
    private boolean locked;
    private static volatile MessageParser<LessonMessage> parser;

    private LessonMessage() {
    }

    /**
     * Replaces the element at index i rather than appending, so i must be an existing position;
     * the getClass call throws NullPointerException for a null item before the list is touched.
     */
    private final void setItem(int i, Item item) {
        item.getClass();
        ProtoList<Item> current = this.items;
        // A list that is not modifiable, such as the initial empty list, is swapped for a mutable
        // copy before the write; later writes reuse that copy while it stays modifiable.
        if (!current.isModifiable()) {
            this.items = LiteMessage.mutableCopy(current);
        }
        this.items.set(i, item);
    }

    private final void setTitle(String str) {
        // Rejects null with a NullPointerException, then sets bit 2 to record that the title is
        // present.
        str.getClass();
        this.bitField0 |= 2;
        this.title = str;
    }

    public final Item getItem(int i) {
        return this.items.get(i);
    }

    /**
     * Bit 1 records whether the type was set; getType alone returns 0 both when unset and when set
     * to 0.
     */
    public final boolean hasType() {
        return (this.bitField0 & 1) != 0;
    }

    public final int getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final List<Item> getItemsList() {
        return this.items;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    /**
     * Bit 8 tracks settings presence, while getSettings below returns the shared default instance
     * whenever the field is null.
     */
    public final boolean hasSettings() {
        return (this.bitField0 & 8) != 0;
    }

    public final Settings getSettings() {
        Settings settings = this.settings;
        return settings == null ? Settings.getDefaultInstance() : settings;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Bit 64 tells an explicitly set false apart from an unset one, which isLocked cannot.
     */
    public final boolean hasLocked() {
        return (this.bitField0 & 64) != 0;
    }

    public static LessonMessage.Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(int i, Object obj, Object obj2) {
        // MessageOperationCases turns the operation number into a case label; for example
        // NEW_BUILDER maps to 2 and returns a fresh Builder. An unmapped operation reads 0 and
        // reaches the default branch.
        switch (MessageOperationCases.cases[i - 1]) {
            case 1:
                return new LessonMessage();
            case 2:
                return new Builder();
            case 3:
                Object[] os = {"", "", "", "", Item.class, "", "", "", "", ""};
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE,
                        "", os);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // The volatile field is read once without a lock, then re-read under the class
                // lock, so only one DefaultParser is created even when threads race.
                MessageParser parser = LessonMessage.parser;
                if (parser == null) {
                    Class<LessonMessage> cls = LessonMessage.class;
                    synchronized (cls) {
                        parser = LessonMessage.parser;
                        if (parser == null) {
                            parser = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                            LessonMessage.parser = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                // A request to set the initialized state is accepted and ignored.
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        LiteMessage.registerDefaultInstance(LessonMessage.class, DEFAULT_INSTANCE);
    }

    /**
     * One entry of the message's item list.
     */
    public static final class Item {
    }

    /**
     * The message's settings; an unset field reads as the default instance.
     */
    public static final class Settings {
        private static final Settings DEFAULT_INSTANCE = new Settings();

        public static Settings getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }
}
