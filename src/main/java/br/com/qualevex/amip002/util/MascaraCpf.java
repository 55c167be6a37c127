/*
 * TextWatcher that reformats an EditText as the user types. It places the digits into the pattern
 * ###.###.###-## and writes the result back into the field with the cursor at the end.
 */
package br.com.qualevex.amip002.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MascaraCpf implements TextWatcher {

    private EditText campo;
    private String old = "";
    /**
     * This flag is set just before the watcher's own setText, so the nested onTextChanged call
     * that setText triggers is skipped.
     */
    private boolean isUpdating;

    public MascaraCpf(EditText campo) {
        this.campo = campo;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = unmask(s.toString());
        String mask = "";
        char lastChar = '#';


        // This branch also resets old to empty, so str.length() > old.length() holds whenever any
        // character is present, and separators are always inserted.
        if (isUpdating) {
            old = "";
            isUpdating = false;
            return;
        }

        String formato = "###.###.###-##";

        int indice = 0;

        // The loop walks the pattern, copying separators and characters in turn until the
        // characters run out; charAt then throws and the loop stops. Characters beyond the
        // eleventh are dropped. For example, "1234" gives "123.4".
        for (char m : formato.toCharArray()) {

            if (m != '#' && str.length() > old.length()) {
                mask += m;
                lastChar = m;
                continue;
            }
            try {
                mask += str.charAt(indice);
                lastChar = str.charAt(indice);
                indice++;

            } catch (Exception e) {
                break;
            }

        }


        // A trailing separator is removed, so "123" yields "123" rather than "123.".
        if (lastChar == '.' || lastChar == '-') {
            mask = mask.substring(0, mask.length() - 1);
        }

        isUpdating = true;
        campo.setText(mask);
        campo.setSelection(mask.length());
    }

    /**
     * Only dots, hyphens, slashes and parentheses are stripped; other characters, such as spaces
     * or letters, remain and are copied into the mask like digits.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]", "")
                .replaceAll("[-]", "").replaceAll("[/]", "")
                .replaceAll("[(]", "").replaceAll("[)]", "");

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
