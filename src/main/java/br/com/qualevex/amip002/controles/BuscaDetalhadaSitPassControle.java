/*
 * Drives the screen where the user looks up SitPass sale points, either by a stop code or by city,
 * neighbourhood and address. onStartControler binds the fragment's views, wires the listeners and
 * loads the city list, and picking a city loads its neighbourhoods into the second autocomplete. A
 * search sends a request through SitPassRequisicaoServico. Its success listener saves each
 * returned point through SitPassBancoServico on a worker thread, then opens MapaFragment with
 * their ids. The fragment, the context and the cached city list are shared state that every
 * callback reads, so onStartControler has to run before anything else.
 */
package br.com.qualevex.amip002.controles;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.CompreSitPassFragment;
import br.com.qualevex.amip002.activities.fragment_activity.MapaFragment;
import br.com.qualevex.amip002.modelos.Bairro;
import br.com.qualevex.amip002.modelos.Cidade;
import br.com.qualevex.amip002.servicos.rmtc.SitPassRequisicaoServico;
import br.com.qualevex.amip002.sql.SitPassBancoServico;
import br.com.qualevex.amip002.util.AutoTextFocusListener;
import br.com.qualevex.amip002.util.AutoTextValidator;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class BuscaDetalhadaSitPassControle {

    private SitPassRequisicaoServico sitPassRequisicaoServico;

    private Context context;
    private ProgressDialog carregandoDialog;

    private CompreSitPassFragment compreSitPassFragment;

    /**
     * Requests for cities and neighbourhoods go through this object. onStartControler starts it
     * with the context before the first city load.
     */
    private CidadeBairroControle cidadeBairroControle = new CidadeBairroControle();

    /**
     * Set only when the user picks an item in the city autocomplete. The city and neighbourhood
     * search needs a non-null value here.
     */
    private Cidade cidadeSelecionada;
    /**
     * Last city list from the server, kept so that a picked name can be mapped back to its Cidade.
     * When it is null or empty, a focus or a click on the city field reloads it.
     */
    private List<Cidade> listaCidade;
    private SitPassBancoServico sitPassBancoServico;


    /**
     * Chooses the search mode from the screen state. If the city panel is hidden and the stop
     * field has text, it searches by stop code with the activity's radius. Otherwise it needs a
     * picked city and a non-empty neighbourhood, and the address may be empty. If neither holds,
     * nothing is sent and no dialog appears.
     */
    private void buscarSitPass() {
        hideTeclado(compreSitPassFragment.editPontoParada);
        if (compreSitPassFragment.relativeCidadeBairroEndereco.getVisibility() == View.GONE
                && !StringsUtils.isNullOrEmpty(compreSitPassFragment.editPontoParada.getText().toString())) {
            setDialogCarregando(true);
            sitPassRequisicaoServico.buscaSitPassProximos(
                    compreSitPassFragment.editPontoParada.getText().toString()
                    , ((MainActivity) context).getRaio()
                    , sucessoBuscaSitPass()
                    , erroBuscaSitPass());

        } else if (cidadeSelecionada != null && !StringsUtils.isNullOrEmpty(compreSitPassFragment.autoCompleteBairro.getText().toString())) {
            setDialogCarregando(true);
            sitPassRequisicaoServico.buscaSitPassProximos(
                    cidadeSelecionada.getId()
                    , compreSitPassFragment.autoCompleteBairro.getText().toString()
                    , compreSitPassFragment.editEndereco.getText().toString()
                    , sucessoBuscaSitPass()
                    , erroBuscaSitPass());

        }
    }

    /**
     * Builds the listener for a search reply. The loading dialog closes as soon as the reply
     * arrives, before any parsing.
     */
    private Response.Listener<JSONObject> sucessoBuscaSitPass() {
        return response -> {
            setDialogCarregando(false);
            // Parsing and the database writes run on a worker thread. Only the fragment switch and
            // the warning dialog are posted back to the main looper.
            new Thread(() -> {
                try {
                    ArrayList<Integer> arrayListSitPass = new ArrayList<>();
                    Gson gson = new Gson();
                    final SitPassRequisicaoServico.RespostaServidor respostaServidor = gson.fromJson(response.toString(), SitPassRequisicaoServico.RespostaServidor.class);
                    // Coordinates come from the raw JSON data array at the same index as the
                    // parsed entry, so both must list the points in the same order. For each
                    // point, the sale point id becomes its id. Latitude and longitude are stored
                    // both as a GeoPosicao and as doubles, and the row is saved with the current
                    // time cut to the minute.
                    for (int i = 0; i < respostaServidor.getData().size(); i++) {
                        String latitude = response.getJSONArray("data").getJSONObject(i).getJSONObject("GeoReferencia").getString("Latitude");
                        String longitude = response.getJSONArray("data").getJSONObject(i).getJSONObject("GeoReferencia").getString("Longitude");
                        int idSitPass = respostaServidor.getData().get(i).getIdPontoVenda();
                        Calendar dataAtual = Calendar.getInstance();
                        dataAtual.set(Calendar.SECOND, 0);
                        dataAtual.set(Calendar.MILLISECOND, 0);
                        arrayListSitPass.add(idSitPass);
                        respostaServidor.getData().get(i).setId(idSitPass);
                        respostaServidor.getData().get(i).setGeoPosicao(new GeoPosicao(latitude, longitude));
                        respostaServidor.getData().get(i).setLat(Double.parseDouble(latitude));
                        respostaServidor.getData().get(i).setLon(Double.parseDouble(longitude));
                        respostaServidor.getData().get(i).setDateAtualizacao(dataAtual);
                        // Each point is written as soon as it is processed. If a later entry fails
                        // to parse, the earlier ones stay saved while the user gets the warning
                        // instead of the map.
                        sitPassBancoServico.adicionaAtualizaSitPass(respostaServidor.getData().get(i));
                    }
                    // An empty data array still reaches this point and opens the map with an empty
                    // id list.
                    android.os.Handler mainHandler = new android.os.Handler(context.getMainLooper());

                    Runnable mainRunnable = () -> {
                        MainActivity activity = (MainActivity) BuscaDetalhadaSitPassControle.this.context;
                        MapaFragment mapaFragment = new MapaFragment();
                        Bundle bundle = new Bundle();
                        // The map screen receives the ids of every saved point under sitpass_open.
                        bundle.putIntegerArrayList("sitpass_open", arrayListSitPass);
                        mapaFragment.setArguments(bundle);
                        activity.openFragment(mapaFragment);
                    };
                    mainHandler.post(mainRunnable);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                    new Handler(context.getMainLooper()).post(() -> DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), context.getResources().getString(R.string.nao_achou_sitpass)));
                }
            }).start();

        };
    }


    /**
     * On a network or server error the dialog closes and a fixed warning text is shown, whichever
     * search mode was used.
     */
    private Response.ErrorListener erroBuscaSitPass() {
        return error -> {
            setDialogCarregando(false);
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), "Não foi encontrado nenhum ponto de venda no endereço informado.");
        };
    }


    /**
     * Shows the loading dialog, which sucessoBuscaCidade or erroBuscaCidade closes.
     */
    private void carregaCidade() {
        setDialogCarregando(true);
        cidadeBairroControle.buscaCidade(sucessoBuscaCidade(), erroBuscaCidade());
    }

    private void carregaBairro(int idCidade) {
        setDialogCarregando(true);
        cidadeBairroControle.buscaBairro(idCidade, sucessoBuscaBairro(), erroBuscaBairro());
    }

    /**
     * Fills the neighbourhood autocomplete with accent-free full names. The validator uses the
     * same list, so typed text is checked against those names. The dialog closes in finally, so it
     * does not stay open when building the adapter throws.
     */
    private Response.Listener<List<Bairro>> sucessoBuscaBairro() {
        return listaBairro -> {
            try {
                List<String> bairros = new ArrayList<>();
                for (Bairro b : listaBairro) {
                    bairros.add(AutoTextValidator.removeAcentos(b.getNomeCompleto()));
                }
                ArrayAdapter bairroAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, bairros);
                compreSitPassFragment.autoCompleteBairro.setAdapter(bairroAdapter);
                compreSitPassFragment.autoCompleteBairro.setValidator(new AutoTextValidator(bairros));
                compreSitPassFragment.autoCompleteBairro.setOnFocusChangeListener(new AutoTextFocusListener());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            } finally {
                setDialogCarregando(false);
            }
        };
    }


    /**
     * A failed neighbourhood load only closes the dialog. The autocomplete keeps whatever adapter
     * it already had.
     */
    private Response.ErrorListener erroBuscaBairro() {
        return error -> setDialogCarregando(false);
    }

    /**
     * A single ProgressDialog is created on first use and reused afterwards, and the user cannot
     * cancel it. Hiding only dismisses it. Calling with false before any call with true does
     * nothing.
     */
    private void setDialogCarregando(boolean carregando) {
        if (carregando) {
            if (carregandoDialog == null)
                carregandoDialog = ProgressDialog.show(context, context.getString(R.string.carregando), context.getString(R.string.aguarde), true, false);

            if (!carregandoDialog.isShowing())
                carregandoDialog.show();
        } else {
            if (carregandoDialog != null && carregandoDialog.isShowing())
                carregandoDialog.dismiss();
        }
    }

    /**
     * Keeps the list for the item-click lookup. City names are shown unchanged, which that lookup
     * relies on because it compares names with equals.
     */
    private Response.Listener<List<Cidade>> sucessoBuscaCidade() {
        return cidadeList -> {
            try {
                listaCidade = cidadeList;
                List<String> cidades = new ArrayList<>();
                for (Cidade c : cidadeList) {
                    cidades.add(c.getNome());
                }
                ArrayAdapter cidadesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, cidades);
                compreSitPassFragment.autoCompleteCidade.setAdapter(cidadesAdapter);
                compreSitPassFragment.autoCompleteCidade.setValidator(new AutoTextValidator(cidades));
                compreSitPassFragment.autoCompleteCidade.setOnFocusChangeListener(new AutoTextFocusListener());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            } finally {
                setDialogCarregando(false);
            }
        };
    }


    private Response.ErrorListener erroBuscaCidade() {
        return error -> {
            setDialogCarregando(false);
            // Unlike the other error listeners, this one shows the error's own message.
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), error.getMessage());
        };
    }


    /**
     * The fragment and the context must be set first because every later step reads them. Views
     * are looked up before listeners are attached to them, and the city load comes last.
     */
    public void onStartControler(CompreSitPassFragment fragment, Context context) {
        this.compreSitPassFragment = fragment;
        this.context = context;
        sitPassRequisicaoServico = new SitPassRequisicaoServico();
        cidadeBairroControle.startControler(context);
        sitPassBancoServico = new SitPassBancoServico(context);
        iniciaElementosTela();
        setOnClickListeners();
        carregaCidade();
    }

    private void iniciaElementosTela() {
        compreSitPassFragment.editPontoParada = compreSitPassFragment.viewSitPass.findViewById(R.id.edit_ponto_parada);
        compreSitPassFragment.autoCompleteCidade = compreSitPassFragment.viewSitPass.findViewById(R.id.auto_complete_cidade);
        compreSitPassFragment.autoCompleteBairro = compreSitPassFragment.viewSitPass.findViewById(R.id.auto_complete_bairro);
        compreSitPassFragment.editEndereco = compreSitPassFragment.viewSitPass.findViewById(R.id.edit_endereco);
        compreSitPassFragment.btnBuscar = compreSitPassFragment.viewSitPass.findViewById(R.id.btn_buscar);
        compreSitPassFragment.relativeCidadeBairroEndereco = compreSitPassFragment.viewSitPass.findViewById(R.id.relative_cidade_bairro_endereco);
        compreSitPassFragment.imageSeta = compreSitPassFragment.viewSitPass.findViewById(R.id.icone_seta_pontos);

        // Sets the arrow's starting angle to 90 degrees with no visible animation.
        rotateSeta(90, false);
    }

    /**
     * Rotates the arrow image from 0 to the given degree around its centre. Only with
     * changeRotation does the turn last 300 ms; otherwise the default duration of zero makes it
     * jump. setFillAfter keeps the final angle after the animation ends.
     */
    private void rotateSeta(int degree, boolean changeRotation) {

        RotateAnimation rotateAnimation;

        rotateAnimation = new RotateAnimation(0, degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        if (changeRotation)
            rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);

        compreSitPassFragment.imageSeta.startAnimation(rotateAnimation);
    }

    private void setOnClickListeners() {

        compreSitPassFragment.btnBuscar.setOnClickListener(v -> buscarSitPass());

        // Maps the picked text back to a Cidade by exact name, and the first match wins. That city
        // becomes cidadeSelecionada and its neighbourhoods are loaded. A name with no match leaves
        // the earlier selection in place.
        compreSitPassFragment.autoCompleteCidade.setOnItemClickListener((parent, view, position, id) -> {
            String cidadeNome = (String) parent.getItemAtPosition(position);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Cidade c : listaCidade) {
                    if (c.getNome().equals(cidadeNome)) {
                        cidadeSelecionada = c;
                        carregaBairro(c.getId());
                        compreSitPassFragment.autoCompleteBairro.clearListSelection();
                        StaticsUtils.fechaTecladoEditText(context, compreSitPassFragment.autoCompleteBairro);
                        break;
                    }
                }
            });
        });

        // If the city field gains focus while no cities are loaded, the city request is tried
        // again.
        compreSitPassFragment.autoCompleteCidade.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // se nao encontrou a cidade todos os listeners dos autocompletes dara esse mesmo comportamento
                if (listaCidade == null || listaCidade.size() == 0) {
                    naoEncontrouCidadeListeners();
                }
            }
        });

        // A click on the city field runs the same retry when the list is null or empty.
        compreSitPassFragment.autoCompleteCidade.setOnClickListener(view -> {
            if (listaCidade == null || listaCidade.size() == 0) {
                naoEncontrouCidadeListeners();
            }
        });

        compreSitPassFragment.autoCompleteBairro.setOnItemClickListener((parent, view, position, id) -> StaticsUtils.fechaTecladoEditText(context, compreSitPassFragment.autoCompleteBairro));

        // Done, Go, Next and Send on the keyboard all start the search. Returning false lets the
        // system still handle the action.
        compreSitPassFragment.editPontoParada.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_SEND) {
                hideTeclado(compreSitPassFragment.editPontoParada);
                buscarSitPass();
            }
            return false;
        });

        compreSitPassFragment.editPontoParada.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text in the stop field hides the city, neighbourhood and address panel, and
                // that is what switches buscarSitPass to stop-code mode. Clearing the field brings
                // the panel back.
                if (s.length() > 0)
                    escondeCidadeBairroEndereco(true);
                else
                    escondeCidadeBairroEndereco(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void naoEncontrouCidadeListeners() {
        hideTeclado(compreSitPassFragment.autoCompleteCidade);
        carregaCidade();
    }

    /**
     * Hiding the keyboard is posted to a Handler, so it runs after the current event has finished
     * rather than inside it.
     */
    private void hideTeclado(final EditText editText) {
        Runnable keyboardHideRunnable = () -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        };
        new Handler().post(keyboardHideRunnable);
    }

    private void escondeCidadeBairroEndereco(boolean esconder) {
        if (esconder)
            compreSitPassFragment.relativeCidadeBairroEndereco.setVisibility(View.GONE);
        else
            compreSitPassFragment.relativeCidadeBairroEndereco.setVisibility(View.VISIBLE);
    }
}
