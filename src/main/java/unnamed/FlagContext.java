/*
 * Holds one fixed prefix that BaseFlag.getName puts before prefixed flag names.
 */
package unnamed;

/**
 * Where a group of flags comes from: the prefix put before each flag's name.
 */
final class FlagContext {
    final String prefix;

    FlagContext(String prefix) {
        this.prefix = prefix;
    }
}
