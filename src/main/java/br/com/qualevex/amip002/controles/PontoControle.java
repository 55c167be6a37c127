/*
 * Drives the bus-stop screen of a PontosFragment: it binds the fragment's views, takes a stop
 * number from the text field or a caller, asks PontoRequisicaoServico for the stop's lines and
 * forecasts, and rebuilds the line list from the reply. Success and error listeners close the
 * progress dialog or swipe spinner, switch between the search panel and the results panel, and
 * update the "last updated" text. The fields pontoSelecionado, linhaSelecionada and ponto carry
 * the current selection between swipe refresh, the automatic timer refresh, favourites and alarms.
 * startControler must run first, because every other method reads the views and services it sets
 * up.
 */
package br.com.qualevex.amip002.controles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.MapaAcompanhamentoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.adapter.PontoAdapterView;
import br.com.qualevex.amip002.modelos.InfoLinha;
import br.com.qualevex.amip002.modelos.InformacaoLinha;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.modelos.RespostaPontosHorarios;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;
import br.com.qualevex.amip002.util.CalendarUtil;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.MultiSelectionSpinner;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.utils.volley.VolleyHelper;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class PontoControle {

    /**
     * Screen context; horarioSelecionado casts it to MainActivity, so it must be that activity
     * when that method runs.
     */
    private Context context;
    private PontoDao pontoDao;
    public PontosFragment fragment;
    private AlarmeControle alarmeControle;
    private ProgressDialog carregandoDialog;
    /**
     * Stop number of the current selection; 0 means no stop is selected, which is how buscarLinhas
     * and setVisivelBuscaPonto tell the states apart.
     */
    public int pontoSelecionado;
    /**
     * Last successful stop reply; null until one arrives and after returning to search, and the
     * automatic refresh only fetches while it is non-null.
     */
    public RespostaPontosHorarios ponto;
    private PontoRequisicaoServico pontoRequisicaoServico;
    private UsuarioDao usuarioDao;
    /**
     * Line number for the line-level refresh; obterLinhas resets it to 0 on each stop fetch.
     */
    private int linhaSelecionada;
    private PontoLinhaDao pontoLinhaDao;
    /**
     * Set by the refresh runnable after it schedules its next run, and cleared by stopTimerRefresh
     * or by an exception in that runnable.
     */
    private boolean isRunningRefresh;
    private Runnable refreshRunnable;
    private Handler refreshHandler = new Handler();
    /**
     * Makes the first successful stop reply skip the "Tempo atualizado" accessibility message;
     * later replies announce it.
     */
    private boolean isInit = true;

    /**
     * fragment.rootView must already be inflated, since iniciaElementosTela looks up every view in
     * it. The views must be bound before onClickListeners attaches handlers to them.
     */
    public void startControler(PontosFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        pontoRequisicaoServico = new PontoRequisicaoServico(context);
        pontoLinhaDao = new PontoLinhaDao(context);
        usuarioDao = new UsuarioDao(fragment.getContext());
        pontoDao = new PontoDao(context);
        alarmeControle = new AlarmeControle(context);
        iniciaElementosTela();
        onClickListeners();
    }

    /**
     * Shows or closes the single shared ProgressDialog. It reuses one instance until
     * fecharDialogCarregando nulls it. Any exception, such as getActivity() returning null, is
     * printed and sent to Crashlytics instead of being thrown.
     */
    private void setDialogCarregando(boolean carregando) {
        try {
            if (carregando) {
                if (carregandoDialog == null) {
                    // Indeterminate and cancelable, so the user can back out of a slow request.
                    carregandoDialog = ProgressDialog.show(context, context.getString(R.string.carregando),
                            context.getString(R.string.aguarde), true, true);
                    carregandoDialog.setOnCancelListener(
                            dialogInterface -> {
                                VolleyHelper.getRequestQueue().cancelAll("carregando_inf_linha");
                                if (!this.fragment.veioDoMapa) {
                                    setVisivelBuscaPonto();
                                }
                            }
                    );

                }
                // Skips show() when the hosting activity is finishing, since showing a dialog on a
                // finishing window can fail.
                if (!carregandoDialog.isShowing() && !fragment.getActivity().isFinishing()) {
                    carregandoDialog.show();
                }
                // Coming from the map there is no search step, so the search panel stays hidden
                // while loading.
                if(this.fragment.veioDoMapa) {
                    fragment.linearBuscarPonto.setVisibility(View.GONE);
                }
            } else {
                fecharDialogCarregando();
            }
        } catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void fecharDialogCarregando() {
        // The dialog is dismissed and released only while the activity is alive. Otherwise the
        // reference is kept, and the next setDialogCarregando(true) reuses it.
        if (carregandoDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            carregandoDialog.dismiss();
            carregandoDialog = null;
        }
    }

    private void onClickListeners() {
        fragment.swipeRefreshLayout.setOnRefreshListener(() -> {
            buscarLinhas();
        });
        fragment.btnEnviar.setOnClickListener(v -> realizaBusca());
        // Any of the four keyboard submit actions starts a search. Returning false lets the IME's
        // default handling for that action run as well.
        fragment.editPonto.setOnEditorActionListener((v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_GO:
                    realizaBusca();
                    break;
            }
            return false;
        });

    }

    /**
     * Swipe refresh handler. If a stop is selected and its lines are shown (search bar hidden), it
     * reloads the stop's lines. If a line is also selected, it reloads that line quietly, with no
     * dialog, because the swipe spinner is already showing. Otherwise it just stops the spinner. If ponto
     * is still null, the exception is caught here and the spinner is stopped.
     */
    private void buscarLinhas() {
        try {
            if (pontoSelecionado != 0 && fragment.linearBuscarPonto.getVisibility() != View.VISIBLE) {
                obterLinhas(ponto.getPontoOnibus().getId());
            } else if (pontoSelecionado != 0 && linhaSelecionada != 0) {
                linhaSelecionada(pontoSelecionado, linhaSelecionada, true);
            } else {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            fragment.swipeRefreshLayout.setRefreshing(false);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only a forecast whose quality is exactly "Tempo Real" can be followed on the map.
     * getPrevisaoChegada and getNumeroOnibus must hold integer strings, or Integer.parseInt
     * throws. Other qualities show a warning dialog instead.
     */
    public void horarioSelecionado(InfoLinha linha, ArrayList<InformacaoLinha> listaLinhas) {
        if (linha.getQualidade().equals("Tempo Real")) {
            MainActivity activity = (MainActivity) context;
            MapaAcompanhamentoFragment mapaAcompanhamentoFragment = new MapaAcompanhamentoFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("ponto_onibus", pontoSelecionado);
            bundle.putInt(Constantes.PROXIMO_ONIBUS, Integer.parseInt(linha.getPrevisaoChegada()));
            bundle.putString(Constantes.NUMERO_LINHA, linha.getLinha());
            // Passes the full line list so the map screen gets every line of this stop, not only
            // the tapped one.
            bundle.putParcelableArrayList("LINHAS", listaLinhas);
            int numeroOnibus = Integer.parseInt(linha.getNumeroOnibus());
            FirebaseCrashlytics.getInstance().log("ACOMPANHAR_LINHA - LINHA - " + linha.getLinha());
            bundle.putInt("id_onibus", numeroOnibus);

            mapaAcompanhamentoFragment.setArguments(bundle);
            activity.openFragment(mapaAcompanhamentoFragment);
        } else {
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), context.getResources().getString(R.string.aviso_tempo_real));
        }

    }

    /**
     * Opens a dialog to choose weekdays and a time for an alarm on dadosLinha at the current stop.
     * The OK listener is attached after show(), which replaces the default handler, so the dialog
     * stays open until a day is chosen.
     */
    public void dialogAdicionarAlarme(String dadosLinha) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.setup_alarme_layout, null);

        String[] diasSemana = context.getResources().getStringArray(R.array.dias_semana);
        MultiSelectionSpinner spinner = dialogLayout.findViewById(R.id.spinner);
        TimePicker time = dialogLayout.findViewById(R.id.timer_picker);
        spinner.setItems(diasSemana);

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setTitle(context.getResources().getString(R.string.definir_alarme));
        adb.setView(dialogLayout);
        adb.setPositiveButton(android.R.string.ok, null);
        adb.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialogAlarme = adb.create();
        dialogAlarme.show();

        dialogAlarme.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The seven flags are read as indexes 0 to 6, so the spinner's selection array must
            // have at least seven entries, one per item in dias_semana.
            boolean[] diasSelecionados = spinner.getmSelection();
            // The loop only checks whether any day is chosen. The first true flag creates one
            // alarm that carries all seven flags, then returns, so a choice of several days still
            // makes a single alarm.
            for (boolean diaSelecionado : diasSelecionados) {
                if (diaSelecionado) {
                    alarmeControle.adicionarAlarme(alarmeControle.criaModeloAlarme(true, pontoSelecionado,
                            dadosLinha, time.getCurrentHour(), time.getCurrentMinute(), diasSelecionados[0], diasSelecionados[1],
                            diasSelecionados[2], diasSelecionados[3], diasSelecionados[4], diasSelecionados[5], diasSelecionados[6]));
                    Toast.makeText(context, context.getResources().getString(R.string.alarme_criado_sucesso), Toast.LENGTH_LONG).show();
                    dialogAlarme.dismiss();
                    return;
                }
            }
            // nenhum dia escolhido: reabre a seleção de dias
            spinner.performClick();
        });
    }

    /**
     * isSwipeRefresh true marks a swipe-refresh call, which already shows its own spinner, so
     * the progress dialog is skipped.
     */
    private void linhaSelecionada(int numeroPonto, int numerolinha, boolean isSwipeRefresh) {
        pontoSelecionado = numeroPonto;
        linhaSelecionada = numerolinha;
        if (!isSwipeRefresh) {
            setDialogCarregando(true);
        }
        // Replies go to sucessoBuscaInfoPonto or erroBuscaInfPonto. Both stop the swipe spinner
        // and close any dialog.
        pontoRequisicaoServico.obterInfoLinha(numeroPonto, numerolinha, sucessoBuscaInfoPonto(), erroBuscaInfPonto());
    }

    /**
     * Handles the search button and keyboard submit. It hides the keyboard, then loads the typed
     * stop if the field is not blank.
     */
    private void realizaBusca() {
        // Posted rather than run inline, so the keyboard is hidden after the current input event
        // finishes.
        new Handler().post(keyboardHide);
        if (validaNumero(fragment.editPonto.getText().toString())) {
            setDialogCarregando(true);
            setVisivelLinhasEcontradas(false);
            // Only blankness was checked, so the text is expected to be digits here.
            obterLinhas(Integer.parseInt(fragment.editPonto.getText().toString()));
            FirebaseCrashlytics.getInstance().log("BUSCA_PONTOS_HORARIO - PONTO - " + fragment.editPonto.getText().toString());
        }
    }

    private Runnable keyboardHide = new Runnable() {

        @Override
        public void run() {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(fragment.editPonto.getApplicationWindowToken(), 0);
        }
    };

    /**
     * Loads a stop number supplied by the caller. It skips the blank-field check and keyboard
     * hiding that the typed search does.
     */
    public void realizaBusca(int ponto) {
        setDialogCarregando(true);
        setVisivelLinhasEcontradas(false);
        obterLinhas(ponto);
    }

    /**
     * Rejects only null or empty text, with a warning dialog; content is not checked.
     */
    private boolean validaNumero(String numero) {
        if (StringsUtils.isNullOrEmpty(numero)) {
            dialogErroNumero(context.getResources().getString(R.string.aviso_numero_branco));
            return false;
        }
        return true;
    }

    /**
     * Not cancelable. The OK button's empty handler leaves only the default dismissal on tap.
     */
    private void dialogErroNumero(String messageDialog) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setIcon(ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert));
        alert.setTitle(context.getResources().getString(R.string.atencao));
        alert.setMessage(messageDialog);
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * Stores each looked-up view in the fragment's public fields. The rest of this class and
     * PontoAdapterView callers reach the views through those fields.
     */
    private void iniciaElementosTela() {
        fragment.swipeRefreshLayout = fragment.rootView.findViewById(R.id.swipe_refresh);
        fragment.swipeRefreshLayout.setColorSchemeResources(R.color.azul_claro_rmtc, R.color.azul_claro_rmtc, R.color.azul_claro_rmtc);
        fragment.linearBuscarPonto = fragment.rootView.findViewById(R.id.view_buscar_pontos);
        fragment.relativeMostraLinhasEncontradas = fragment.rootView.findViewById(R.id.view_informacoes_ponto);
        fragment.txtPonto = fragment.rootView.findViewById(R.id.ponto);
        fragment.txtEndPonto = fragment.rootView.findViewById(R.id.txt_endereco);
        fragment.txtUltimaAtualizacao = fragment.rootView.findViewById(R.id.ultima_atualizacao);
        fragment.imageRelogio = fragment.rootView.findViewById(R.id.simbolo_relogio);
        fragment.imageRelogioSeguinte = fragment.rootView.findViewById(R.id.simbolo_relogio_seguinte);
        fragment.btnEnviar = fragment.rootView.findViewById(R.id.btn_enviar);
        fragment.listLinhas = fragment.rootView.findViewById(R.id.lista_linhas);
        fragment.editPonto = fragment.rootView.findViewById(R.id.edit_ponto);
        fragment.iconeSetaPonto = fragment.rootView.findViewById(R.id.icone_seta_pontos);
        // Turns the arrow icon 90 degrees at once on setup.
        rotateSeta(90f, false);
    }

    /**
     * Rotates around the icon's centre, the 0.5 relative pivots. No duration is set when
     * hasAnimation is false, so the turn appears instantly. Otherwise it takes 300 ms.
     * setFillAfter keeps the final angle, because an animation alone does not move the view.
     */
    private void rotateSeta(float angle, boolean hasAnimation) {
        RotateAnimation rotate = new RotateAnimation(0, angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        if (hasAnimation) {
            rotate.setDuration(300);
        }
        rotate.setFillAfter(true);
        fragment.iconeSetaPonto.startAnimation(rotate);
    }


    private void setVisivelLinhasEcontradas(boolean isVisible) {
        if (isVisible) {
            fragment.relativeMostraLinhasEncontradas.setVisibility(View.VISIBLE);
        } else {
            fragment.relativeMostraLinhasEncontradas.setVisibility(View.GONE);
        }
    }

    private void setVisivelTelaInfPonto() {
        fragment.relativeMostraLinhasEncontradas.setVisibility(View.VISIBLE);
    }

    /**
     * Setting both selections to 0 makes a later swipe refresh only stop the spinner; dropping the
     * stored stop keeps the automatic refresh from loading it back over the search.
     */
    public void setVisivelBuscaPonto() {
        pontoSelecionado = 0;
        linhaSelecionada = 0;
        ponto = null;
        setVisivelLinhasEcontradas(false);
        fragment.editPonto.setText("");
        fragment.editPonto.setVisibility(View.VISIBLE);
        fragment.linearBuscarPonto.setVisibility(View.VISIBLE);
        fragment.relativeMostraLinhasEncontradas.setVisibility(View.GONE);
    }

    /**
     * Returns true when it consumed the back press. With lines shown outside the map flow, it goes
     * back to the search panel. When the search panel is already visible, or the screen came from
     * the map, it returns false so the caller handles back.
     */
    public boolean onBackPressed() {
        if (!this.fragment.veioDoMapa) {
            if (fragment.linearBuscarPonto.getVisibility() != View.VISIBLE) {
                setVisivelBuscaPonto();
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * The header row is only added when the stop has lines. The section is still made visible when
     * the list is empty. On the first fill the first line's forecasts are spoken for accessibility.
     */
    private void criaListaLinhas(RespostaPontosHorarios ponto) {
        // Stored first so swipe refresh, the timer and favourites use this reply.
        this.ponto = ponto;
        setaDadosInfPonto(ponto);
        boolean onibusAproximando = false;
        // An empty container means this is the first fill after the list was cleared, so only then
        // is a forecast announced. Later refreshes rebuild the list silently.
        if (fragment.listLinhas.getChildCount() == 0) {
            onibusAproximando = true;
        }
        fragment.listLinhas.removeAllViews();
        if (!ponto.getListaLinhas().isEmpty()) {
            fragment.listLinhas.addView(new PontoAdapterView().getHeader(fragment.getActivity().getLayoutInflater()));
            for (InformacaoLinha informacaoLinha : ponto.getListaLinhas()) {
                if (onibusAproximando) {
                    String proximoOnibus = "";
                    String seguinteOnibus = "";
                    if (informacaoLinha.getProximo() != null) {
                        String tempoProximoOnibus = informacaoLinha.getProximo().getPrevisaoChegada();
                        String qualidadeProximo = informacaoLinha.getProximo().getQualidade();
                        // A "0" forecast reads as under a minute; for example, real-time "0" gives
                        // " Próximo a menos de 1 minuto em tempo real". "7" of another quality
                        // gives " Próximo em 7 minutos em tempo aproximado". An empty value adds
                        // nothing.
                        if (tempoProximoOnibus.equalsIgnoreCase("0")) {
                            proximoOnibus = " Próximo a menos de 1 minuto";
                        } else if (tempoProximoOnibus.length() > 0) {
                            proximoOnibus = " Próximo em " + tempoProximoOnibus + " minutos";
                        }
                        if (!proximoOnibus.isEmpty()) {
                            if (qualidadeProximo.equalsIgnoreCase("Tempo Real")) {
                                proximoOnibus = proximoOnibus + " em tempo real";
                            } else {
                                proximoOnibus = proximoOnibus + " em tempo aproximado";
                            }
                        }
                    }
                    if (informacaoLinha.getSeguinte() != null) {
                        String tempoSeguinteOnibus = informacaoLinha.getSeguinte().getPrevisaoChegada();
                        String qualidadeSeguinte = informacaoLinha.getSeguinte().getQualidade();
                        if (tempoSeguinteOnibus.equalsIgnoreCase("0")) {
                            seguinteOnibus = " Seguinte a menos de 1 minuto";
                        } else if (tempoSeguinteOnibus.length() > 0) {
                            seguinteOnibus = " Seguinte em " + tempoSeguinteOnibus + " minutos";
                        }
                        if (!seguinteOnibus.isEmpty()) {
                            if (qualidadeSeguinte.equalsIgnoreCase("Tempo Real")) {
                                seguinteOnibus = seguinteOnibus + " em tempo real";
                            } else {
                                seguinteOnibus = seguinteOnibus + " em tempo aproximado";
                            }
                        }
                    }
                    // Speaks only if at least one of the two forecasts produced text.
                    if (!StringsUtils.isNullOrEmpty(proximoOnibus) || !StringsUtils.isNullOrEmpty(seguinteOnibus))
                        AccessibilityUtil.showMenAccessibilty(fragment.getContext(), "Linha " + informacaoLinha.getLinha() + proximoOnibus + seguinteOnibus);
                    // Cleared after the first line, even if nothing was spoken, so at most one
                    // line is announced per fill.
                    onibusAproximando = false;
                }

                fragment.listLinhas.addView(new PontoAdapterView(this, informacaoLinha).getView(fragment.getActivity().getLayoutInflater()));
            }
        }
        setVisivelLinhasEcontradas(true);
    }

    /**
     * Fills the stop number and address header from the reply, and blanks a field whose value is
     * empty.
     */
    private void setaDadosInfPonto(RespostaPontosHorarios ponto) {
        if (!StringsUtils.isNullOrEmpty(String.valueOf(ponto.getPontoOnibus().getId()))) {
            fragment.txtPonto.setText(context.getResources().getString(R.string.ponto) + " " + ponto.getPontoOnibus().getId());
        } else {
            fragment.txtPonto.setText("");
        }
        if (!StringsUtils.isNullOrEmpty(ponto.getPontoOnibus().getStrEndereco())) {
            fragment.txtEndPonto.setText(ponto.getPontoOnibus().getStrEndereco());
        } else {
            fragment.txtEndPonto.setText("");
        }
    }

    /**
     * Resets the line selection so a later swipe refresh reloads the whole stop rather than one
     * line.
     */
    private void obterLinhas(int numeroPonto) {
        linhaSelecionada = 0;
        pontoRequisicaoServico.obterPontosHorarios(numeroPonto, sucessoBuscaPonto(), erroBuscaPonto());
    }

    /**
     * Builds the listener for stop replies. A reply with status false shows the server message in
     * a dialog and leaves the current panels unchanged. In every case the dialog is closed in
     * finally, and a thrown exception is printed rather than rethrown.
     */
    private Response.Listener<RespostaPontosHorarios> sucessoBuscaPonto() {
        return response -> {
            try {
                pontoSelecionado = response.getPontoOnibus().getId();
                if (fragment.swipeRefreshLayout.isRefreshing()) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isStatus()) {
                    pontoSelecionado = response.getPontoOnibus().getId();
                    fragment.editPonto.setText("");
                    criaListaLinhas(response);
                    fragment.linearBuscarPonto.setVisibility(View.GONE);
                    fragment.relativeMostraLinhasEncontradas.setVisibility(View.VISIBLE);
                    // After 1000 ms the header text is copied into its content description. Any
                    // failure there is printed, because the view may be gone by then.
                    fragment.txtPonto.postDelayed(() -> {
                        try {
                            fragment.txtPonto.setContentDescription(fragment.txtPonto.getText());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    },1000);
                } else {
                    dialogErroNumero(response.getMensagem());
                }
                if(!isInit) {
                    AccessibilityUtil.showMenAccessibilty(fragment.getContext(), "Tempo atualizado");
                }else {
                    isInit = false;
                }
                // Also set when status is false, so the time records the last reply, not the last
                // success.
                fragment.txtUltimaAtualizacao.setText(fragment.getString(R.string.ultima_atualizacao_as, CalendarUtil.getCurrentTime()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setDialogCarregando(false);
            }
        };
    }

    /**
     * On a failed stop request it clears the selection and returns to the search panel, which also
     * stops the timer from re-fetching because ponto becomes null. It then shows the Volley error
     * message.
     */
    private Response.ErrorListener erroBuscaPonto() {
        return error -> {
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            setDialogCarregando(false);
            setVisivelBuscaPonto();
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), error.getMessage());
        };
    }

    /**
     * On a line reply it refreshes the header and shows the results panel. The spinner and dialog
     * are closed whatever happens.
     */
    private Response.Listener<ArrayList<InfoLinha>> sucessoBuscaInfoPonto() {
        return response -> {
            try {
                if (fragment.swipeRefreshLayout.isRefreshing()) {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                atualizaDadosLayoutInfoLinha();
                fragment.txtUltimaAtualizacao.setText(fragment.getString(R.string.ultima_atualizacao_as, CalendarUtil.getCurrentTime()));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setDialogCarregando(false);
            }
        };
    }

    private void atualizaDadosLayoutInfoLinha() {
        setaDadosInfPonto();
        setVisivelTelaInfPonto();
    }

    /**
     * Fallback header filler. It acts only when no stop reply is held, reading the stop with id
     * pontoSelecionado from the local PontoDao. If that record is missing, the header is left as
     * it was.
     */
    private void setaDadosInfPonto() {
        if (ponto == null) {
            PontoOnibus pnt = pontoDao.recuperarPorID(pontoSelecionado);
            if (pnt != null) {
                fragment.txtPonto.setText(context.getResources().getString(R.string.ponto) + " " + pnt.getId());
                if (!StringsUtils.isNullOrEmpty(pnt.getStrEndereco())) {
                    fragment.txtEndPonto.setText(pnt.getStrEndereco());
                } else {
                    fragment.txtEndPonto.setText("");
                }
            }
        }
    }

    /**
     * Unlike erroBuscaPonto, a failed line request keeps the current stop and panels and only
     * warns.
     */
    private Response.ErrorListener erroBuscaInfPonto() {
        return error -> {
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
            }
            setDialogCarregando(false);
            DialogUtils.exibirDialogAviso(context, context.getResources().getString(R.string.atencao), error.getMessage());
        };
    }

    /**
     * Reads the favourite flag of nomeLinha at the current stop from PONTO_LINHA. With no matching
     * row the result is false. With several rows the last row read wins.
     */
    public boolean isLinhaFavorito(String nomeLinha) {
        boolean isFavorito = false;
        // aspas simples duplicadas para o valor ficar dentro do literal SQL
        String nomeLinhaEscapado = nomeLinha == null ? null : nomeLinha.replace("'", "''");
        final String SQL_PONTO_LINHA = "SELECT * FROM PONTO_LINHA " +
                "WHERE (numero_ponto=" + pontoSelecionado + " AND numero_linha='" + nomeLinhaEscapado + "')";
        List<PontoLinha> pontoLinhas = pontoLinhaDao.recuperarPorQuery(SQL_PONTO_LINHA);
        for (PontoLinha pontoLinha : pontoLinhas)
            isFavorito = pontoLinha.isFavorito();
        return isFavorito;
    }

    /**
     * Writes against pontoSelecionado, so it is meant to be called while a stop is selected.
     */
    public void marcarLinhaFavorito(boolean isFav, String nomeLinha) {
        pontoLinhaDao.marcarRemoverLinhaFavorita(isFav, nomeLinha, pontoSelecionado);
        FirebaseCrashlytics.getInstance().log("LINHA_FAVORITA - LINHA - " + nomeLinha + "_FAVORITA");
    }

    /**
     * Starts a self-rescheduling refresh on refreshHandler. The first run is posted at once, and
     * each run re-fetches the held stop. The next delay is the logged-in user's getTime() value
     * when a user with logado = 1 exists, otherwise 60000 ms, one minute. An exception ends the
     * cycle without rescheduling and clears the flag, so a later call can start it again.
     */
    public void iniciarRefreshAutomatico() {
        if (!isRunningRefresh) {
            refreshRunnable = () -> {
                try {
                    if (ponto != null) {
                        obterLinhas(ponto.getPontoOnibus().getId());
                    }
                    long atualizarEm = 60000;
                    List<Usuario> usuarios = usuarioDao.recuperaPorParametro("logado", String.valueOf(1));
                    if (usuarios.size() > 0) {
                        atualizarEm = usuarios.get(0).getTime();
                    }
                    refreshHandler.postDelayed(refreshRunnable, atualizarEm);
                    isRunningRefresh = true;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    isRunningRefresh = false;
                }
            };
            refreshHandler.post(refreshRunnable);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, including a run
     * already queued.
     */
    public void stopTimerRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.removeCallbacksAndMessages(null);
        refreshRunnable = null;
        isRunningRefresh = false;
    }

    /**
     * Does nothing unless the spinner is active. It stops the spinner and clears its drawing cache
     * and animation.
     */
    public void removerSwipeRefresh() {
        if(fragment.swipeRefreshLayout != null) {
            if (fragment.swipeRefreshLayout.isRefreshing()) {
                fragment.swipeRefreshLayout.setRefreshing(false);
                fragment.swipeRefreshLayout.destroyDrawingCache();
                fragment.swipeRefreshLayout.clearAnimation();
            }
        }
    }


}
