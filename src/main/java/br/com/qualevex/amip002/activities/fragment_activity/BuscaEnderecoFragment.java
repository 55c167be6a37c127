/*
 * Lets the user pick an address either by typing a search term or by choosing the current
 * location. A typed term, or one passed in the arguments under Constantes.BUSCA_ENDERECO, is
 * POSTed to a server through Volley, and the JSON reply fills enderecoRmtc, the list shared with
 * the ListView adapter and the map controller. Tapping a result or the current-location row builds
 * an Endereco and hands it to the host through the EnderecoAtual interface, where a comparison
 * with Constantes.ORIGEM chooses the origin or the destination callback. onAttach must capture the
 * host before any of these handlers run.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.adapter.ListAdapterEnderecoRmtcNovo;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.controles.MapaControle;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuscaEnderecoFragment extends Fragment{

    private InputMethodManager imm;
    /**
     * A single list instance shared with the adapter and the map controller; each search clears
     * and refills it in place, so both keep seeing the current results.
     */
    private List<PontoRequisicaoServico.RespostaPontoLinhas> enderecoRmtc = new ArrayList<>();
    /**
     * Set by setMinhaLocalizacao, and only when a location fix is available.
     */
    private Endereco meuEndAtual;
    private ProgressBar progressBuscaEnd;
    private EditText endereco;
    private ListAdapterEnderecoRmtcNovo listAdapterEndereco;
    private ListView listView;
    /**
     * Starts false and becomes true only when a non-empty search term arrives in the arguments; it
     * is passed to the host as the atualizarMapa flag when an origin is chosen.
     */
    private boolean updateMap;
    /**
     * Given to the list adapter and used by the show-all button to display every result of the
     * last search.
     */
    private MapaControle controler = new MapaControle();
    private RelativeLayout minhaLocalizacao;
    /**
     * Host activity captured in onAttach; it receives the chosen address.
     */
    private EnderecoAtual enderecoAtual;
    private View view;
    /**
     * Created anew on each row tap and set back to null once it is dismissed.
     */
    private ProgressDialog progressDialogVerificandoEndereco;
    private View layoutAlerta;
    private Button buttonMostrarTodos;

    public BuscaEnderecoFragment(){}

    /**
     * Contract for the host activity. The value returned by getOrigemOuDestino is compared with
     * Constantes.ORIGEM to decide which of the two callbacks receives the address.
     */
    public interface EnderecoAtual{
        void enderecoOrigemEscolhido(Endereco endereco, boolean isMyAddress, boolean atualizarMapa);
        void enderecoDestinoEscolhido(Endereco endereco, boolean isMyAddress);
        String getOrigemOuDestino();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            this.enderecoAtual = (EnderecoAtual) activity;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.escolhe_endereco_atual, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        endereco = view.findViewById(R.id.digite_endereco);
        minhaLocalizacao = view.findViewById(R.id.relative_minha_localizacao);
        layoutAlerta = view.findViewById(R.id.layout_alerta);
        listView = view.findViewById(R.id.lista_enderecos_encontrados);
        progressBuscaEnd = view.findViewById(R.id.progress_busca_end);
        buttonMostrarTodos = view.findViewById(R.id.button_todos);

        buttonMostrarTodos.setOnClickListener(v -> {
            Log.d("tag", "exibir todos pontos da lsta.");
            controler.mostrarPontosPesquisados(getContext(), enderecoRmtc);
        });

        // Focus and the soft keyboard are requested up front so the user can start typing
        // immediately.
        endereco.setFocusableInTouchMode(true);
        endereco.requestFocus();
        imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(endereco, InputMethodManager.SHOW_IMPLICIT);

        setMinhaLocalizacao();
        setListenerMinhaLocalizacao();

        listAdapterEndereco = new ListAdapterEnderecoRmtcNovo(enderecoRmtc, controler, getContext());
        listView.setAdapter(listAdapterEndereco);


        // A row tap hides the keyboard and opens the verification dialog; recuperaEnderecoRmtc
        // then closes that dialog as its first step, before converting the tapped result.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            closeKeyboard();
            this.exibirProgressDialogVerificandoEndereco();
            this.recuperaEnderecoRmtc(enderecoRmtc.get(position));
        });

        // Only installs the editor-action listener; no search runs at this point.
        buscaEndereco();

        // A preset term is shown trimmed. If it is non-empty, the cursor moves to its end, a
        // search starts at once and updateMap is turned on.
        if (getArguments() != null) {
            String buscaEnd = getArguments().getString(Constantes.BUSCA_ENDERECO, "");
            endereco.setText(buscaEnd.trim());
            if (!StringsUtils.isNullOrEmpty(buscaEnd)) {
                StaticsUtils.setCursorEndEdittext(endereco);
                buscaGeocodeString();
                updateMap = true;
            }
        }
    }

    /**
     * The row reuses the meuEndAtual object itself, so its full-address text is overwritten on
     * that same object, and the host receives isMyAddress true. Unlike a row tap, this handler
     * asks MainActivity for the origin-or-destination choice rather than enderecoAtual.
     */
    private void setListenerMinhaLocalizacao(){
        minhaLocalizacao.setOnClickListener(v -> {
            closeKeyboard();
            Endereco enderecoMinhaLocalizacao = meuEndAtual;
            enderecoMinhaLocalizacao.setEnderecoCompleto("Minha localização atual.");

            if(((MainActivity) getActivity()).getOrigemOuDestino().equals(Constantes.ORIGEM)){
                enderecoAtual.enderecoOrigemEscolhido(enderecoMinhaLocalizacao, true, updateMap);
            } else{
                enderecoAtual.enderecoDestinoEscolhido(enderecoMinhaLocalizacao, true);
            }

        });
    }

    /**
     * Posts the hide request to the current thread's looper so it runs after the current event,
     * and skips it if the fragment has been detached by then.
     */
    private void closeKeyboard(){
        new Handler().post(() -> {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(endereco.getApplicationWindowToken(), 0);
            }
        });
    }

    private void exibirProgressDialogVerificandoEndereco(){
        progressDialogVerificandoEndereco = new ProgressDialog(getActivity());
        progressDialogVerificandoEndereco.setMessage(getResources().getString(R.string.verificando_endereco));
        progressDialogVerificandoEndereco.setTitle(Constantes.AGUARDE);
        progressDialogVerificandoEndereco.show();
    }

    /**
     * Tolerates a missing or already closed dialog and logs any failure to dismiss it; the field
     * is cleared in every case.
     */
    private void escondeProgressDialogVerificandoEndereco(){
        try{
            if(progressDialogVerificandoEndereco != null && progressDialogVerificandoEndereco.isShowing()){
                progressDialogVerificandoEndereco.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        progressDialogVerificandoEndereco = null;
    }

    /**
     * Converts a search result into an Endereco: the result's address text plus a LatLng built
     * from its latitude and longitude. For example, latitude -16.68 and longitude -49.25 give
     * LatLng(-16.68, -49.25). The address is then sent to the origin or the destination callback.
     */
    private void recuperaEnderecoRmtc(PontoRequisicaoServico.RespostaPontoLinhas ponto){
        this.escondeProgressDialogVerificandoEndereco();
        Endereco endereco = new Endereco();
        endereco.setEnderecoCompleto(ponto.getEndereco());
        LatLng latlng = new LatLng(Double.valueOf(ponto.getLatitude()), Double.valueOf(ponto.getLongitude()));
        endereco.setGeoPosicao(new GeoPosicao(latlng));

        if(this.enderecoAtual.getOrigemOuDestino().equals(Constantes.ORIGEM)){
            this.enderecoAtual.enderecoOrigemEscolhido(endereco, false, updateMap);
        } else{
            this.enderecoAtual.enderecoDestinoEscolhido(endereco, false);
        }
        Log.d("tag", endereco.toString());
    }

    private void buscaEndereco(){
        // Search, Done and Next from the keyboard all start a search. Returning true consumes
        // every action, other ones included, so the editor never applies its default handling.
        endereco.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT){
                imm.hideSoftInputFromWindow(endereco.getWindowToken(), 0);
                buscaGeocodeString();
            }
            return true;
        });
    }


    /**
     * Sends the field's current text as a search. The reply is parsed twice with Gson: first into
     * RespostaServidor for status and mensagem, then, when status is true, into
     * RespostaPontoProximo, whose data replaces the list contents. A false status leaves the
     * earlier results in the list. Afterwards the show-all button appears for one or more results
     * and the alert layout only for two or more; for example, a single match shows the button but
     * no alert.
     */
    private void buscaGeocodeString(){

        if (progressBuscaEnd!=null) {
            progressBuscaEnd.setVisibility(ProgressBar.VISIBLE);
        }

        String termoConsulta = endereco.getText().toString();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, Urls.url_endereco_by_name, parametrosEndereco(termoConsulta),
                response -> {
                    response.optJSONArray("data");

                    RespostaServidor respostaServidor = new Gson().fromJson(response.toString(), RespostaServidor.class);

                    if(respostaServidor.isStatus()){
                        PontoRequisicaoServico.RespostaPontoProximo respostaPontoProximo = new Gson().fromJson(response.toString(), PontoRequisicaoServico.RespostaPontoProximo.class);
                        enderecoRmtc.clear();
                        enderecoRmtc.addAll(respostaPontoProximo.getData());
                        listAdapterEndereco.notifyDataSetChanged();
                        Log.d("tag", response.toString());
                        progressBuscaEnd.setVisibility(View.GONE);
                    } else{
                        progressBuscaEnd.setVisibility(View.GONE);
                        DialogUtils.exibirDialogAviso(getActivity(), "", respostaServidor.getMensagem());
                    }

                    buttonMostrarTodos.setVisibility(enderecoRmtc.size() > 0 ? View.VISIBLE : View.GONE);
                    layoutAlerta.setVisibility(enderecoRmtc.size() > 1 ? View.VISIBLE : View.GONE);


                }, error -> {
            Log.d("tag", "error");
            progressBuscaEnd.setVisibility(View.GONE);
            // An empty message shows the generic error text.
            DialogUtils.exibirDialogAviso(getActivity(), "", "");
        });
        jsObjRequest.setVideoRequest(true);
        VolleyHelper.getRequestQueue().add(jsObjRequest);
        // Runs right after the request is queued, so the keyboard hides without waiting for the
        // reply.
        closeKeyboard();
    }

    /**
     * Wraps the raw search term in a one-pair form list under the key qryTermoConsulta.
     */
    private List<NameValuePair> parametrosEndereco(String endereco){
        List<NameValuePair> parametros = null;
        try{
            parametros = new ArrayList<>(2);
            parametros.add(new BasicNameValuePair("qryTermoConsulta", endereco));
        }catch(Exception err){
            parametros = null;
        }
        return parametros;
    }

    /**
     * Builds a one-pair form list with the stop id, as text, under the key qryIdPontoParada.
     */
    private List<NameValuePair> parametrosPonto(int idPonto){
        List<NameValuePair> parametros = null;
        try{
            parametros = new ArrayList<>(2);
            parametros.add(new BasicNameValuePair("qryIdPontoParada", String.valueOf(idPonto)));
        }catch(Exception err){
            parametros = null;
        }
        return parametros;
    }

    /**
     * Reads the location held by the LocationController singleton; when that location is null,
     * meuEndAtual keeps its previous value. The address built here has only coordinates until the
     * current-location row sets its text.
     */
    public void setMinhaLocalizacao(){
        Location myLocation = LocationController.getInstance().getLocation();

        if(myLocation != null){
            GeoPosicao geoPosicao = new GeoPosicao(myLocation.getLatitude(), myLocation.getLongitude());
            Endereco endereco = new Endereco();
            endereco.setGeoPosicao(geoPosicao);
            meuEndAtual = endereco;
        }
    }

    /**
     * Gson target for the status and mensagem fields that every search reply is parsed for.
     * getMensagem turns a null or empty message into an empty string.
     */
    private class RespostaServidor {
        @SerializedName("status")
        boolean status;
        @SerializedName("mensagem")
        String mensagem;

        public boolean isStatus() {
            return status;
        }

        public String getMensagem() {
            return StringsUtils.isNullOrEmpty(mensagem) ? "" : mensagem;
        }
    }
}
