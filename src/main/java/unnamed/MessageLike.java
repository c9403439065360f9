package unnamed;

/**
 * Marks a lite message and its builder.
 */
public interface MessageLike {
}
