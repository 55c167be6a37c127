/*
 * Lets the user pick a trip origin or destination, either by tapping their current location or by
 * searching for typed text. The host activity must implement EnderecoAtual. onAttach keeps it, and
 * onActivityCreated creates the Places client before initComponents wires the views.
 * initComponents also starts reverse geocoding of the device location and, when the arguments
 * carry a search term, runs the search at once. A text search posts the term to a server and fills
 * the list from the reply, while tapping a list row fetches a place by ID from the Places SDK.
 * Both paths end in enderecoOrigemEscolhido or enderecoDestinoEscolhido, picked by
 * getOrigemOuDestino.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.adapter.ListAdapterEnderecoRmtc;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.volley.CustomRequest;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.qualevex.amip002.util.Urls;
import br.com.cyderio.framework.geocode.GeoCode;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuscaEnderecoPlanejarFragment extends Fragment {

    private View view;
    private RelativeLayout minhaLocalizacao;
    private EditText endereco;
    private TextView txtLocalizacao;
    private ProgressBar progressLocalizacao;

    /**
     * Address from reverse geocoding the device location. It is set only in setMinhaLocalizacao's
     * success callback, and that callback is also where the click listener that hands it on gets
     * registered.
     */
    private Endereco meuEndAtual;

    private ListView listView;
    private ListAdapterEnderecoRmtc listAdapterEndereco;

    /**
     * Stays false unless the fragment opened with a non-empty search term in its arguments. It is
     * passed as atualizarMapa only on origin choices.
     */
    private boolean updateMap;

    private InputMethodManager imm;

    private ProgressDialog progressDialogVerificandoEndereco;

    private ProgressBar progressBuscaEnd;

    /**
     * Host activity callback, set in onAttach and used by recuperarEnderecoPeloID and the
     * current-location row.
     */
    private EnderecoAtual enderecoAtual;

    private PlacesClient placesClient;

    /**
     * List clicks read the place ID at the clicked position from here; the list starts empty.
     */
    private List<AutocompletePrediction> enderecosEncontrados = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement EnderecoAtual, the exception is only printed and
            // enderecoAtual stays null.
            enderecoAtual = (EnderecoAtual) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root is kept in view, which onActivityCreated and initComponents read, so both must
        // run after onCreateView.
        return view = inflater.inflate(R.layout.escolhe_endereco_planejar, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initComponents so the list click handler can use it in
        // recuperarEnderecoPeloID.
        placesClient = Places.createClient(view.getContext());
        initComponents();
    }

    private void initComponents() {
        endereco = view.findViewById(R.id.digite_endereco);
        minhaLocalizacao = view.findViewById(R.id.relative_minha_localizacao);
        txtLocalizacao = view.findViewById(R.id.texto_localizacao);
        progressLocalizacao = view.findViewById(R.id.progress_bar_localizacao);
        listView = view.findViewById(R.id.lista_enderecos_encontrados);
        progressBuscaEnd = view.findViewById(R.id.progress_busca_end);
        endereco.setFocusableInTouchMode(true);
        // Focus and the soft keyboard are requested so the user can type right away.
        endereco.requestFocus();
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(endereco, InputMethodManager.SHOW_IMPLICIT);
        // The searching message and spinner stay until setMinhaLocalizacao's geocode callback
        // replaces them.
        txtLocalizacao.setText(getActivity().getResources().getString(R.string.msg_buscando_localizacao));
        progressLocalizacao.setVisibility(View.VISIBLE);
        setMinhaLocalizacao();
        listView.setAdapter(listAdapterEndereco);
        setListenerListView();
        buscaEndereco();

        Bundle b;
        b = getArguments();
        if (b != null) {
            // A missing key defaults to "", which counts as no term. A non-empty term moves the
            // cursor to the end, starts the search immediately and sets updateMap, so a later
            // origin choice passes atualizarMapa as true.
            String enderecoTxt = b.getString(Constantes.BUSCA_ENDERECO, "");
            endereco.setText(enderecoTxt.trim());

            if (!StringsUtils.isNullOrEmpty(enderecoTxt)) {

                StaticsUtils.setCursorEndEdittext(endereco);
                buscaGeocodeString();
                updateMap = true;
            }
        }

    }

    private void setListenerMinhaLocalizacao() {
        // This is registered only after reverse geocoding succeeds, so taps before that do
        // nothing. The true flag marks the choice as the current location.
        minhaLocalizacao.setOnClickListener(v -> {
            closeKeyboard();
            // The side is read through a MainActivity cast here, but through enderecoAtual in
            // recuperarEnderecoPeloID.
            if (((MainActivity) getActivity()).getOrigemOuDestino().equals(Constantes.ORIGEM)) {
                enderecoAtual.enderecoOrigemEscolhido(meuEndAtual, true, updateMap);
            } else {
                enderecoAtual.enderecoDestinoEscolhido(meuEndAtual, true);
            }
        });
    }

    private void closeKeyboard() {
        // Hiding is posted to the main looper, and getActivity is checked inside the posted task
        // because the fragment may have been detached before it runs.
        Handler handler = new Handler();
        handler.post(() -> {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(endereco.getApplicationWindowToken(), 0);
            }
        });
    }

    private void setListenerListView() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            closeKeyboard();
            exibirProgressDialogVerificandoEndereco();
            // The progress dialog is shown before the fetch and is dismissed in both its success
            // and failure callbacks.
            String enderecoId = enderecosEncontrados.get(position).getPlaceId();
            recuperarEnderecoPeloID(enderecoId);
        });
    }

    private void exibirProgressDialogVerificandoEndereco() {
        progressDialogVerificandoEndereco = new ProgressDialog(getActivity());
        progressDialogVerificandoEndereco.setMessage(getResources().getString(R.string.verificando_endereco));
        progressDialogVerificandoEndereco.setTitle(Constantes.AGUARDE);
        progressDialogVerificandoEndereco.show();
    }

    /**
     * Any exception from dismiss is printed and ignored. The field is cleared either way, so the
     * next exibirProgressDialogVerificandoEndereco builds a fresh dialog.
     */
    private void escondeProgressDialogVerificandoEndereco() {
        try {
            if (progressDialogVerificandoEndereco != null && progressDialogVerificandoEndereco.isShowing()) {
                progressDialogVerificandoEndereco.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialogVerificandoEndereco = null;
    }

    private void recuperarEnderecoPeloID(String idPlace) {
        // Only the ID, address and coordinates fields are requested.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(idPlace, placeFields).build();
        placesClient.fetchPlace(request).addOnSuccessListener((FetchPlaceResponse response) -> {
                    Place place = response.getPlace();
                    escondeProgressDialogVerificandoEndereco();
                    Endereco endereco = new Endereco();
                    // Without coordinates, the Endereco carries only the address text and no
                    // GeoPosicao.
                    if (place.getLatLng() != null) {
                        endereco.setGeoPosicao(new GeoPosicao(place.getLatLng()));
                    }
                    endereco.setEnderecoCompleto(place.getAddress());
                    // The false flag marks the choice as a searched address, not the current
                    // location.
                    if (enderecoAtual.getOrigemOuDestino().equals(Constantes.ORIGEM)) {
                        enderecoAtual.enderecoOrigemEscolhido(endereco, false, updateMap);
                    } else {
                        enderecoAtual.enderecoDestinoEscolhido(endereco, false);
                    }
                }
        ).addOnFailureListener(e -> {
            // On failure the error is logged to Crashlytics, the dialog is dismissed and a generic
            // warning is shown.
            FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - recuperarEnderecoPeloID");
            e.printStackTrace();
            escondeProgressDialogVerificandoEndereco();
            DialogUtils.exibirDialogAviso(getActivity(), getResources().getString(R.string.atencao), getResources().getString(R.string.erro_desconhecido));
        });
    }

    private void buscaEndereco() {
        endereco.setOnEditorActionListener((v, actionId, event) -> {
            // Search, done and next all trigger the search. Returning true consumes every editor
            // action, including ones that trigger nothing.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                imm.hideSoftInputFromWindow(endereco.getWindowToken(), 0);
                buscaGeocodeString();
            }
            return true;
        });
    }

    private void buscaGeocodeString() {
        if (progressBuscaEnd != null) progressBuscaEnd.setVisibility(View.VISIBLE);
        // The raw field text is sent, untrimmed, as qryTermoConsulta.
        String termoBusca = endereco.getText().toString();
        CustomRequest request = new CustomRequest(Request.Method.POST,
                Urls.url_endereco_by_name,
                parametrosEndereco(termoBusca),
                response -> {
                    response.optJSONArray("data");
                    // The reply is parsed twice. First it is read as RespostaServidor for status
                    // and message. When status is true it is read again as RespostaPontoProximo,
                    // whose data builds a new adapter that replaces the list's previous one.
                    RespostaServidor respostaServidor = new Gson().fromJson(response.toString(), RespostaServidor.class);
                    if (respostaServidor.isStatus()) {
                        PontoRequisicaoServico.RespostaPontoProximo respostaPontos = new Gson().fromJson(response.toString(), PontoRequisicaoServico.RespostaPontoProximo.class);

                        listAdapterEndereco = new ListAdapterEnderecoRmtc(respostaPontos.getData());
                        listView.setAdapter(listAdapterEndereco);
                        Log.d("tag", response.toString());
                        progressBuscaEnd.setVisibility(View.GONE);
                    } else {
                        progressBuscaEnd.setVisibility(View.GONE);
                        // When status is false, the server's message is shown, or "" when none
                        // came, per getMensagem.
                        DialogUtils.exibirDialogAviso(getActivity(), "", respostaServidor.getMensagem());
                    }
                },
                error -> {
                    Log.d("tag", "error");
                    progressBuscaEnd.setVisibility(View.GONE);
                    // An empty message shows the generic error text.
                    DialogUtils.exibirDialogAviso(getActivity(), "", "");
                }
        );

        request.setVideoRequest(true);
        VolleyHelper.getRequestQueue().add(request);

        // The keyboard is closed right after queuing the request, without waiting for the reply.
        closeKeyboard();
    }

    public void setMinhaLocalizacao() {
        // With no location from LocationController nothing further runs. The searching text and
        // spinner set in initComponents stay, and the current-location row gets no click listener.
        Location atualLocation = LocationController.getInstance().getLocation();
        if (atualLocation != null) {
            GeoPosicao geoPosicao = new GeoPosicao(atualLocation.getLatitude(), atualLocation.getLongitude());

            GeoCode.buscaPorGeoPoint(getActivity(), geoPosicao.getLatitude(),
                    geoPosicao.getLongitude(), new Response.Listener<Endereco>() {
                        @Override
                        public void onResponse(Endereco endereco) {
                            meuEndAtual = endereco;
                            txtLocalizacao.setText(endereco.getEnderecoCompleto());

                            progressLocalizacao.setVisibility(View.GONE);
                            setListenerMinhaLocalizacao();
                        }
                    }, error -> {
                        // The error path is wrapped because getActivity can be null by the time
                        // the callback arrives; any exception is printed.
                        try {
                            txtLocalizacao.setText(getActivity().getResources().getString(R.string.sem_localizacao));
                            progressLocalizacao.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

        }
    }

    /**
     * Contract the host activity fulfils. Only the origin callback also receives the map-refresh
     * flag.
     */
    public interface EnderecoAtual {

        String getOrigemOuDestino();

        void enderecoOrigemEscolhido(Endereco endereco, boolean minhaLocalizacao, boolean atualizarMapa);

        void enderecoDestinoEscolhido(Endereco endereco, boolean minhaLocalizacao);
    }

    /**
     * Builds the single form parameter qryTermoConsulta. If adding it throws, null is returned in
     * place of the list.
     */
    private List<NameValuePair> parametrosEndereco(String termoBusca) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        try {
            params.add(new BasicNameValuePair("qryTermoConsulta", termoBusca));
        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Gson target holding only the status and mensagem fields of the search reply. getMensagem
     * returns "" when mensagem is null or empty.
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
