/*
 * Builds the table that dynamicMethod switches on, sized to the number of operations and indexed
 * by operation number minus one, so operation n reads cases[n - 1]; entries never assigned stay 0.
 */
package unnamed;

// Maps each message operation to its switch case number.
final class MessageOperationCases {
    static final int[] cases = new int[LiteMessage.Operation.values().length];

    static {
        // Each assignment is wrapped on its own so a NoSuchFieldError for one operation leaves the
        // remaining entries filled.
        try {
            cases[LiteMessage.Operation.NEW_INSTANCE - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.NEW_BUILDER - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.BUILD_INFO - 1] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.GET_DEFAULT - 1] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.GET_PARSER - 1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.GET_IS_INITIALIZED - 1] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            cases[LiteMessage.Operation.SET_IS_INITIALIZED - 1] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
