/*
 * Renders one draw-date row. It parses the stored yyyy-MM-dd date and compares it with midnight
 * today. For a date already past, it checks the read-only box and shows a win or no-win message
 * chosen by the premiado flag. For today or a later date, it shows a waiting message. The date is
 * displayed as day/month/year by reordering the split parts of the stored string.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.DiaSorteio;
import br.com.qualevex.amip002.sql.dao.DiasSorteioDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppSorteAdapter implements Item {
    private Context context;
    private DiaSorteio diaSorteio;
    private DiasSorteioDao diasSorteioDao;

    public AppSorteAdapter(Context context, DiaSorteio diaSorteio) {
        this.context = context;
        this.diaSorteio = diaSorteio;
        diasSorteioDao = new DiasSorteioDao(context);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_list_app_sorte, null);
        } else {
            view = convertView;
        }
        CheckBox aSwitch = view.findViewById(R.id.switch_app_sorte);
        // The box cannot be toggled by the user and is reset to unchecked on every call, because
        // convertView may come from a row whose date had already passed.
        aSwitch.setClickable(false);
        aSwitch.setChecked(false);
        TextView txtData = view.findViewById(R.id.data_proximo_sorteio);
        TextView txtResultado = view.findViewById(R.id.resultado);
        String data = diaSorteio.getData();
        Integer premiado = diaSorteio.getPremiado();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dataSorteio = new Date(sdf.parse(data).getTime());
            Calendar calendar = Calendar.getInstance();
            // Truncating now to the start of today makes compareTo greater than 0 only for draw
            // dates before today. A draw dated today parses to the same midnight, compareTo
            // returns 0, and the row shows the waiting message.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            String arrayData[] = data.split("-");

            if (calendar.getTime().compareTo(dataSorteio) > 0) {
                aSwitch.setChecked(true);
                // premiado is unboxed here, so a null value throws; only ParseException is caught
                // below.
                if (premiado == 1) {
                    txtResultado.setText("Parabéns, você ganhou! Aguarde nosso contato.");
                } else {
                    txtResultado.setText("Não foi desta vez");
                }

            } else {
                txtResultado.setText("Espere por esta data");
            }

            // The stored yyyy-MM-dd parts are reversed into day/month/year order for display.
            txtData.setText(String.format("%s/%s/%s", arrayData[2], arrayData[1], arrayData[0]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }
}
