/*
 * Builds one row per bus line at a stop, without view recycling, from a single line entry held by
 * the instance. The row shows the padded line number, the destination, the next and following
 * arrival predictions and a favorite star. Taps are forwarded to PontoControle to open a selected
 * arrival, toggle the favorite or add an alarm. When accessibility is active, the separate tap
 * targets are replaced by one row-wide tap and a spoken description built from the predictions.
 * Favorite state lives in the star layout's tag, set first from the controller and flipped on each
 * tap.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.PontoControle;
import br.com.qualevex.amip002.modelos.InfoLinha;
import br.com.qualevex.amip002.modelos.InformacaoLinha;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.utils.AccessibilityUtil;

public class PontoAdapterView {

    private InformacaoLinha informacaoLinha;
    private PontoControle pontoControle;

    public PontoAdapterView(PontoControle pontoControle, InformacaoLinha informacaoLinha) {
        super();
        this.pontoControle = pontoControle;
        this.informacaoLinha = informacaoLinha;
    }

    /**
     * Leaves both fields null, so such an instance suits only getHeader; getView dereferences
     * both.
     */
    public PontoAdapterView() {
        super();
    }

    public View getView(LayoutInflater inflater) {

        // A new view is inflated on every call with no parent, so nothing is reused between rows.
        View convertView = inflater.inflate(R.layout.item_list_ponto, null);

        TextView numeroLinha = convertView.findViewById(R.id.numero_linha);
        TextView destinoLinha = convertView.findViewById(R.id.destino_linha);
        TextView txtPrevisaoProximo = convertView.findViewById(R.id.txt_proximo);
        TextView txtPrevisaoSeguinte = convertView.findViewById(R.id.txt_seguinte);
        TextView txtMinutosProximo = convertView.findViewById(R.id.txt_minutos);
        TextView txtMinutosSeguinte = convertView.findViewById(R.id.txt_minutos_seguinte);
        ImageView ponteiroProximo = convertView.findViewById(R.id.simbolo_relogio);
        ImageView ponteiroSeguinte = convertView.findViewById(R.id.simbolo_relogio_seguinte);
        ImageView estrela = convertView.findViewById(R.id.icone_favorito);
        final LinearLayout favorito = convertView.findViewById(R.id.relative_favorito);
        LinearLayout mLayoutAll = convertView.findViewById(R.id.relative_all);

        // Must run before the favorite listener is set, since verificaFavorito reads the tag
        // written here.
        ativaFavorito(favorito, estrela);

        configurarPrevisaoDeChegada(txtPrevisaoProximo, txtMinutosProximo, ponteiroProximo);
        configurarPrevisaoDeChegadaSeguinte(txtPrevisaoSeguinte, txtMinutosSeguinte, ponteiroSeguinte);

        String linha = String.valueOf(informacaoLinha.getLinha());
        // Pads to three digits: "7" becomes "007", "42" becomes "042", and longer numbers are kept
        // as they are.
        switch (linha.length()) {
            case 1:
                linha = "00" + linha;
                break;
            case 2:
                linha = "0" + linha;
                break;
        }
        numeroLinha.setText(linha);

        String destino = String.valueOf(informacaoLinha.getDestino());
        destinoLinha.setText(informacaoLinha.getDestino());

        // Without accessibility, each part of the row gets its own tap target. With it, the row
        // becomes one target described below.
        if (!AccessibilityUtil.isAccessibilityActive(inflater.getContext())) {
            convertView.findViewById(R.id.relative_proximo_horario).setOnClickListener(v -> proximoHorario());

            convertView.findViewById(R.id.relative_proximo_seguinte).setOnClickListener(v -> {
                // Wraps the following arrival the same way proximoHorario wraps the next one, and
                // opens it only when it has a prediction.
                InfoLinha seguinteHorario = new InfoLinha(informacaoLinha, informacaoLinha.getSeguinte());

                if (!StringsUtils.isNullOrEmpty(seguinteHorario.getPrevisaoChegada())) {
                    pontoControle.horarioSelecionado(seguinteHorario, pontoControle.ponto.getListaLinhas());
                }
            });

            favorito.setOnClickListener(v -> {
                // Errors from toggling are printed and not passed on.
                try {
                    verificaFavorito(favorito, estrela);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            convertView.findViewById(R.id.icone_alarme).setOnClickListener(v -> pontoControle.dialogAdicionarAlarme(informacaoLinha.getLinha()));
        } else {
            // Empty strings stand for no prediction until the fallbacks below replace them.
            String previsaoTempoProximaTb = "";
            String previsaoTempoSeguinteTb = "";
            String qualificadorProximaTb = "";
            String qualificadorSeguinteTb = "";

            // A next arrival without a prediction falls through to "sem previsão" below.
            if (informacaoLinha.getProximo() != null && informacaoLinha.getProximo().getPrevisaoChegada() != null) {

                previsaoTempoProximaTb = informacaoLinha.getProximo().getPrevisaoChegada();
                qualificadorProximaTb = informacaoLinha.getProximo().getQualidade();

                // A "0" prediction reads as under a minute; otherwise "7" becomes " Próximo em 7
                // minutos". Then " em tempo real" is added when the quality is "Tempo Real" in any
                // letter case, and " em tempo aproximado" for any other quality.
                if (previsaoTempoProximaTb.equalsIgnoreCase("0")) {
                    previsaoTempoProximaTb = " Próximo a menos de 1 minuto";
                } else if (previsaoTempoProximaTb.length() > 0) {
                    previsaoTempoProximaTb = " Próximo em " + previsaoTempoProximaTb + " minutos";
                }

                // An empty prediction string skips the quality suffix and is later replaced by the
                // no-prediction text.
                if (!previsaoTempoProximaTb.isEmpty()) {
                    if (qualificadorProximaTb.equalsIgnoreCase("Tempo Real")) {
                        previsaoTempoProximaTb += " em tempo real";
                    } else {
                        previsaoTempoProximaTb += " em tempo aproximado";
                    }
                }
            }

            if (informacaoLinha.getSeguinte() != null && informacaoLinha.getSeguinte().getPrevisaoChegada() != null) {
                previsaoTempoSeguinteTb = informacaoLinha.getSeguinte().getPrevisaoChegada();
                qualificadorSeguinteTb = informacaoLinha.getSeguinte().getQualidade();

                // Same wording rules as the next arrival, with "Seguinte" in place of "Próximo".
                if (previsaoTempoSeguinteTb.equalsIgnoreCase("0")) {
                    previsaoTempoSeguinteTb = " Seguinte a menos de 1 minuto";
                } else if (previsaoTempoSeguinteTb.length() > 0) {
                    previsaoTempoSeguinteTb = " Seguinte em " + previsaoTempoSeguinteTb + " minutos";
                }

                if (!previsaoTempoSeguinteTb.isEmpty()) {
                    if (qualificadorSeguinteTb.equalsIgnoreCase("Tempo Real")) {
                        previsaoTempoSeguinteTb += " em tempo real";
                    } else {
                        previsaoTempoSeguinteTb += " em tempo aproximado";
                    }
                }
            }

            // Covers both a missing arrival and an empty prediction string.
            if (StringsUtils.isNullOrEmpty(previsaoTempoProximaTb)) {
                previsaoTempoProximaTb = "Próximo sem previsão";
            }

            if (StringsUtils.isNullOrEmpty(previsaoTempoSeguinteTb)) {
                previsaoTempoSeguinteTb = "Seguinte sem previsão";
            }

            // With accessibility on, tapping anywhere on the row opens the next arrival.
            mLayoutAll.setOnClickListener(v -> proximoHorario());

            View layout = convertView.findViewById(R.id.relative_all);
            // The spoken text joins the line, the destination and both predictions, with a period,
            // a non-breaking space and another period between each part.
            layout.setContentDescription("Linha " + linha + ". \u00a0 ." + destino + ". \u00a0 ." + previsaoTempoProximaTb + ". \u00a0 ." + previsaoTempoSeguinteTb);
        }

        return convertView;
    }

    /**
     * Opens the next arrival only when it has a prediction, passing along the line list of the
     * stop held by the controller.
     */
    private void proximoHorario() {
        InfoLinha proximoHorario = new InfoLinha(informacaoLinha, informacaoLinha.getProximo());

        if (!StringsUtils.isNullOrEmpty(proximoHorario.getPrevisaoChegada())) {
            pontoControle.horarioSelecionado(proximoHorario, pontoControle.ponto.getListaLinhas());
        }
    }

    /**
     * Fills the next-arrival text: "0" or a negative value shows "< 1", so "-2" gives "< 1" and
     * "5" gives "5". The prediction must parse as an integer unless it is "0", which
     * short-circuits the parse. The minutes label shows whenever there is a prediction, and the
     * clock only for "Tempo Real". With no prediction both are hidden and the text keeps its
     * layout value.
     */
    private void configurarPrevisaoDeChegada(TextView txtPrevisao, TextView txtMinutos, ImageView ponteiro) {
        if (informacaoLinha.getProximo() != null) {
            if (!StringsUtils.isNullOrEmpty(informacaoLinha.getProximo().getPrevisaoChegada())) {
                String previsao = informacaoLinha.getProximo().getPrevisaoChegada();
                txtPrevisao.setText(previsao.equalsIgnoreCase("0") || Integer.parseInt(previsao) < 0 ? "< 1" : previsao);

                txtMinutos.setVisibility(View.VISIBLE);
                ponteiro.setVisibility(informacaoLinha.getProximo().getQualidade().equalsIgnoreCase("Tempo Real") ? View.VISIBLE : View.GONE);
            } else {
                txtMinutos.setVisibility(View.GONE);
                ponteiro.setVisibility(View.GONE);
            }
        } else {
            txtMinutos.setVisibility(View.GONE);
            ponteiro.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as configurarPrevisaoDeChegada, applied to the following arrival.
     */
    private void configurarPrevisaoDeChegadaSeguinte(TextView txtPrevisao, TextView txtMinutos, ImageView ponteiro) {
        if (informacaoLinha.getSeguinte() != null) {
            if (!StringsUtils.isNullOrEmpty(informacaoLinha.getSeguinte().getPrevisaoChegada())) {
                String previsao = informacaoLinha.getSeguinte().getPrevisaoChegada();
                txtPrevisao.setText(previsao.equalsIgnoreCase("0") || Integer.parseInt(previsao) < 0 ? "< 1" : previsao);

                txtMinutos.setVisibility(View.VISIBLE);
                ponteiro.setVisibility(informacaoLinha.getSeguinte().getQualidade().equalsIgnoreCase("Tempo Real") ? View.VISIBLE : View.GONE);
            } else {
                txtMinutos.setVisibility(View.GONE);
                ponteiro.setVisibility(View.GONE);
            }
        } else {
            txtMinutos.setVisibility(View.GONE);
            ponteiro.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the star and the tag from the controller's saved favorite state for this line.
     */
    private void ativaFavorito(LinearLayout view, ImageView imageView) {
        boolean existeFavoritoIntervalo = pontoControle.isLinhaFavorito(informacaoLinha.getLinha());
        imageView.setImageResource(existeFavoritoIntervalo ? R.drawable.ic_estrela_cor : R.drawable.ic_estrela_out);
        view.setTag(existeFavoritoIntervalo ? "favorito_ativado" : "favorito_desativado");
    }

    private void verificaFavorito(LinearLayout view, ImageView imageView) {
        // The tag is always one of the two strings written by ativaFavorito or
        // ativarDesativarFavorito.
        String nomeFavorito = (String) view.getTag();

        if (nomeFavorito.equals("favorito_ativado")) {
            ativarDesativarFavorito(imageView, "favorito_desativado", R.drawable.ic_estrela_out, false, view);
        } else {
            ativarDesativarFavorito(imageView, "favorito_ativado", R.drawable.ic_estrela_cor, true, view);
        }

    }

    /**
     * The tag is updated along with the icon so the next tap flips it back, and then the change is
     * saved through the controller.
     */
    private void ativarDesativarFavorito(ImageView imageView, String status, int id, boolean favoritado, LinearLayout view) {
        view.setTag(status);
        imageView.setImageResource(id);
        pontoControle.marcarLinhaFavorito(favoritado, informacaoLinha.getLinha());
    }

    /**
     * Uses no instance state, so it works on an instance from the no-argument constructor.
     */
    public View getHeader(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_list_ponto_header, null);
    }

}
