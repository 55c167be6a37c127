/*
 * Formats an EditText while the user types, using a pattern where '#' takes the next character and
 * any other character is a literal. The returned watcher strips separators, rebuilds the text and
 * writes it back, which fires the watcher again, so a flag makes that second call only record the
 * new unmasked text.
 */
package br.com.qualevex.amip002.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class MaskEditUtil {

    public static final String FORMAT_FONE = "(###)#####-####";

    public static TextWatcher mask(final EditText ediTxt, final String mask) {
        return new TextWatcher() {

            boolean isUpdating;
            // Unmasked text as of the last write-back; comparing its length with the current text
            // tells typing apart from deleting.
            String old = "";

            public void afterTextChanged(Editable e) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());

                String maskCurrent = "";
                if (isUpdating) {
                    old = str;
                    isUpdating = false;

                    return;
                }

                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Mask literals are only inserted while the text is growing
                    if (m != '#' && str.length() > old.length()) {
                        maskCurrent += m;
                        continue;
                    }

                    // With "(###)#####-####" and str "1", '(' is added, '1' fills the first '#',
                    // then charAt(1) throws and the loop stops, giving "(1". When the text is not
                    // growing, literal slots take characters too, so the text comes back unmasked.
                    try {
                        maskCurrent += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }

                isUpdating = true;
                ediTxt.setText(maskCurrent);
                ediTxt.setSelection(maskCurrent.length());
            }
        };
    }

    public static String unmask(String s) {
        return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[ ]", "").replaceAll("[:]", "").replaceAll("[)]", "");
    }
}
