/*
 * TextWatcher that formats an EditText as a day/month/year date while typing. Each change is
 * reduced to its digits and padded to eight places. Once eight digits exist, the value is clamped
 * to a real date. It is then rebuilt with slashes only between complete parts and written back
 * with the cursor repositioned. The last written text is kept in current, so the watcher's own
 * setText is recognised and ignored.
 */
package br.com.qualevex.amip002.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

public class MascaraDataNascimento implements TextWatcher {

    private String current = "";
    private EditText editText;
    /**
     * This Calendar is reused on every complete entry, only to find how many days the chosen month
     * has.
     */
    private Calendar cal = Calendar.getInstance();

    public MascaraDataNascimento(EditText editText) {
        this.editText = editText;
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(current)) {
            String clean = s.toString().replaceAll("[^\\d.]", "");
            String cleanC = current.replaceAll("[^\\d.]", "");

            int cl = clean.length();
            // The cursor index counts one place per digit plus one per slash passed, e.g. 5 digits
            // give 5 + 2 = 7, the end of "12/03/2".
            int sel = cl;
            for (int i = 2; i <= cl && i < 6; i += 2) {
                sel++;
            }
            //Fix for pressing delete next to a forward slash
            if (clean.equals(cleanC)) sel--;

            if (clean.length() < 8) {
                // Padding with spaces to eight places keeps the substrings below within bounds,
                // e.g. "1203" becomes "1203" followed by four spaces.
                clean = clean + "        ".substring(clean.length());
            } else {
                //This part makes sure that when we finish entering numbers
                //the date is correct, fixing it otherwise
                int day = Integer.parseInt(clean.substring(0, 2));
                int mon = Integer.parseInt(clean.substring(2, 4));
                int year = Integer.parseInt(clean.substring(4, 8));

                // evita que o dia atual faça o mês avançar
                cal.set(Calendar.DAY_OF_MONTH, 1);

                // verifica o mes
                if (mon < 1) mon = 1;
                else if (mon > 12) mon = 12;
                cal.set(Calendar.MONTH, mon - 1);

                // verifica o ano
                if (year < 1900) year = 1900;
                else if (year > 2100) year = 2100;
                cal.set(Calendar.YEAR, year);


                // The day is capped at the month's length, e.g. 31022023 becomes 28022023. The
                // formatted text always has eight digits, since the clamped year has four.
                day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                clean = String.format("%02d%02d%02d", day, mon, year);
            }

            String dia = clean.substring(0, 2);
            String mes = clean.substring(2, 4);
            String ano = clean.substring(4, 8);

            // trim treats padding spaces as absent, so a lone day digit such as "1 " counts as
            // missing.
            boolean isDiaMissing = StringsUtils.isNullOrEmpty(dia) || dia.trim().length() < 2;
            boolean isMesMissing = StringsUtils.isNullOrEmpty(mes) || mes.trim().length() < 2;
            // A slash follows a part only when that part is full and the next one has content;
            // otherwise a space goes there and is removed below. For example, "1203" gives "12/03"
            // with no trailing slash.
            clean = dia + (!isDiaMissing && !mes.trim().isEmpty() ? "/" : Constantes.ESPACO) + mes + (!isMesMissing && !ano.trim().isEmpty() ? "/" : Constantes.ESPACO) + ano;

            sel = sel < 0 ? 0 : sel;
            current = clean.replace(Constantes.ESPACO, Constantes.VAZIO);
            editText.setText(current);
            // The cursor is capped at the new text's length, because removing spaces can make the
            // text shorter than sel.
            editText.setSelection(sel < current.length() ? sel : current.length());
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
