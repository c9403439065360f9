package unnamed;

/**
 * Parses messages of type M.
 */
public interface MessageParser<M> {
}
