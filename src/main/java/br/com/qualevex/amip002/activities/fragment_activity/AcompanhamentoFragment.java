/*
 * Shows a web page whose URL ends with the current user's id inside a WebView, with a modal
 * progress dialog while it loads and an error panel with a retry button if loading fails.
 * onCreateView inflates the layout and keeps its root view. onActivityCreated then looks up the
 * child views, configures the WebView and its client, and starts the load through carregaPagina.
 * carregaPagina and the two WebViewClient callbacks share the erroCarregarPagina flag and the pd
 * dialog. carregaPagina clears the flag and opens a dialog, onReceivedError raises the flag and
 * swaps the page for the error panel, and onPageFinished reveals the page only while the flag is
 * clear.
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
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.util.Urls;

public class AcompanhamentoFragment extends Fragment{

    /**
     * Root view kept from onCreateView so that onActivityCreated can find the child views inside
     * it.
     */
    public View viewAcompanhamento;
    public WebView webView;
    private LinearLayout linearErroCarregamento;
    /**
     * onPageFinished reads this flag so that a load that has already reported an error does not
     * make the WebView visible again.
     */
    private boolean erroCarregarPagina = false;
    /**
     * Replaced by a new dialog on every carregaPagina call; the callbacks and onDestroyView act on
     * whichever dialog is current.
     */
    private ProgressDialog pd;

    public AcompanhamentoFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        viewAcompanhamento = inflater.inflate(R.layout.acompanhamento_layout, container, false);
        return viewAcompanhamento;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        linearErroCarregamento = viewAcompanhamento.findViewById(R.id.linear_erro_carregamento);
        Button btnCarregar = viewAcompanhamento.findViewById(R.id.btn_carregar);
        webView = viewAcompanhamento.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(true);
        // The host is cast to MainActivity to read its user's id for the URL, so this fragment
        // only works inside that activity.
        MainActivity activity = (MainActivity) getActivity();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(!erroCarregarPagina){//caso a pagina não tenha erro de carregamento
                    webView.setVisibility(View.VISIBLE);
                    if(pd.isShowing() && pd != null){
                        pd.dismiss();
                    }
                }


            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.setVisibility(View.GONE);
                if(pd.isShowing() && pd != null){
                    pd.dismiss();
                }
                erroCarregarPagina = true;
                linearErroCarregamento.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(Urls.url_fale_conosco+activity.user.getId());
        // Retry runs the same sequence as the first load: the error panel is hidden, the flag is
        // reset and a fresh dialog covers the reload.
        btnCarregar.setOnClickListener((v) -> {
            carregaPagina();
        });

        carregaPagina();



    }

    /**
     * Clears the error state before every load so a retry can show the page again. The dialog
     * cannot be cancelled by the user and is closed by one of the WebView callbacks, or with the
     * screen in onDestroyView.
     */
    private void carregaPagina(){
        linearErroCarregamento.setVisibility(View.GONE);
        erroCarregarPagina = false;
        pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.carregando), true);
        pd.setCancelable(false);
        MainActivity activity = (MainActivity) getActivity();
        webView.loadUrl(Urls.url_acompanhamento+activity.user.getId());

    }

    /**
     * Covers leaving the screen mid-load, before either WebView callback has had a chance to close
     * the dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
