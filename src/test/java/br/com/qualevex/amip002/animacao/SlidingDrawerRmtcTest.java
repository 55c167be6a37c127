/*
 * Checks the custom sliding drawer when it is built in code rather than inflated: the first child
 * added acts as the content and the second as the handle, and onFinishInflate is called by hand
 * once both are in place. The content starts hidden. Opening shows it, closing hides it while the
 * handle stays visible, and the open and close listeners each fire once, in that order.
 */
package br.com.qualevex.amip002.animacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingDrawerRmtcTest {

    @Test
    public void alcaAbreEFechaOConteudoEAvisa() {
        SlidingDrawerRmtc drawer = new SlidingDrawerRmtc(RuntimeEnvironment.getApplication(), null);
        View conteudo = new View(drawer.getContext());
        View alca = new View(drawer.getContext());
        drawer.addView(conteudo);
        drawer.addView(alca);
        // Called directly because no XML inflation happens here; it must come after both children
        // are added.
        drawer.onFinishInflate();
        assertFalse(drawer.isOpened());
        assertEquals(View.GONE, conteudo.getVisibility());

        List<String> avisos = new ArrayList<>();
        drawer.setOnDrawerOpenListener(() -> avisos.add("aberto"));
        drawer.setOnDrawerCloseListener(() -> avisos.add("fechado"));
        drawer.animateOpen();
        assertTrue(drawer.isOpened());
        assertEquals(View.VISIBLE, conteudo.getVisibility());
        drawer.close();
        assertFalse(drawer.isOpened());
        assertEquals(View.GONE, conteudo.getVisibility());
        assertEquals(View.VISIBLE, alca.getVisibility());
        // The list records the listener calls in order, so a missing or repeated callback fails
        // this check.
        assertEquals(List.of("aberto", "fechado"), avisos);
    }
}
