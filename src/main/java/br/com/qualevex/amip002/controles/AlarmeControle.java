package br.com.qualevex.amip002.controles;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.AlarmesFragment;
import br.com.qualevex.amip002.adapter.AlarmeAdapter;
import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.broadcast.AlarmeBroadcastReceiver;
import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.sql.dao.AlarmeDao;
import br.com.qualevex.amip002.util.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Ties scheduled system alarms to their database rows and drives the alarm list screen. Each
 * alarm's id is also the request code of its PendingIntent, so the two stay paired.
 */
public class AlarmeControle {

    private AlarmeDao alarmeDao;
    private AlarmesFragment alarmesFragment;
    private Context context;
    private Alarme alarmeSelecionado;
    private List<Alarme> listAlarmesNaTela;

    /**
     * Construtor padrão de AlarmeControle.
     *
     * @param context contexto da classe
     */
    public AlarmeControle(Context context) {
        this.context = context;
        alarmeDao = new AlarmeDao(context);
    }

    /**
     * Adiciona um alarme ao sistema e um novo registro no banco de dados.
     *
     * @param alarme modelo do alarme.
     */
    void adicionarAlarme(Alarme alarme) {
        // The id is the current time cut to an int. It serves as the database id and as the
        // PendingIntent request code; alarms added in the same millisecond (the boot loop in
        // recriaAlarmes) take the next id not yet saved, so each gets its own PendingIntent.
        int idAlarme = Math.abs((int) System.currentTimeMillis());
        while (alarmeDao.recuperarPorID(idAlarme) != null) {
            idAlarme++;
        }
        alarme.setId(idAlarme);
        Intent intent = new Intent("ALARME_DISPARADO").setClass(context, AlarmeBroadcastReceiver.class);
        // The day list has 8 entries indexed by Calendar day constants, Sunday = 1 through
        // Saturday = 7, with 1 meaning the alarm repeats that day. Index 0 is never used as a day.
        intent.putIntegerArrayListExtra("dias_repeticao", alarme.getDiasRepeticao());
        intent.putExtra("idAlarme", idAlarme);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarme, intent,PendingIntent.FLAG_IMMUTABLE);

