/*
 * Builds detail rows for stop results: each row shows the address, the lines that serve the stop
 * and the stop id, with buttons that hand work to the map controller. The schedule and stop-id
 * buttons both open the schedule screen for the parsed stop id, while the map button shows just
 * that one stop on the map. Row widgets are looked up once and cached in a holder kept in the
 * view's tag, and formatarLinha turns the line list into the subtitle text.
 */
package br.com.qualevex.amip002.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.application.RMTC;
import br.com.qualevex.amip002.controles.MapaControle;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterEnderecoRmtcNovo extends BaseAdapter {

    private List<PontoRequisicaoServico.RespostaPontoLinhas> lista;
    private LayoutInflater inflater;
    private MapaControle mapaControle;
    private PontoRequisicaoServico pontoRequisicaoServico;
    private Context context;

    public ListAdapterEnderecoRmtcNovo(List<PontoRequisicaoServico.RespostaPontoLinhas> lista, MapaControle mapaControle, Context context) {
        this.lista = lista;
        this.mapaControle = mapaControle;
        this.context = context;
        pontoRequisicaoServico = new PontoRequisicaoServico(this.context);
        inflater = (LayoutInflater) RMTC.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (lista != null && lista.size() > 0) {
            return lista.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The inflater from the constructor is replaced here by one from the given context, so
            // every row inflated from now on uses that context's inflater.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_detalhe_endereco, null, true);

            viewHolder.mButtonHorario = view.findViewById(R.id.button_horarios);
            viewHolder.mButtonMapa = view.findViewById(R.id.button_mapa);
            viewHolder.mLabeltitulo = view.findViewById(R.id.label_titulo);
            viewHolder.mLabelSubtitulo = view.findViewById(R.id.label_subtitulo);
            viewHolder.mBUttonPonto = view.findViewById(R.id.button_linha);

            // The holder stored in the tag lets recycled views skip the findViewById lookups
            // below.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.mLabeltitulo.setText(lista.get(position).getEndereco());
        viewHolder.mLabelSubtitulo.setText(formatarLinha(lista.get(position).getLinhas()));
        // Listeners are set again on every bind because a recycled view still holds the ones from
        // the row it showed before. The stop id must be numeric for parseInt.
        viewHolder.mButtonHorario.setOnClickListener(v -> mapaControle.irParaTelaHorario(Integer.parseInt(lista.get(position).getIdPontoParada()), context));
        viewHolder.mButtonMapa.setOnClickListener(v -> {
            PontoRequisicaoServico.RespostaPontoLinhas ponto = lista.get(position);
            List<PontoRequisicaoServico.RespostaPontoLinhas> pontoLinhas = new ArrayList<>();
            // A one-element list is built so the map shows only the tapped stop.
            pontoLinhas.add(ponto);
            mapaControle.mostrarPontosPesquisados(context, pontoLinhas);
        });
        viewHolder.mBUttonPonto.setText(lista.get(position).getIdPontoParada());
        viewHolder.mBUttonPonto.setOnClickListener(v -> mapaControle.irParaTelaHorario(Integer.parseInt(lista.get(position).getIdPontoParada()), context));

        return view;
    }

    private class ViewHolder {
        private Button mButtonHorario;
        private TextView mLabeltitulo;
        private TextView mLabelSubtitulo;
        private Button mButtonMapa;
        private Button mBUttonPonto;
    }


    private String formatarLinha(ArrayList<Linha> listaLinha) {
        StringBuilder linha = new StringBuilder();
        linha.append("Linhas atendidas: ");
        int posicao = 0;

        for (Linha info : listaLinha) {

            String linhaNumero = String.valueOf(info.getNumero());

            switch (linhaNumero.length()) {
                case 1:
                    linhaNumero = "00" + linhaNumero;
                    break;

                case 2:
                    linhaNumero = "0" + linhaNumero;
                    break;
            }

            // The separator is left off the last entry by comparing the running count with the
            // list size.
            if (posicao == listaLinha.size() - 1) {
                linha.append(linhaNumero);
            } else {
                linha.append(linhaNumero).append(", ");
            }

            posicao++;

        }

        return linha.toString();
    }

}
