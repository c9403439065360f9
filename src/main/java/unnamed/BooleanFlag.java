/*
 * Turns a raw flag value into a Boolean: Boolean input passes through, strings are matched against
 * the true and false patterns, and anything else is logged as an error and yields null.
 */
package unnamed;

import android.util.Log;

final class BooleanFlag extends BaseFlag {

    BooleanFlag(FlagContext flagContext, String name, Boolean defaultValue, boolean prefixed) {
        super(flagContext, name, defaultValue, true);
    }

    @Override
    final Object parse(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        // A string matching neither pattern, a null, or any other type falls through to the error
        // path below.
        if (obj instanceof String) {
            if (BooleanPatterns.TRUE_PATTERN.matcher(String.valueOf(obj)).matches()) {
                return Boolean.TRUE;
            }
            if (BooleanPatterns.FALSE_PATTERN.matcher(String.valueOf(obj)).matches()) {
                return Boolean.FALSE;
            }
        }
        String name = super.getName();
        String value = String.valueOf(obj);
        StringBuilder sb = new StringBuilder(String.valueOf(name).length() + 28 + String.valueOf(value).length());
        sb.append("Invalid boolean value for ");
        sb.append(name);
        sb.append(": ");
        sb.append(value);
        Log.e("PhenotypeFlag", sb.toString());
        return null;
    }
}
