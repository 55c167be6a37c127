/*
 * Shows a web page for the current user inside a WebView, covering it with a non-cancelable
 * progress dialog while it loads and swapping in an error panel with a retry button when loading
 * fails. onCreateView inflates the layout. onActivityCreated wires the WebView, its client and the
 * retry button, then starts the first load. Every load, first or retried, goes through
 * carregaPagina. The erroCarregarPagina flag is shared between carregaPagina, which clears it, and
 * the WebViewClient callbacks, which set it on error and read it when a page finishes.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.util.Urls;

public class EnqueteFragment extends Fragment {
    public WebView webView;
    /**
     * Replaced by a new dialog on each carregaPagina call and closed by whichever WebViewClient
     * callback ends that load.
     */
    private ProgressDialog pd;
    public View viewEnquete;
    /**
     * Cleared at the start of each load and set by onReceivedError; onPageFinished reads it so a
     * page that failed is not made visible.
     */
    private boolean erroCarregarPagina = false;
    private LinearLayout linearErroCarregamento;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up every child view through this root.
        viewEnquete = inflater.inflate(R.layout.enquete_layout, container, false);
        return viewEnquete;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linearErroCarregamento = viewEnquete.findViewById(R.id.linear_erro_carregamento);
        Button btn_carregar = viewEnquete.findViewById(R.id.btn_carregar);
        webView = viewEnquete.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are both on, so the loaded page can run scripts and use web
        // storage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // WebView also reports a finished page after an error, so the page is shown and
                // the dialog closed only when no error was recorded for this load.
                if (!erroCarregarPagina) {
                    webView.setVisibility(View.VISIBLE);
                    if (pd.isShowing() && pd != null) {
                        pd.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error panel replaces the page; its button calls carregaPagina again.
                webView.setVisibility(View.GONE);
                if (pd.isShowing() && pd != null) {
                    pd.dismiss();
                }
                erroCarregarPagina = true;
                linearErroCarregamento.setVisibility(View.VISIBLE);
            }


        });

        btn_carregar.setOnClickListener(v -> {
            carregaPagina();
        });

        carregaPagina();
    }

    /**
     * Resets the error panel and flag before loading, so a retry after a failure can show the page
     * again. The dialog cannot be cancelled by the user, so only the WebViewClient callbacks close
     * it. The host activity must be a MainActivity whose user is set.
     */
    private void carregaPagina() {
        linearErroCarregamento.setVisibility(View.GONE);
        erroCarregarPagina = false;
        pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.carregando), true);
        pd.setCancelable(false);
        MainActivity activity = (MainActivity) getActivity();
        // The user id is appended directly to the base URL, for example id 42 gives
        // Urls.url_enquete followed by "42".
        webView.loadUrl(Urls.url_enquete + activity.user.getId());
    }



}
