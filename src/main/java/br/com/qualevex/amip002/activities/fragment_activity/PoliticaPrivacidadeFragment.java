/*
 * Shows the privacy-policy web page in a WebView behind a blocking progress dialog, with an error
 * panel and a retry button. carregaPagina resets the error state, opens the dialog and starts the
 * load. The WebViewClient callbacks then either reveal the page or hide it and show the panel. The
 * shared erroCarregarPagina flag stops a finish callback that follows an error from revealing the
 * failed page.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.util.Urls;

public class PoliticaPrivacidadeFragment extends Fragment {

    private ProgressDialog pd;
    public WebView webView;

    public View viewPrivacidade;
    /**
     * Set by onReceivedError and cleared at the start of every carregaPagina, so a retry starts
     * from a clean state.
     */
    private boolean erroCarregarPagina = false;
    private LinearLayout linearErroCarregamento;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewPrivacidade = inflater.inflate(R.layout.privacidade_layout, container, false);
        return viewPrivacidade;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups happen in onActivityCreated, so viewPrivacidade must already be inflated
        // by onCreateView.
        linearErroCarregamento = viewPrivacidade.findViewById(R.id.linear_erro_carregamento);
        Button btnCarregar = viewPrivacidade.findViewById(R.id.btn_carregar);
        webView = viewPrivacidade.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // The page is loaded with JavaScript and DOM storage both enabled.
        settings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The WebView is shown only when no error was reported during this load. The error
                // panel then stays as the only visible content.
                if(!erroCarregarPagina) {
                    webView.setVisibility(View.VISIBLE);
                    if(pd.isShowing() && pd != null){
                        pd.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On failure the WebView is hidden and the panel is shown, and the flag keeps the
                // later finish callback from undoing this.
                webView.setVisibility(View.GONE);

                if(pd.isShowing() && pd != null){
                    pd.dismiss();
                }

                erroCarregarPagina = true;
                linearErroCarregamento.setVisibility(View.VISIBLE);
            }
        });

        // Retrying just calls carregaPagina again, which hides the panel and opens a new dialog.
        btnCarregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carregaPagina();
            }
        });

        carregaPagina();

    }

    private void carregaPagina(){
        linearErroCarregamento.setVisibility(View.GONE);
        erroCarregarPagina = false;

        // Not cancelable: the dialog closes in onPageFinished, onReceivedError or onDestroyView.
        pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.carregando), true);
        pd.setCancelable(false);

        // loadUrl returns immediately; the dialog stays up until one of the WebViewClient
        // callbacks closes it.
        webView.loadUrl(Urls.url_politica_privacidade);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
