package unnamed;

/**
 * Date patterns of the server's JSON.
 */
public final class DateFormats {
    /**
     * RFC 3339 time in UTC with milliseconds, as JavaScript's toISOString writes it, e.g.
     * 2024-05-01T10:00:00.000Z.
     */
    public static final String rfc3339 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
