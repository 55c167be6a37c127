/*
 * Drives the trip-planning screen. It binds the fragment's views, lets the user enter an origin
 * and destination and pick a date and departure time, sends these to PlanejarViagemServico, and
 * shows the returned routes as suggestions. One list view serves two modes: stored favorites and
 * recent searches from PlanejarViagemDao while the search form is visible, and route suggestions
 * after a successful request. escondeRelatives and exibeRelatives switch between the two modes.
 * State lives in fields: the chosen date and time text, the selected favorite id (0 for none), two
 * list filters kept in the activity's preferences, and a map from suggestion row to route.
 * startControler must run once the fragment's view exists, since the other methods use the DAO and
 * the views it binds.
 */
package br.com.qualevex.amip002.controles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.HistoricoAdapter;
import br.com.qualevex.amip002.adapter.SugestoesTrajetoriaAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.PlanejarViagem;
import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.servicos.PlanejarViagemServico;
import br.com.qualevex.amip002.sql.dao.PlanejarViagemDao;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.DialogUtils;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Works directly on the fragment's public view fields, so its methods run on the UI thread that
 * owns those views.
 */
public class PlanejeSuaViagemControle {

    /**
     * Supplies the views and host activity that most methods read; iniciaElementosTela assigns the
     * view references into it.
     */
    private final PlanejeSuaViagemFragment planejeSuaViagemFragment;

    /**
     * Holds the chosen travel date as "dd/MM/yyyy" text and the departure time as "HH:mm" text.
     * Both start at the moment the controller is created, and planejarViagem(String, String)
     * parses them together.
     */
    private String dateSelected;
    private String horaSelected;

    public PlanejeSuaViagemControle(PlanejeSuaViagemFragment planejeSuaViagemFragment) {
        this.planejeSuaViagemFragment = planejeSuaViagemFragment;
        Date nowDate = new Date();
        this.dateSelected = DateFormat.format("dd/MM/yyyy", nowDate).toString();
        this.horaSelected = DateFormat.format("HH:mm", nowDate).toString();
    }

    /**
     * Created in startControler and null until then. Loading, saving and deleting trips all go
     * through it.
     */
    private PlanejarViagemDao planejarViagemDao;

    /**
     * Database id of the favorite whose addresses fill the fields, or 0 when the fields match no
     * stored favorite. It decides whether the star button adds or removes.
     */
    private int idFavoritoSelecionado;
    private AlertDialog dialogNomeFavorito;
    /**
     * Control whether favorites and recent searches are listed. startControler replaces these true
     * defaults with the stored preferences.
     */
    private boolean filtroFavorito = true;
    private boolean filtroRecentes = true;
    /**
     * Optional origin that is sent to the service along with the typed text. When it has a geo
     * position, that position becomes the origin of the Google Maps hand-off.
     */
    public Endereco enderecoOrigem;

    /**
     * Keyed by row position in the suggestions list, so a tapped row can be turned back into its
     * route for the chosen-route screen.
     */
    private final HashMap<Integer, PlanejarViagemModel.Route> rotasAlternativas = new HashMap<>();

