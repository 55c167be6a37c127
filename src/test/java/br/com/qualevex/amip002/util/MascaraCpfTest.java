/*
 * Attaches MascaraCpf as a text watcher to a plain EditText and checks that eleven digits set at
 * once come out as 123.456.789-01, and that unmask strips the mask back to the digits.
 */
package br.com.qualevex.amip002.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MascaraCpfTest {

    @Test
    public void digitadoViraCpfFormatadoESemMascaraVoltaAosDigitos() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(new MascaraCpf(campo));
        campo.setText("12345678901");
        assertEquals("123.456.789-01", campo.getText().toString());
        assertEquals("12345678901", MascaraCpf.unmask(campo.getText().toString()));
    }
}
