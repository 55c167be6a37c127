/*
 * Calling VolleyHelper.init twice must leave the RequestQueue from the first call in place,
 * compared by identity with assertSame rather than by equality.
 */
package br.com.cyderio.framework.utils.volley;

import static org.junit.Assert.assertSame;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyHelperTest {

    @Test
    public void initRepetidoMantemAMesmaFila() {
        VolleyHelper.init(RuntimeEnvironment.getApplication());
        RequestQueue fila = VolleyHelper.getRequestQueue();
        VolleyHelper.init(RuntimeEnvironment.getApplication());
        assertSame(fila, VolleyHelper.getRequestQueue());
    }
}
