/*
 * Holds text-input helpers; createNoSpaceFilter returns an InputFilter that refuses any edit
 * containing a space character.
 */
package net.zenlevo.tuition24.Utills;

import android.text.InputFilter;
import android.text.Spanned;

public class InputUtils {

    public static String sanitize(String input){
        return "";
    }

    public static InputFilter createNoSpaceFilter(){
        return new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Returning "" drops the whole inserted chunk, not only its spaces, so
                        // pasting "ab c" inserts nothing, while "abc" passes unchanged because
                        // null keeps the source. isSpaceChar tests Unicode space separators, so
                        // tabs and newlines pass.
                        for (int i = start; i < end; i++) {
                            if (Character.isSpaceChar(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
    }
}
