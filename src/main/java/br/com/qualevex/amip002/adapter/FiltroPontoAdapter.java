/*
 * Builds a list row for a bus stop near a map centre. The row shows the stop number, its address,
 * the distance from centroTela and the lines serving the stop. It also carries an accessibility
 * description assembled from the stop's own PontoLinha list. The visible line list instead comes
 * from the DAO, queried once by stop number and cached in listLinhas for later calls. compareTo
 * orders stops by distance from the same centre, so sorting these items puts the nearest stop
 * first.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.ItemGeoposicao;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import java.util.List;

public class FiltroPontoAdapter extends ItemGeoposicao {
    private Context context;
    private PontoOnibus pontoOnibus;
    private PontoLinhaDao pontoLinhaDao;
    /**
     * Stays null until the first getView, then holds the DAO result for every later call on this
     * item.
     */
    private List<PontoLinha> listLinhas;
    private GeoPosicao centroTela;

    public FiltroPontoAdapter(GeoPosicao centroTela, Context context, PontoOnibus pontoOnibus) {
        this.centroTela = centroTela;
        this.context = context;
        this.pontoOnibus = pontoOnibus;
        pontoLinhaDao = new PontoLinhaDao(context);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        String ponto = context.getResources().getString(R.string.ponto) + " " + String.valueOf(pontoOnibus.getId());
        String linhas = "";

        for (PontoLinha pl : pontoOnibus.getPontoLinha()) {
            String linha = String.valueOf(pl.getNumeroLinha());
            if (linha.length() > 0) {
                // Pads each line number to three digits, the same way as the visible list below.
                switch (linha.length()) {
                    case 1:
                        linha = "00" + linha;
                        break;
                    case 2:
                        linha = "0" + linha;
                        break;
                }

                if (linhas.isEmpty())
                    linhas = ". \u00a0 . Linhas: " + linha;
                else
                    linhas = linhas + ". \u00a0 . , " + linha;
            }
        }

        // A new layout is always inflated, and convertView is ignored.
        View view = inflater.inflate(R.layout.item_list_filtro_ponto, null);
        view.setContentDescription(ponto + ". \u00a0 ." + getDistanciaAcessibilidade() + ". \u00a0 ." + linhas);
        // The stop id and the "ponto_onibus" tag let the stop and the kind of row be read back
        // from the View itself.
        view.setId(pontoOnibus.getId());
        view.setTag("ponto_onibus");

        TextView txtPonto = view.findViewById(R.id.txt_numero_ponto);
        TextView txtEndPonto = view.findViewById(R.id.txt_endereco_ponto);
        TextView txtLinhas = view.findViewById(R.id.txt_numero_linhas);
        txtPonto.setText(ponto + " - " + getDistancia());
        txtEndPonto.setText(String.valueOf(pontoOnibus.getStrEndereco()));

        // Queried only once per adapter, so later changes to the table do not show until a new
        // adapter is built.
        if (listLinhas == null) {
            listLinhas = pontoLinhaDao.recuperaPorParametro("numero_ponto", String.valueOf(pontoOnibus.getId()));
        }
        String linhasLisa = "";
        for (PontoLinha linha : listLinhas) {
            String nLinha = String.valueOf(linha.getNumeroLinha());
            switch (nLinha.length()) {
                case 1:
                    nLinha = "00" + nLinha;
                    break;
                case 2:
                    nLinha = "0" + nLinha;
                    break;
            }

            linhasLisa += (linhasLisa.equals("") ? "" : ", ") + nLinha;
        }

        // An empty list shows "-" rather than a blank field.
        if (!StringsUtils.isNullOrEmpty(linhasLisa)) {
            txtLinhas.setText(linhasLisa);
        } else {
            txtLinhas.setText("-");
        }

        return view;
    }

    @Override
    public GeoPosicao getGeoPosicao() {
        return pontoOnibus.getGeoPosicao();
    }

    /**
     * Distances over 1000 are shown in kilometres with two decimals, so 1534.2 gives ", a 1.53
     * kilômetros ", with the decimal mark taken from the default locale. Up to 1000 the value is
     * rounded to whole metres, and zero or less gives "". A null distance would throw on unboxing.
     */
    private String getDistanciaAcessibilidade() {
        Double distancia = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, pontoOnibus.getGeoPosicao());

        if (distancia > 0) {
            if (distancia > 1000) {
                return String.format(", a %.2f kilômetros ", distancia / 1000);
            } else {
                return String.format(", a %.0f metros ", distancia);
            }
        } else return "";
    }

    /**
     * Uses the same thresholds in short form: 1534.2 gives "1.53km", 250.4 gives "250m", and zero
     * or less gives "".
     */
    private String getDistancia() {
        Double distancia = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, pontoOnibus.getGeoPosicao());

        if (distancia > 0) {
            if (distancia > 1000) {
                return String.format("%.2fkm", distancia / 1000);
            } else {
                return String.format("%.0fm", distancia);
            }
        } else return "";
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * Sorts ascending by distance from centroTela. When either position is null the two items
     * compare as equal.
     */
    @Override
    public int compareTo(ItemGeoposicao o) {
        if (pontoOnibus.getGeoPosicao() != null && o.getGeoPosicao() != null) {
            double distanciaItem1 = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, pontoOnibus.getGeoPosicao());
            double distanciaItem2 = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, o.getGeoPosicao());

            if (distanciaItem1 > distanciaItem2) {
                return 1;
            } else if (distanciaItem1 < distanciaItem2) {
                return -1;
            }
        }
        return 0;
    }
}
