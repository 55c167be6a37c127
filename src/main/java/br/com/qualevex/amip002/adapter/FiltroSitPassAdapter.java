/*
 * Builds a list row for a SitPass sale point. The row shows its name, formatted address and
 * distance from centroTela, plus icons for the services it offers, picked from its service enum.
 * compareTo sorts these rows by distance from the same centre, as the stop rows do. Any exception
 * raised while comparing is logged and treated as a tie.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.adapter.interfaces.ItemGeoposicao;
import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

public class FiltroSitPassAdapter extends ItemGeoposicao {
    private SitPass sitPass;
    private GeoPosicao centroTela;

    public FiltroSitPassAdapter(GeoPosicao centroTela, SitPass sitPass) {
        this.centroTela = centroTela;
        this.sitPass = sitPass;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A null or empty name becomes "", so the format call and setText below always receive a
        // string.
        String nome = StringsUtils.isNullOrEmpty(sitPass.getNomeFantasia()) ? "" : sitPass.getNomeFantasia();
        String endereco = "";
        View view = inflater.inflate(R.layout.item_list_filtro_sitpass, null);
        // The ponto_venda string resource is used as a format pattern, with the name as its only
        // argument.
        view.setContentDescription(String.format(view.getContext().getString(R.string.ponto_venda), nome));
        view.setId(sitPass.getId());
        view.setTag("sit_pass");

        TextView txtNome = view.findViewById(R.id.txt_nome_sitpass);
        TextView txtEndereco = view.findViewById(R.id.txt_endereco_sitpass);
        TextView txtDistancia = view.findViewById(R.id.txt_distancia);
        ImageView imgBilhete = view.findViewById(R.id.icone_bilhete);
        ImageView imgCartao = view.findViewById(R.id.icone_cartao);

        // Both icons are shown first. BILHETE then hides the card icon and RECARGA hides the
        // ticket icon, while any other enum value keeps both visible.
        imgBilhete.setVisibility(View.VISIBLE);
        imgCartao.setVisibility(View.VISIBLE);

        switch (sitPass.getServicoDisponivelEnum()) {
            case BILHETE:
                imgCartao.setVisibility(View.GONE);
                break;
            case RECARGA:
                imgBilhete.setVisibility(View.GONE);
                break;
        }
        txtNome.setText(nome);
        txtDistancia.setText(getDistancia());
        // Only the formatted text is null-checked; getEndereco() itself must not be null.
        endereco = StringsUtils.isNullOrEmpty(sitPass.getEndereco().getEnderecoFormatado()) ? "" : sitPass.getEndereco().getEnderecoFormatado();
        txtEndereco.setText(endereco);

        return view;
    }

    private String getDistanciaAcessibilidade() {
        Double distancia = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, sitPass.getGeoPosicao());

        if (distancia > 0) {
            if (distancia > 1000) {
                return String.format(", a %.2f kilômetros ", distancia / 1000);
            } else {
                return String.format(", a %.0f metros ", distancia);
            }
        } else return "";
    }

    /**
     * 2500 gives "2.50km" (decimal mark from the default locale), 800.4 gives "800m", and zero or
     * less gives "".
     */
    private String getDistancia() {
        Double distancia = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, sitPass.getGeoPosicao());

        if (distancia > 0) {
            if (distancia > 1000) {
                return String.format("%.2fkm", distancia / 1000);
            } else {
                return String.format("%.0fm", distancia);
            }
        } else return "";
    }

    @Override
    public GeoPosicao getGeoPosicao() {
        return sitPass.getGeoPosicao();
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
     * Sorts ascending by distance. A null position on either side, or any exception thrown while
     * measuring, yields 0 and leaves the pair treated as equal.
     */
    @Override
    public int compareTo(ItemGeoposicao o) {
        try {
            if (sitPass.getGeoPosicao() != null && o.getGeoPosicao() != null) {
                double distanciaItem1 = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, sitPass.getGeoPosicao());
                double distanciaItem2 = StaticsUtils.getDistanciaDoisGeoPoints(centroTela, o.getGeoPosicao());

                if (distanciaItem1 > distanciaItem2) {
                    return 1;
                } else if (distanciaItem1 < distanciaItem2) {
                    return -1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
