/*
 * Builds one list row for a stored alarm. Each call to getView inflates the row layout or reuses
 * the given one, and binds an on/off switch that writes the alarm's active flag back through the
 * DAO and shows a toast. It then fills the time, stop and line texts and colours seven day cells,
 * Monday to Sunday, from the alarm's repetition list. The public getters turn the alarm's calendar
 * time and numbers into zero-padded strings, and getView joins them into the row texts.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.Alarme;
import br.com.qualevex.amip002.sql.dao.AlarmeDao;
import br.com.qualevex.amip002.util.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmeAdapter implements Item {
    private Context context;
    private Alarme alarme;
    private AlarmeDao alarmeDao;

    public AlarmeAdapter(Context context, Alarme alarme) {
        this.context = context;
        this.alarme = alarme;
        // One DAO is created per adapter and used by every switch change on this row, so each
        // toggle is saved at once rather than in a batch.
        alarmeDao = new AlarmeDao(context);
    }

    @Override
    public View getView(LayoutInflater inflator, View convertView) {
        View view;
        if (convertView == null) {
            view = inflator.inflate(R.layout.item_list_alarme, null);
        } else {
            view = convertView;
        }
        final SwitchView switchView = view.findViewById(R.id.switch_view);

        // The lambda captures this adapter's alarme, so a reused convertView gets a new listener
        // bound to the current alarm on each call instead of keeping the previous row's alarm.
        switchView.setOnSwitchChangeListener((key, isOn) -> {
            alarme.setAtivo(isOn);
            alarmeDao.salvar(alarme);
            if (isOn) {
                Toast.makeText(context, context.getResources().getString(R.string.alarme_ativado), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.alarme_desativado), Toast.LENGTH_LONG).show();
            }
        });
        // The switch is set from the stored flag on every call, so a recycled row does not keep
        // the previous alarm's on/off state.
        switchView.setSwitchOn(alarme.isAtivo());

        TextView txtHoraAlarme = view.findViewById(R.id.hora_minutos);
        TextView txtNumeroPonto = view.findViewById(R.id.txt_numero_ponto);
        TextView txtNumeroLinha = view.findViewById(R.id.txt_numero_linha);
        // Hour and minutes are each padded to two digits, so 7:05 becomes "07h05" and 14:30
        // becomes "14h30".
        txtHoraAlarme.setText(getHoraAlarme() + "h" + getMinutosAlarme());
        txtNumeroPonto.setText(context.getResources().getString(R.string.ponto).toLowerCase() + " " + getNumeroPonto());
        txtNumeroLinha.setText(context.getResources().getString(R.string.linha).toLowerCase() + " " + getNumeroLinha());

        // The three lists are parallel: index i in mIdDias, linearLayouts and textViews must all
        // refer to the same weekday, so all three have to keep the same Monday-to-Sunday order.
        List<Integer> mIdDias = new ArrayList<>();
        mIdDias.add(Calendar.MONDAY);
        mIdDias.add(Calendar.TUESDAY);
        mIdDias.add(Calendar.WEDNESDAY);
        mIdDias.add(Calendar.THURSDAY);
        mIdDias.add(Calendar.FRIDAY);
        mIdDias.add(Calendar.SATURDAY);
        mIdDias.add(Calendar.SUNDAY);

        List<LinearLayout> linearLayouts = new ArrayList<>();
        LinearLayout linearSegunda = view.findViewById(R.id.linear_segunda);
        LinearLayout linearTerca = view.findViewById(R.id.linear_terca);
        LinearLayout linearQuarta = view.findViewById(R.id.linear_quarta);
        LinearLayout linearQuinta = view.findViewById(R.id.linear_quinta);
        LinearLayout linearSexta = view.findViewById(R.id.linear_sexta);
        LinearLayout linearSabado = view.findViewById(R.id.linear_sabado);
        LinearLayout linearDomingo = view.findViewById(R.id.linear_domingo);

        linearLayouts.add(linearSegunda);
        linearLayouts.add(linearTerca);
        linearLayouts.add(linearQuarta);
        linearLayouts.add(linearQuinta);
        linearLayouts.add(linearSexta);
        linearLayouts.add(linearSabado);
        linearLayouts.add(linearDomingo);

        List<TextView> textViews = new ArrayList<>();
        TextView txtSegunda = view.findViewById(R.id.txt_segunda);
        TextView txtTerca = view.findViewById(R.id.txt_terca);
        TextView txtQuarta = view.findViewById(R.id.txt_quarta);
        TextView txtQuinta = view.findViewById(R.id.txt_quinta);
        TextView txtSexta = view.findViewById(R.id.txt_sexta);
        TextView txtSabado = view.findViewById(R.id.txt_sabado);
        TextView txtDomingo = view.findViewById(R.id.txt_domingo);
        textViews.add(txtSegunda);
        textViews.add(txtTerca);
        textViews.add(txtQuarta);
        textViews.add(txtQuinta);
        textViews.add(txtSexta);
        textViews.add(txtSabado);
        textViews.add(txtDomingo);

        for (int i = 0; i < mIdDias.size(); i++) {
            // Each weekday's selection state is looked up and applied to that day's cell and
            // label.
            verificaInfs(mIdDias.get(i), linearLayouts.get(i), textViews.get(i));
        }


        return view;
    }

    private void verificaInfs(int dia, LinearLayout linearLayout, TextView textView) {
        // The Calendar constant is used directly as a list index (SUNDAY is 1 up to SATURDAY 7),
        // so getDiasRepeticao() needs at least eight entries or get throws. Index 0 is never read
        // here, and a null entry would throw on unboxing.
        int isSelecionado = getDiasRepeticao().get(dia);
        // Only the value 1 marks a day as selected; any other value is drawn as unselected.
        if (isSelecionado == 1) {
            // A selected day gets the verde_rmtc background with black text; an unselected day
            // gets azul_claro_rmtc with white text.
            linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.color.verde_rmtc));
            textView.setTextColor(context.getResources().getColor(android.R.color.black));
        } else {
            linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.color.azul_claro_rmtc));
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
        }


    }

    /**
     * HOUR_OF_DAY gives 0 to 23, and a single digit gets a leading zero: 9 gives "09", while 14
     * stays "14".
     */
    public String getHoraAlarme() {
        //Returns the value of the given calendar field.
        String hora = String.valueOf(alarme.getDatHorario().get(Calendar.HOUR_OF_DAY));
        if (hora.length() == 1) {
            hora = "0" + hora;
        }
        return hora;
    }

    /**
     * Minutes are padded the same way: 5 gives "05", and 45 is unchanged.
     */
    public String getMinutosAlarme() {
        //Returns the value of the given calendar field.
        String minutos = String.valueOf(alarme.getDatHorario().get(Calendar.MINUTE));
        if (minutos.length() == 1) {
            minutos = "0" + minutos;
        }
        return minutos;
    }

    public String getNumeroPonto() {
        return String.valueOf(alarme.getNumeroPonto());
    }

    /**
     * Pads the line number to three digits: 7 gives "007" and 42 gives "042". Numbers of three or
     * more digits are returned unchanged.
     */
    public String getNumeroLinha() {
        String numero = String.valueOf(alarme.getNumerolinha());
        switch (numero.length()) {
            case 1:
                numero = "00" + numero;
                break;
            case 2:
                numero = "0" + numero;
                break;
        }
        return numero;
    }

    public ArrayList<Integer> getDiasRepeticao() {
        return alarme.getDiasRepeticao();
    }

    /**
     * Every alarm row reports view type 0.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }
}