        // Floored to the whole minute, so a time like 08:30:45 is scheduled at 08:30:00.
        DateTime alarmeTime = new DateTime(alarme.getDatHorario().getTimeInMillis()).minuteOfDay().roundFloorCopy();
        DateTime timeNow = DateTime.now().minuteOfDay().roundFloorCopy();
        while (alarmeTime.isBefore(timeNow)) {
            alarmeTime = alarmeTime.plusDays(1);
        }
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // The system alarm repeats every day; the weekday choice travels only in the
        // dias_repeticao extra.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmeTime.getMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        // removerAlarme needs this stored intent and the id to rebuild a PendingIntent that
        // matches the one to cancel.
        alarme.setIntentAlarme(intent);
        // Saved only after setId, so the row holds the same id as the scheduled PendingIntent.
        criaAlarmeBanco(alarme);
    }

    /**
     * Remove o alarme do sistema e do banco de dados.
     *
     * @param alarme modelo do alarme
     */
    private void removerAlarme(Alarme alarme) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarme.getId(),
                alarme.getIntentAlarme(),
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmeDao.deletar(alarme);
    }

    /**
     * Monta um dialog para edição do alarme.
     *
     * @param alarme modelo do alarme
     */
    private void mostraDialogEditarAlarme(final Alarme alarme) {
        int hora;
        int minuto;
        hora = alarme.getDatHorario().get(Calendar.HOUR_OF_DAY);
        minuto = alarme.getDatHorario().get(Calendar.MINUTE);

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View view = layoutInflaterAndroid.inflate(R.layout.setup_alarme_layout, null);

        String[] dias = context.getResources().getStringArray(R.array.dias_semana);
        final MultiSelectionSpinner multiSelectionSpinner = view.findViewById(R.id.spinner);
        multiSelectionSpinner.setItems(dias);
        // Ordem dos itens do spinner (segunda a domingo) mapeada para os dias do Calendar
        List<Integer> localDias = new ArrayList<>();
        localDias.add(Calendar.MONDAY);
        localDias.add(Calendar.TUESDAY);
        localDias.add(Calendar.WEDNESDAY);
        localDias.add(Calendar.THURSDAY);
        localDias.add(Calendar.FRIDAY);
        localDias.add(Calendar.SATURDAY);
        localDias.add(Calendar.SUNDAY);

        ArrayList<Integer> diasRepeticao = alarme.getDiasRepeticao();

        for (int i = 0; i < localDias.size(); i++) {
            // diasRepeticao is indexed by Calendar day, not by spinner position, hence the lookup
            // through localDias.
            if (diasRepeticao.get(localDias.get(i)) == 1) {
                multiSelectionSpinner.setSelection(i);
            }
        }
        final TimePicker timePicker = view.findViewById(R.id.timer_picker);
        timePicker.setCurrentHour(hora);
        timePicker.setCurrentMinute(minuto);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        dialogBuilder.setTitle(context.getResources().getString(R.string.definir_alarme));
        dialogBuilder.setView(view);

        // The listener is null here so a tap does not close the dialog on its own. The real
        // handler is attached after show() below, because getButton only returns the button once
        // the dialog is shown.
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.atualizar), null);

        dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

        });
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            boolean[] selection = multiSelectionSpinner.getmSelection();
            ArrayList<Integer> listaDiasEscolhidos = new ArrayList<>();
            // Builds [0,1,...,7] as placeholders. Indexes 1..7 are overwritten below, and index 0
            // keeps 0.
            for (int day = 0; day < 8; day++) {
                listaDiasEscolhidos.add(day, day);
            }
            boolean algumDiaSelecionado = false;
            for (int i = 0; i < localDias.size(); i++) {
                // Once set, the flag stays true for the rest of the loop.
                if (algumDiaSelecionado || selection[i]) {
                    algumDiaSelecionado = true;
                }
                listaDiasEscolhidos.set(localDias.get(i), selection[i] ? 1 : 0);
            }
            if (algumDiaSelecionado) {
                Calendar calendar = alarme.getDatHorario();
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                // If the chosen time has already passed today, the alarm moves to the same time
                // tomorrow.
                if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                alarme.setDatHorario(calendar);
                alarme.setDiasRepeticao(listaDiasEscolhidos);
                editaAlarme(alarme);
                alertDialog.dismiss(); // dismiss the alertDialog
            } else {
                // With no day chosen, the dialog stays open and the day picker is reopened.
                multiSelectionSpinner.performClick();
            }
        });
    }

    /**
     * Atualiza o alarme no sistema e no banco de dados.
     *
     * @param alarme modelo do alarme
     */
    private void editaAlarme(Alarme alarme) {
        // The removal must come before adicionarAlarme. That call overwrites the id and intent on
        // the same object, and cancel needs the old ones.
        removerAlarme(alarmeSelecionado);
        adicionarAlarme(alarme);
        mostraAlarmes();
        Toast.makeText(context, context.getResources().getString(R.string.alarme_atualizado_sucesso), Toast.LENGTH_LONG).show();
    }

    /**
     * Cria um alarme.
     *
     * @param ativo   determina se o alarme está ativo ou não
     * @param nPonto  número do ponto
     * @param nLinha  número da linha
     * @param hora    hora selecionada no alarme
     * @param minuto  minutos selecionados no alarme
     * @param segunda repetição na segunda-feira
     * @param terca   repetição na terça-feira
     * @param quarta  repetição na quarta-feira
     * @param quinta  repetição na quinta-feira
     * @param sexta   repetição na sexta-feira
     * @param sabado  repetição no sábado
     * @param domingo repetição no domingo
     * @return o modelo do alarme
     */
    Alarme criaModeloAlarme(boolean ativo, int nPonto, String nLinha, int hora, int minuto, boolean segunda, boolean terca, boolean quarta, boolean quinta, boolean sexta, boolean sabado, boolean domingo) {
        Alarme alarme = new Alarme();
        // On any exception, the caller receives null instead of a partly filled model.
        try {
            alarme.setAtivo(ativo);
            alarme.setNumeroPonto(nPonto);
            alarme.setNumerolinha(nLinha);

            // Keeps today's date and the current seconds. adicionarAlarme later drops the seconds.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hora);
            calendar.set(Calendar.MINUTE, minuto);
            alarme.setDatHorario(calendar);

            ArrayList<Integer> listaDiasEscolhidos = new ArrayList<>();
            for (int day = 0; day < 8; day++) {
                listaDiasEscolhidos.add(day, day);
            }
            listaDiasEscolhidos.set(Calendar.MONDAY, segunda ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.TUESDAY, terca ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.WEDNESDAY, quarta ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.THURSDAY, quinta ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.FRIDAY, sexta ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.SATURDAY, sabado ? 1 : 0);
            listaDiasEscolhidos.set(Calendar.SUNDAY, domingo ? 1 : 0);
            alarme.setDiasRepeticao(listaDiasEscolhidos);
        } catch (Exception e) {
            e.printStackTrace();
            alarme = null;
        }
        return alarme;
    }

    /**
     * Salva o alarme no banco de dados.
     *
     * @param alarme modelo do alarme
     */
    private void criaAlarmeBanco(Alarme alarme) {
        alarmeDao.salvar(alarme);
    }

    /**
     * Recria no sistema e no banco de dados os alarmes já salvos.
     */
    public void recriaAlarmes() {
        // The list is read before the table is cleared, because adicionarAlarme saves each alarm
        // again under a new id.
        List<Alarme> lista = getTodosAlarmes();
        alarmeDao.deletarTodos();
        for (Alarme alarme : lista) {
            // Cancels with the old id and intent before adicionarAlarme replaces them.
            removerAlarme(alarme);
            adicionarAlarme(alarme);
        }
    }

    /**
     * Retorna todos os alarmes do banco de dados.
     *
     * @return {@code List<Alarme>}
     */
    private List<Alarme> getTodosAlarmes() {
        return alarmeDao.recuperarTodos();
    }

    /**
     * Controla o fragmento da tela de alarmes.
     *
     * @param alarmesFragment fragmento da tela principal do alarme
     */
    public void startFragmentControler(AlarmesFragment alarmesFragment) {
        this.alarmesFragment = alarmesFragment;
        // The views must be found first, because onClickListeners and mostraAlarmes both use
        // listaAlarmes.
        iniciaElementosTela();
        onClickListeners();
        mostraAlarmes();
    }

    /**
     * Inicia os elementos da tela.
     */
    private void iniciaElementosTela() {
        alarmesFragment.listaAlarmes = alarmesFragment.viewAlarmes.findViewById(R.id.lista_alarmes);
        alarmesFragment.menSemAlarme = alarmesFragment.viewAlarmes.findViewById(R.id.men_nao_possui_alarme);
    }

    /**
     * Cria os elementos de clique para a lista de alarmes.
     */
    private void onClickListeners() {
        alarmesFragment.listaAlarmes.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes listAlarmesNaTela. This works because the adapter items are
            // built in the same order in mostraAlarmes.
            alarmeSelecionado = listAlarmesNaTela.get(position);
            chamaDialogOpcoes();
        });
    }

    /**
     * Monta o dialog de opções do alarme.
     */
    private void chamaDialogOpcoes() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(context.getResources().getString(R.string.atencao));
        dialog.setMessage(context.getString(R.string.gostaria_fazer));
        dialog.setPositiveButton(context.getResources().getString(R.string.voltar), null);
        dialog.setNeutralButton(context.getResources().getString(R.string.editar), (dialogInterface, which) -> mostraDialogEditarAlarme(alarmeSelecionado));
        dialog.setNegativeButton(context.getResources().getString(R.string.excluir), (dialogInterface, which) -> {
            removerAlarme(alarmeSelecionado);
            Toast.makeText(context, context.getResources().getString(R.string.alarme_exluido_sucesso), Toast.LENGTH_LONG).show();
            mostraAlarmes();
        });
        dialog.create().show();
    }

    /**
     * Seta os alarmes já existentes na tela.
     */
    private void mostraAlarmes() {
        // The field is reloaded along with the adapter, so click positions keep matching the rows
        // on screen.
        listAlarmesNaTela = getTodosAlarmes();
        List<Item> itens = new ArrayList<>();
        for (Alarme alarme : listAlarmesNaTela) {
            itens.add(new AlarmeAdapter(context, alarme));
        }
        ArrayAdapter adapter = new ArrayAdapter(context, itens);
        alarmesFragment.listaAlarmes.setAdapter(adapter);
        if (listAlarmesNaTela.size() == 0) {
            alarmesFragment.menSemAlarme.setVisibility(View.VISIBLE);
        } else {
            alarmesFragment.menSemAlarme.setVisibility(View.GONE);
        }
    }

}
