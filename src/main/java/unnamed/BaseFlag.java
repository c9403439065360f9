/*
 * Holds a flag's name, default value and prefix choice; getName adds the context's prefix when
 * asked, and each subclass decides how a raw value becomes the flag's type.
 */
package unnamed;

/**
 * A named flag with a default value; a subclass turns a stored raw value into the flag's type.
 */
abstract class BaseFlag<T> {
    private final FlagContext context;
    private final String name;
    private final T defaultValue;
    private final boolean prefixed;

    /**
     * @param prefixed whether the name is read with the context's prefix
     */
    BaseFlag(FlagContext context, String name, T defaultValue, boolean prefixed) {
        this.context = context;
        this.name = name;
        this.defaultValue = defaultValue;
        this.prefixed = prefixed;
    }

    String getName() {
        // With prefix "app." and name "debug", a prefixed flag reads "app.debug" and an unprefixed
        // one reads "debug".
        return prefixed ? context.prefix + name : name;
    }

    /**
     * Returns the raw value as the flag's type, or null when it cannot be read as one.
     */
    abstract T parse(Object obj);
}