    /**
     * The order of these steps matters. The DAO must exist before the list loads, and the views
     * must be bound before listeners are attached. removerTexto clears the fields before the text
     * watcher exists, so the clearing does not trigger exibirBusca.
     */
    public void startControler() {
        planejarViagemDao = new PlanejarViagemDao(planejeSuaViagemFragment.getActivity());
        iniciaElementosTela();
        removerTexto();
        listeners();
        if (planejeSuaViagemFragment != null && planejeSuaViagemFragment.getActivity() != null) {
            SharedPreferences preference = planejeSuaViagemFragment.getActivity().getPreferences(Context.MODE_PRIVATE);
            // Missing keys default to true, so on first use both favorites and history are shown.
            setFiltroFavorito(preference.getBoolean("exibir_favoritos", true));
            setFiltroRecentes(preference.getBoolean("exibir_historico", true));
            planejeSuaViagemFragment.exibirFavoritos.setImageDrawable(isFiltroFavorito() ? planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_cor) : planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_out));
            planejeSuaViagemFragment.exibirHistorico.setImageDrawable(isFiltroRecentes() ? planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_relogio) : planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_relogio_branco));
        }
        // Runs after the preferences are read, so the first list already honours the saved
        // filters.
        atualizarListaDeTrajetos();
    }

    /**
     * Copies view references from the fragment's inflated layout into the fragment's fields. The
     * date label starts with the date chosen at construction.
     */
    private void iniciaElementosTela() {
        planejeSuaViagemFragment.meuLocalOrigem = planejeSuaViagemFragment.view.findViewById(R.id.edit_origem);
        planejeSuaViagemFragment.meuLocalDestino = planejeSuaViagemFragment.view.findViewById(R.id.edit_destino);
        planejeSuaViagemFragment.listView = planejeSuaViagemFragment.view.findViewById(R.id.list_view_planejar_viagem);
        planejeSuaViagemFragment.relative_filtros = planejeSuaViagemFragment.view.findViewById(R.id.relative_filtros);
        planejeSuaViagemFragment.relativePlanejarViagem = planejeSuaViagemFragment.view.findViewById(R.id.relative_planejar_viagem);
        planejeSuaViagemFragment.salvarFavoritos = planejeSuaViagemFragment.view.findViewById(R.id.salvar_favoritos);
        planejeSuaViagemFragment.exibirFavoritos = planejeSuaViagemFragment.view.findViewById(R.id.icone_favorito);
        planejeSuaViagemFragment.exibirHistorico = planejeSuaViagemFragment.view.findViewById(R.id.icone_historico);
        planejeSuaViagemFragment.imgBolinhaEndOrigem = planejeSuaViagemFragment.view.findViewById(R.id.img_bolinha_end_origem);
        planejeSuaViagemFragment.imgBolinhaEndDestino = planejeSuaViagemFragment.view.findViewById(R.id.img_bolinha_end_destino);
        planejeSuaViagemFragment.escolheData = planejeSuaViagemFragment.view.findViewById(R.id.linear_escolher_data);
        planejeSuaViagemFragment.escolheHoraSaida = planejeSuaViagemFragment.view.findViewById(R.id.linear_escolhe_hora);
        planejeSuaViagemFragment.horarioSaida = planejeSuaViagemFragment.view.findViewById(R.id.horario_saida);
        planejeSuaViagemFragment.titleSugestao = planejeSuaViagemFragment.view.findViewById(R.id.title_sugestao);
        planejeSuaViagemFragment.selectTimeSelected = planejeSuaViagemFragment.view.findViewById(R.id.select_time_selected);
        planejeSuaViagemFragment.hourSelected = planejeSuaViagemFragment.view.findViewById(R.id.hour_selected);
        planejeSuaViagemFragment.txtData = planejeSuaViagemFragment.view.findViewById(R.id.txt_data);
        planejeSuaViagemFragment.txtData.setText(dateSelected);
    }

    /**
     * Hides the soft keyboard for both address fields. It does nothing when the fragment has no
     * context.
     */
    private final Runnable keyboardHide = new Runnable() {
        @Override
        public void run() {
            Context context = planejeSuaViagemFragment.getContext();
            if (context != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(planejeSuaViagemFragment.meuLocalOrigem.getApplicationWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(planejeSuaViagemFragment.meuLocalDestino.getApplicationWindowToken(), 0);
            }
        }
    };

    /**
     * Starts the search for any of the listed IME actions but returns false. The action is
     * therefore not consumed, and the field's default handling for it still happens.
     */
    private boolean EnterTeclado(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND) {
            planejarViagem();
        }
        return false;
    }

    /**
     * Posts the hide to the current thread's message queue instead of running it inline, so it
     * runs after the focus-change callback returns.
     */
    private void hideTecladoBuscaPonto() {
        new Handler().post(keyboardHide);
    }

    /**
     * Only a field losing focus hides the keyboard; gaining focus leaves it as it is.
     */
    private void EditTextFocus(boolean hasFocus) {
        if (!hasFocus) {
            hideTecladoBuscaPonto();
        }
    }

    /**
     * Wires every user action on the screen. It is called once from startControler after the views
     * are bound, because each line uses a bound view.
     */
    private void listeners() {

        // Tapping the plan button and pressing an action key in either field both lead to
        // planejarViagem().
        planejeSuaViagemFragment.relativePlanejarViagem.setOnClickListener(v -> planejarViagem());

        // itemSelecionado tells rows apart by their view tag, so one listener serves both stored
        // trips and route suggestions.
        planejeSuaViagemFragment.listView.setOnItemClickListener((parent, view, position, id) -> itemSelecionado(view, position));

        // One watcher instance is shared by both address fields.
        TextWatcher watcherTxt = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to either field, including setText from a selected row, returns from
                // the suggestions to the search form and reloads the stored list. The pair is no
                // longer the selected favorite; itemSelecionado sets its id after its setText.
                idFavoritoSelecionado = 0;
                exibirBusca();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        planejeSuaViagemFragment.meuLocalOrigem.addTextChangedListener(watcherTxt);
        planejeSuaViagemFragment.meuLocalDestino.addTextChangedListener(watcherTxt);
        planejeSuaViagemFragment.meuLocalOrigem.setOnEditorActionListener((v, actionId, event) -> EnterTeclado(actionId));

        planejeSuaViagemFragment.meuLocalDestino.setOnEditorActionListener((v, actionId, event) -> EnterTeclado(actionId));

        planejeSuaViagemFragment.meuLocalOrigem.setOnFocusChangeListener((v, hasFocus) -> EditTextFocus(hasFocus));

        planejeSuaViagemFragment.meuLocalDestino.setOnFocusChangeListener((v, hasFocus) -> EditTextFocus(hasFocus));

        // The star button toggles. With a favorite selected it deletes that record; otherwise it
        // asks for a name and saves the current pair with type "a". Both paths require a non-empty
        // destination.
        planejeSuaViagemFragment.salvarFavoritos.setOnClickListener(v -> {
            if (validaCampos()) {
                if (idFavoritoSelecionado != 0) {
                    excluirFavorito(idFavoritoSelecionado);
                } else {
                    exibeDialogNomeFavorito("a");
                }
            } else {
                DialogUtils.exibirDialogAviso(planejeSuaViagemFragment.getActivity(), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.atencao), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.msg_preencher_enderecos));
            }
        });

        // Flips the favorites filter and saves it under the key startControler reads. It then
        // updates the icon, and with accessibility on also the spoken description and an
        // announcement, before rebuilding the list.
        planejeSuaViagemFragment.exibirFavoritos.setOnClickListener(v -> {
            setFiltroFavorito(!isFiltroFavorito());
            if (planejeSuaViagemFragment != null && planejeSuaViagemFragment.getActivity() != null) {
                // apply() writes the preference asynchronously, so the click is not held up by the
                // disk write.
                SharedPreferences.Editor editor = planejeSuaViagemFragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("exibir_favoritos", isFiltroFavorito());
                editor.apply();
            }
            planejeSuaViagemFragment.exibirFavoritos.setImageDrawable(isFiltroFavorito() ? planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_cor) : planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_out));
            if (AccessibilityUtil.isAccessibilityActive(planejeSuaViagemFragment.getContext())) {
                planejeSuaViagemFragment.exibirFavoritos.setContentDescription(isFiltroFavorito() ? "Selecione para não exibir favoritos" : "Selecione para exibir favoritos");
                AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), isFiltroFavorito() ? "Exibindo favoritos" : "Não exibindo favoritos");
            }
            atualizarListaDeTrajetos();
        });

        // Follows the same sequence as the favorites toggle, for the recent-history filter and its
        // own preference key.
        planejeSuaViagemFragment.exibirHistorico.setOnClickListener(v -> {
            setFiltroRecentes(!isFiltroRecentes());
            if (planejeSuaViagemFragment != null && planejeSuaViagemFragment.getActivity() != null) {
                SharedPreferences.Editor editor = planejeSuaViagemFragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("exibir_historico", isFiltroRecentes());
                editor.apply();
            }
            planejeSuaViagemFragment.exibirHistorico.setImageDrawable(isFiltroRecentes() ? planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_relogio) : planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_relogio_branco));

            if (AccessibilityUtil.isAccessibilityActive(planejeSuaViagemFragment.getContext())) {
                planejeSuaViagemFragment.exibirHistorico.setContentDescription(isFiltroRecentes() ? "Selecione para não exibir histórico recente" : "Selecione para exibir histórico recente");
                AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), isFiltroRecentes() ? "Exibindo histórico recente" : "Não exibindo histórico recente");
            }
            atualizarListaDeTrajetos();
        });

        // Opens a date picker on the currently chosen date and stores the picked date back into
        // dateSelected and the date label.
        planejeSuaViagemFragment.escolheData.setOnClickListener(v -> {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Calendar c = Calendar.getInstance();
            try {
                // If the stored text cannot be parsed, the exception is only printed and the
                // calendar keeps the current date.
                c.setTime(format.parse(dateSelected));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar months are zero-based, which matches what DatePickerDialog expects for its
            // month argument.
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(planejeSuaViagemFragment.getContext(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // Only the day is zero-padded: day 7 with month index 2 is stored as
                        // "07/3/" followed by the year. Because the fields are separated by
                        // slashes, the text still parses with "dd/MM/yyyy" later.
                        dateSelected = (dayOfMonth < 10 ? "0" : "") + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        planejeSuaViagemFragment.txtData.setText(dateSelected);
                    }, mYear, mMonth, mDay);
            // Days before today cannot be picked, while today stays selectable.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        });

        // The form's time selector only stores the time. The selector shown beside the suggestions
        // also replans right away.
        planejeSuaViagemFragment.escolheHoraSaida.setOnClickListener(v -> selectHour(false));
        planejeSuaViagemFragment.selectTimeSelected.setOnClickListener(v -> selectHour(true));
    }

    /**
     * Shows a time picker inside an alert dialog. On OK it stores the padded time in horaSelected
     * and in both time labels, and runs the search again when isPlanejar is true. Cancel changes
     * nothing.
     */
    private void selectHour(boolean isPlanejar){
        LayoutInflater layoutInflater = planejeSuaViagemFragment.getActivity().getLayoutInflater();
        View promptView = layoutInflater.inflate(R.layout.escolhe_hora_partida, null);
        TimePicker timePicker = promptView.findViewById(R.id.picker_departure_time);

        AlertDialog.Builder builder = new AlertDialog.Builder(planejeSuaViagemFragment.getActivity());

        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(planejeSuaViagemFragment.getActivity().getResources().getString(R.string.escolha_horario));
        builder.setView(promptView);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            // verifica a hora atual
            int horaAtual = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            //Verifica se a hora atual é maior que a hora selecionada

            if (timePicker.getCurrentHour() < horaAtual) {
                // The warning is informational only; the chosen time is still stored by the lines
                // below.
                DialogUtils.exibirDialogAviso(planejeSuaViagemFragment.getActivity(), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.atencao), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.aviso_horario_planeja_viagens));
            }

            int hora = timePicker.getCurrentHour();
            int minuto = timePicker.getCurrentMinute();
            // Pads each part to two digits: hour 7 and minute 5 give "07:05", and hour 14 with
            // minute 30 gives "14:30".
            horaSelected = String.format("%s:%s", (hora < 10 ? "0" + hora : hora), (minuto < 10 ? "0" + minuto : minuto));
            planejeSuaViagemFragment.horarioSaida.setText(horaSelected);
            planejeSuaViagemFragment.hourSelected.setText(horaSelected);
            if (isPlanejar) {
                planejarViagem();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles a row tap. Rows tagged "a" or "b" hold a stored trip whose database id is the row
     * view's id. Rows tagged "c" are route suggestions, looked up by position. Every row view
     * needs a tag, since getTag() is dereferenced directly.
     */
    public void itemSelecionado(View view, int position) {

        if (view.getTag().equals("a") || view.getTag().equals("b")) // Favoritos ou Historicos
        {
            PlanejarViagem planejarViagem = planejarViagemDao.recuperarPorID(view.getId());

            // These setText calls fire the shared text watcher, which clears idFavoritoSelecionado
            // and returns to the search form. The favorite id must therefore be assigned after
            // them.
            planejeSuaViagemFragment.meuLocalOrigem.setText(planejarViagem.getEnderecoOrigem());
            planejeSuaViagemFragment.meuLocalOrigem.setContentDescription("Endereço de Origem Escolhido: " + planejarViagem.getEnderecoOrigem());
            planejeSuaViagemFragment.meuLocalDestino.setText(planejarViagem.getEnderecoDestino());
            planejeSuaViagemFragment.meuLocalDestino.setContentDescription("Endereço de Destino Escolhido: " + planejarViagem.getEnderecoDestino());
            // Only a record of type "a" marks the pair as a favorite. A history row leaves the id
            // at 0, so the star keeps its add state.
            idFavoritoSelecionado = planejarViagem.getTipo().equals("a") ? view.getId() : 0;
            planejeSuaViagemFragment.imgBolinhaEndOrigem.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
            planejeSuaViagemFragment.imgBolinhaEndDestino.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
            // With accessibility on, choosing a stored trip starts the search at once instead of
            // waiting for the plan button.
            if (AccessibilityUtil.isAccessibilityActive(planejeSuaViagemFragment.getContext())) {
                planejarViagem();
            }
        } else if (view.getTag().equals("c")) // Sugestões
        {
            // A position with no stored route is ignored. Otherwise the route is handed to
            // MainActivity before switching to the chosen-route screen.
            if (rotasAlternativas.get(position) != null) {
                ((MainActivity) planejeSuaViagemFragment.getActivity()).setRouteEscolhido(rotasAlternativas.get(position));
                ((MainActivity) planejeSuaViagemFragment.getActivity()).updateFragment(MenuEnum.TRAJETO_ESCOLHIDO);
            }
        }
    }

    /**
     * Entry point for a search. With a destination, it shows the progress dialog, records the pair
     * as history, sends the request and logs both addresses to Crashlytics. Without a destination
     * it only shows a warning.
     */
    public void planejarViagem() {
        if (validaCampos()) {
            ((MainActivity) planejeSuaViagemFragment.getActivity()).exibirProgressDialogTrajetoria();
            // The history entry of type "b" is written before the request, so a search is recorded
            // even when the request later fails or finds no route.
            salvarTrajeto("", planejeSuaViagemFragment.meuLocalOrigem.getText().toString(), planejeSuaViagemFragment.meuLocalDestino.getText().toString(), "b");
            planejarViagem(planejeSuaViagemFragment.meuLocalOrigem.getText().toString(), planejeSuaViagemFragment.meuLocalDestino.getText().toString());
            FirebaseCrashlytics.getInstance().log("PESQUISA_ORIGEM_DESTINO - " + planejeSuaViagemFragment.meuLocalOrigem.getText().toString() + " - " + planejeSuaViagemFragment.meuLocalDestino.getText().toString());
        } else {
            DialogUtils.exibirDialogAviso(planejeSuaViagemFragment.getActivity(), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.atencao), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.aviso_planejar_viagem));
        }
    }

    /**
     * Only the destination is checked. An empty origin passes and is sent as an empty string.
     */
    private boolean validaCampos() {
        return !planejeSuaViagemFragment.meuLocalDestino.getText().toString().equals("");
    }

    /**
     * Rebuilds the stored-trips list: favorites first, then the DAO's recent history, each only
     * when its filter is on. With both filters off, the adapter gets an empty list. Any exception
     * is printed, and the previous adapter stays in place.
     */
    private void atualizarListaDeTrajetos() {
        try {
            List<Item> dataList = new ArrayList<>();

            List<PlanejarViagem> planejarViagemList = new ArrayList<>();

            if (isFiltroFavorito()) {
                planejarViagemList.addAll(planejarViagemDao.recuperaPorParametro("tipo_favorito", "a"));
            }

            if (isFiltroRecentes()) {
                planejarViagemList.addAll(planejarViagemDao.recuperarDezUltimosHistoricos());
            }

            for (int position = 0; position < planejarViagemList.size(); position++) {
                final PlanejarViagem planejarViagem = planejarViagemList.get(position);
                final int itemPosition = position;
                // Each row gets a removal callback that announces the removal, deletes the record,
                // rebuilds the list and then moves the list back to the removed row's index.
                dataList.add(new HistoricoAdapter(planejarViagem, trajetoRemovido -> {
                    AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), "Removido do histórico");
                    // The delete must come before the rebuild, so the new list no longer contains
                    // the removed record.
                    planejarViagemDao.deletar(trajetoRemovido);
                    atualizarListaDeTrajetos();
                    try {
                        int posicao = itemPosition;
                        if (posicao > planejarViagemList.size() - 1) {
                            posicao = posicao - 1;
                        }
                        if (posicao >= 0) {
                            planejeSuaViagemFragment.listView.setSelection(posicao);
                            planejeSuaViagemFragment.listView.smoothScrollToPosition(posicao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }));
            }

            ArrayAdapter adapter = new ArrayAdapter(planejeSuaViagemFragment.getActivity(), dataList);
            planejeSuaViagemFragment.listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the departure moment from the chosen date and time, then sends it to the service with
     * both address texts and enderecoOrigem. Without a connection it restores the form and shows a
     * warning instead of calling the service.
     */
    private void planejarViagem(String end_origem, String end_destino) {
        // The pattern matches the "date/time" text built below. If parsing fails, the calendar
        // keeps the current moment.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy/" + ((horaSelected != null) ? "HH:mm" : ""));
        Calendar arrivalTime = Calendar.getInstance();
        try {
            arrivalTime.setTime(format.parse(dateSelected + "/" + horaSelected));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (StaticsUtils.verificaConexao()) {
            // The time is sent as whole seconds since the epoch, as text: 1,234,567 milliseconds
            // becomes "1234". The two listeners receive the service's reply.
            PlanejarViagemServico.planejarViagem(end_origem, end_destino, enderecoOrigem, arrivalTime.getTimeInMillis() / 1000 + "", sucessoRespostaTrajetorias(), errorRespostaTrajetorias());
        } else {
            ((MainActivity) planejeSuaViagemFragment.getActivity()).dismissDialogBuscaTrajetorias();
            // The progress dialog opened by planejarViagem() is dismissed here, because no
            // response listener will run on this path.
            exibeRelatives();
            DialogUtils.exibirDialogAviso(planejeSuaViagemFragment.getActivity(), planejeSuaViagemFragment.requireActivity().getResources().getString(R.string.atencao), planejeSuaViagemFragment.getResources().getString(R.string.sem_rotas_validas));
        }
    }

    /**
     * Listener for a successful reply. With accessibility on, it hands the destination to the
     * Google Maps app instead of listing routes. Otherwise, when the status is "OK", it switches
     * to the suggestions view and fills it. A null or empty route list shows the route-not-found
     * dialog and restores the form.
     */
    private Response.Listener<PlanejarViagemModel> sucessoRespostaTrajetorias() {
        return planejarViagemModel -> {
            try {
                ((MainActivity) planejeSuaViagemFragment.getActivity()).dismissDialogBuscaTrajetorias();
                if (planejarViagemModel.routes != null && planejarViagemModel.routes.size() > 0) {
                    if (AccessibilityUtil.isAccessibilityActive(planejeSuaViagemFragment.getContext())) {
                        GeoPosicao geoPosicao = null;
                        if(enderecoOrigem!=null){
                            geoPosicao = enderecoOrigem.getGeoPosicao();
                        }
                        Uri navigation;
                        // With an origin position, the directions URL asks for a transit route
                        // starting at those coordinates. Without one, the navigation URI carries
                        // only the destination text.
                        if (geoPosicao != null) {
                            navigation = Uri.parse("https://www.google.com/maps/dir/?api=1&" +
                                    "origin=" + geoPosicao.getLatitude() +"," + geoPosicao.getLongitude()  +
                                    "&destination=" + Uri.encode(planejeSuaViagemFragment.meuLocalDestino.getText().toString()) +
                                    "&mode=transit&dir_action=navigate");
                        }else{
                            navigation = Uri.parse("google.navigation:q=" + Uri.encode(planejeSuaViagemFragment.meuLocalDestino.getText().toString()));
                        }
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigation);
                        // Limiting the intent to the Maps package and checking resolveActivity
                        // avoids launching an intent no app can handle. When the check fails,
                        // nothing is launched or announced.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(planejeSuaViagemFragment.getContext().getPackageManager()) != null) {
                            AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), "Estamos redirecionando para google maps");
                            planejeSuaViagemFragment.getContext().startActivity(mapIntent);
                        }
                    } else {
                        planejeSuaViagemFragment.imgBolinhaEndOrigem.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
                        planejeSuaViagemFragment.imgBolinhaEndDestino.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
                        // With any status other than "OK", the form stays visible and no dialog is
                        // shown; only the two dots have changed.
                        if (planejarViagemModel.status.equals("OK")) {
                            planejeSuaViagemFragment.salvarFavoritos.setVisibility(View.VISIBLE);
                            // The star shows whether the searched pair came from a stored
                            // favorite, and its description says which action a tap will take.
                            planejeSuaViagemFragment.salvarFavoritos.setImageDrawable((idFavoritoSelecionado != 0) ? planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_cor) : planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_out));
                            planejeSuaViagemFragment.salvarFavoritos.setContentDescription((idFavoritoSelecionado != 0) ? "Remover de Favoritos" : "Adicionar aos favoritos");
                            // Hiding the form puts the screen into suggestions mode. onBackPressed
                            // detects this mode by the hidden plan button.
                            escondeRelatives();
                            adicionarRotas(planejarViagemModel);
                        }
                    }
                } else {
                    ((MainActivity) planejeSuaViagemFragment.getActivity()).exibirDialog(Constantes.ROTA_NAO_ENCONTRADA);
                    exibeRelatives();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The inner try keeps a second failure, such as the host not being a MainActivity,
                // from escaping the listener.
                try {
                    FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - planejarViagemModel");
                    ((MainActivity) planejeSuaViagemFragment.getActivity()).exibirDialog(Constantes.ERRO_DESCONHECIDO);
                    exibeRelatives();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Fills the suggestions list with routes that have exactly one leg containing more than one
     * step; all other routes are skipped. If none remain, the form is restored and a
     * no-valid-routes warning is shown.
     */
    private void adicionarRotas(PlanejarViagemModel planejarViagemModel) {
        try {
            List<Item> itemList = new ArrayList<>();
            // Cleared first, so positions left from an earlier search cannot point to old routes.
            rotasAlternativas.clear();
            for (int positionRote = 0; positionRote < planejarViagemModel.routes.size(); positionRote++) {

                PlanejarViagemModel.Route rotasViagem = planejarViagemModel.routes.get(positionRote);

                if (rotasViagem.legs.size() == 1 && rotasViagem.legs.get(0).steps.size() > 1) {
                    // The key is the row's index in the filtered list, not in the response. If
                    // only routes 0 and 2 pass, they are stored under 0 and 1, matching both the
                    // adapter's index and the position itemSelecionado receives.
                    rotasAlternativas.put(itemList.size(), rotasViagem);
                    itemList.add(new SugestoesTrajetoriaAdapter(rotasViagem, planejeSuaViagemFragment, itemList.size()));
                }
            }

            if (itemList.size() == 0) {
                exibeRelatives();
                DialogUtils.exibirDialogAviso(planejeSuaViagemFragment.getActivity(), planejeSuaViagemFragment.getActivity().getResources().getString(R.string.atencao), planejeSuaViagemFragment.getResources().getString(R.string.sem_rotas_validas));
            } else {
                ArrayAdapter adapter = new ArrayAdapter(planejeSuaViagemFragment.getActivity(), itemList);
                planejeSuaViagemFragment.listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure while building the rows is logged, reported as an unknown error, and
            // followed by restoring the form.
            FirebaseCrashlytics.getInstance().log("ERRO_DESCONHECIDO - adicionarRotas");
            ((MainActivity) planejeSuaViagemFragment.getActivity()).exibirDialog(Constantes.ERRO_DESCONHECIDO);
            exibeRelatives();
        }
    }

    /**
     * Listener for a failed request. It closes the progress dialog and shows the no-connection
     * dialog. The form was never hidden for this request, so it stays as it was.
     */
    private Response.ErrorListener errorRespostaTrajetorias() {
        return error -> {
            try {
                ((MainActivity) planejeSuaViagemFragment.getActivity()).dismissDialogBuscaTrajetorias();
                ((MainActivity) planejeSuaViagemFragment.getActivity()).exibirDialog(Constantes.SEM_CONEXAO);
            } catch (Exception er) {
                er.printStackTrace();
            }
        };
    }

    /**
     * Stores one trip stamped with the current moment. History entries pass an empty name and type
     * "b"; favorites pass their name and type "a".
     */
    private void salvarTrajeto(String nomeFavotito, String origem, String destino, String tipo) {
        PlanejarViagem planejarViagem = new PlanejarViagem();
        planejarViagem.setEnderecoOrigem(origem);
        planejarViagem.setEnderecoDestino(destino);
        planejarViagem.setNomeFavorito(nomeFavotito);
        planejarViagem.setTipo(tipo);
        planejarViagem.setDataHistorico(Calendar.getInstance());
        planejarViagemDao.salvar(planejarViagem);
    }

    /**
     * Shows a custom dialog asking for the favorite's name. The layout has its own buttons, so the
     * dialog is kept in dialogNomeFavorito for their handlers to dismiss.
     */
    private void exibeDialogNomeFavorito(String tipo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(planejeSuaViagemFragment.getActivity());
        LayoutInflater inflater = (LayoutInflater) planejeSuaViagemFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.escolhe_nome_favorito, null);

        EditText nomeFavorito = layout.findViewById(R.id.nome_favorito);
        Button btnOk = layout.findViewById(R.id.btn_ok_favorito);
        Button btnCancelar = layout.findViewById(R.id.btn_cancelar_favorito);

        builder.setView(layout);
        dialogNomeFavorito = builder.create();
        dialogNomeFavorito.show();

        btnOk.setOnClickListener(v -> {
            String nomeFavoritoS = nomeFavorito.getText().toString();
            // A blank or whitespace-only name is ignored and the dialog stays open. When a name is
            // accepted, the untrimmed text is what gets saved.
            if (!StringsUtils.isNullOrEmpty(nomeFavoritoS.trim())) {
                InputMethodManager imm = (InputMethodManager) planejeSuaViagemFragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nomeFavorito.getWindowToken(), 0);
                salvarFavorito(nomeFavoritoS, tipo);
                planejeSuaViagemFragment.salvarFavoritos.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_cor));
                dialogNomeFavorito.dismiss();
            }
        });

        // Cancel saves nothing and leaves the star and idFavoritoSelecionado unchanged.
        btnCancelar.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) planejeSuaViagemFragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nomeFavorito.getWindowToken(), 0);
            dialogNomeFavorito.dismiss();
        });
    }

    /**
     * Saves the current fields as a favorite, then reloads all favorites to learn the new record's
     * id.
     */
    private void salvarFavorito(String nomeFavorito, String tipo) {
        try {
            salvarTrajeto(nomeFavorito, planejeSuaViagemFragment.meuLocalOrigem.getText().toString(), planejeSuaViagemFragment.meuLocalDestino.getText().toString(), tipo);
            List<PlanejarViagem> planejarViagemList = planejarViagemDao.recuperaPorParametro("tipo_favorito", "a");
            // The last favorite the query returns is taken as the one just saved. An empty result
            // throws, the exception is printed, and idFavoritoSelecionado keeps its previous
            // value.
            idFavoritoSelecionado = planejarViagemList.get(planejarViagemList.size() - 1).getId();
            AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), "Adicionado como favorito");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the favorite with the given id, resets the star and clears the selection. The
     * parameter shadows the field, which is why the reset uses this. Exceptions are only printed.
     */
    private void excluirFavorito(int idFavoritoSelecionado) {
        try {
            planejarViagemDao.deletar(planejarViagemDao.recuperarPorID(idFavoritoSelecionado));
            planejeSuaViagemFragment.salvarFavoritos.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_out));
            this.idFavoritoSelecionado = 0;
            AccessibilityUtil.showMenAccessibilty(planejeSuaViagemFragment.getContext(), "Removido como favorito");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters suggestions mode. It hides the plan button and the filters, shows the suggestions
     * title and the time selector, and disables both address fields until exibeRelatives enables
     * them again.
     */
    private void escondeRelatives() {

        planejeSuaViagemFragment.relativePlanejarViagem.setVisibility(View.GONE);
        planejeSuaViagemFragment.relative_filtros.setVisibility(View.GONE);
        planejeSuaViagemFragment.titleSugestao.setVisibility(View.VISIBLE);
        planejeSuaViagemFragment.selectTimeSelected.setVisibility(View.VISIBLE);
        planejeSuaViagemFragment.meuLocalOrigem.setEnabled(false);
        planejeSuaViagemFragment.meuLocalDestino.setEnabled(false);
    }

    /**
     * Reverses escondeRelatives and moves focus to the plan button.
     */
    private void exibeRelatives() {
        planejeSuaViagemFragment.relativePlanejarViagem.setVisibility(View.VISIBLE);
        planejeSuaViagemFragment.relativePlanejarViagem.requestFocus();
        planejeSuaViagemFragment.relative_filtros.setVisibility(View.VISIBLE);
        planejeSuaViagemFragment.titleSugestao.setVisibility(View.GONE);
        planejeSuaViagemFragment.selectTimeSelected.setVisibility(View.GONE);
        planejeSuaViagemFragment.meuLocalOrigem.setEnabled(true);
        planejeSuaViagemFragment.meuLocalDestino.setEnabled(true);
    }

    /**
     * Returns true when it has consumed the back press. While suggestions are shown the plan
     * button is hidden, so back returns to the search form. Otherwise it returns false and the
     * caller handles back.
     */
    public boolean onBackPressed() {
        if (planejeSuaViagemFragment.relativePlanejarViagem.getVisibility() != View.VISIBLE) {
            exibirBusca();
            return true;
        }
        return false;
    }

    /**
     * Returns to search mode. It reloads the stored trips, hides the star and resets it to the
     * empty icon, then shows the form.
     */
    private void exibirBusca() {
        atualizarListaDeTrajetos();
        planejeSuaViagemFragment.salvarFavoritos.setVisibility(View.GONE);
        planejeSuaViagemFragment.salvarFavoritos.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_estrela_out));
        exibeRelatives();
    }

    /**
     * Clears both fields and sets their hints. The origin field also gets its hint text as its
     * accessibility description.
     */
    private void removerTexto() {
        planejeSuaViagemFragment.meuLocalOrigem.setText("");
        planejeSuaViagemFragment.meuLocalDestino.setText("");
        planejeSuaViagemFragment.meuLocalOrigem.setHint(planejeSuaViagemFragment.getResources().getString(R.string.minha_localizacao));
        planejeSuaViagemFragment.meuLocalOrigem.setContentDescription(planejeSuaViagemFragment.getResources().getString(R.string.minha_localizacao));
        planejeSuaViagemFragment.meuLocalDestino.setHint(planejeSuaViagemFragment.getResources().getString(R.string.escolher_destino));
    }

    /**
     * Accessors for the two filter flags, used by the click handlers and by list loading.
     */
    private boolean isFiltroFavorito() {
        return filtroFavorito;
    }

    private void setFiltroFavorito(boolean filtroFavorito) {
        this.filtroFavorito = filtroFavorito;
    }

    private boolean isFiltroRecentes() {
        return filtroRecentes;
    }

    private void setFiltroRecentes(boolean filtroRecentes) {
        this.filtroRecentes = filtroRecentes;
    }
}
