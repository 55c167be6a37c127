/*
 * Checks the web-page screens. Each fragment's WebView must load its page from the test server,
 * and the user-specific pages must end with the user's id. url() reads the last requested URL from
 * Robolectric's WebView shadow, which records the address without fetching it. The second test
 * calls the WebViewClient callbacks by hand to drive the error panel, the retry button and the
 * loading dialog.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import static br.com.qualevex.amip002.activities.InicioTest.tela;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** As páginas web: cada tela carrega a sua URL do servidor, com o id do cliente; o erro mostra "tentar novamente". */
@RunWith(RobolectricTestRunner.class)
public class PaginasWebTest {

    /**
     * Returns the last URL handed to loadUrl as recorded by the shadow, or null if nothing has
     * been loaded.
     */
    private static String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    @Test
    public void cadaPaginaCarregaSuaUrlDoServidor() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        String base = AppRodando.servidor().url();
        // Closes the dialog the app opens at start, so the drawer and the later dialog checks are
        // not blocked by it.
        AppRodando.dialogo().dismiss();
        // Waits until the user has a nonzero id, because the expected URLs below embed that id.
        assertTrue(AppRodando.esperar(() -> a.user.getId() != 0, 5000));
        int id = a.user.getId();

        // Drawer position 6 opens the contact page, as the FaleConoscoFragment cast on the next
        // line requires.
        a.mDrawerList.performItemClick(null, 6, 6);
        assertEquals(base + "/sac/webview/qryUsuario/" + id, url(((FaleConoscoFragment) tela(a)).webView));
        a.txtPoliticaPrivacidade.performClick();
        assertEquals(base + "/politicaprivacidade.html", url(((PoliticaPrivacidadeFragment) tela(a)).webView));
        a.openFragment(new AcompanhamentoFragment());
        assertEquals(base + "/ticket/webview/qryUsuario/" + id, url(((AcompanhamentoFragment) tela(a)).webView));
        a.openFragment(new AvalieServicoFragment());
        assertEquals(base + "/questionario/webview/qryUsuario/" + id, url(((AvalieServicoFragment) tela(a)).webView));
        a.openFragment(new EnqueteFragment());
        assertEquals(base + "/enquete/webview/qryUsuario/" + id, url(((EnqueteFragment) tela(a)).webView));
    }

    @Test
    public void erroMostraTentarNovamenteQueRecarrega() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        AppRodando.dialogo().dismiss();
        a.mDrawerList.performItemClick(null, 6, 6);
        FaleConoscoFragment f = (FaleConoscoFragment) tela(a);
        View erro = f.viewFaleConosco.findViewById(R.id.linear_erro_carregamento);
        WebViewClient cliente = shadowOf(f.webView).getWebViewClient();
        // A loading dialog must be up while the page loads.
        assertNotNull(AppRodando.dialogo());

        // Reports a connection error and then page-finished, in the order a WebView reports them,
        // so the fragment sees a finished load that failed.
        cliente.onReceivedError(f.webView, WebViewClient.ERROR_CONNECT, "sem conexão", url(f.webView));
        cliente.onPageFinished(f.webView, url(f.webView));
        assertEquals(View.GONE, f.webView.getVisibility());
        assertEquals(View.VISIBLE, erro.getVisibility());
        // The failed load must hide the WebView, show the error panel and close the loading
        // dialog.
        assertNull(AppRodando.dialogo());

        // Retry must hide the error panel, show the loading dialog again and reload the same
        // per-user URL.
        f.viewFaleConosco.findViewById(R.id.btn_carregar).performClick();
        assertEquals(View.GONE, erro.getVisibility());
        assertNotNull(AppRodando.dialogo());
        assertTrue(url(f.webView).endsWith("/sac/webview/qryUsuario/" + a.user.getId()));
        // A later successful finish makes the WebView visible again and closes the dialog.
        cliente.onPageFinished(f.webView, url(f.webView));
        assertEquals(View.VISIBLE, f.webView.getVisibility());
        assertNull(AppRodando.dialogo());
    }
}
