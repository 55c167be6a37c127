/*
 * Fills the favourites screen with two swipeable lists: stop-and-line pairs flagged as favourite,
 * and saved trips of type "a". startControler must run first, with a MainActivity context. It
 * finds the views, attaches tap handlers and loads both lists. Each load also sets the
 * swipe-delete and long-press handlers for its list. Removing a row, by swipe or by a confirmed
 * long press, writes the change to the database and reloads that list. Row positions index
 * directly into listPontoLinha and listaFavoritoTrajetos, so those lists must stay in the same
 * order as the adapter rows.
 */
package br.com.qualevex.amip002.controles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.activities.fragment_activity.FavoritoFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.activities.fragment_activity.PontosFragment;
import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.HistoricoAdapter;
import br.com.qualevex.amip002.adapter.LinhaFavoritoAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.PlanejarViagem;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.PlanejarViagemDao;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.qualevex.amip002.util.swipeitem.SwipeMenuCreator;
import br.com.qualevex.amip002.util.swipeitem.SwipeMenuItem;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stays inert until startControler receives a MainActivity context; before that, context, DAOs and
 * the fragment are null.
 */
public class FavoritoControle {

    private Context context;
    private FavoritoFragment favoritoFragment;
    private PontoLinhaDao pontoLinhaDao;
    private PontoDao pontoDao;
    /**
     * Must hold exactly the pairs shown, in row order, since every listener reads it by row
     * position.
     */
    private List<PontoLinha> listPontoLinha = new ArrayList<>();
    private LinhaDao linhaDao;
    private List<PlanejarViagem> listaFavoritoTrajetos;

    /**
     * Lines load before trips; an exception while loading lines also skips the trip load.
     */
    private void carregarDados() {
        try {
            carregaLinhasFavoritas();
            carregaTrajetosFavoritos();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void carregaLinhasFavoritas() {

        listPontoLinha.clear();
        List<Item> adapter = new ArrayList<>();
        // Replaces the list with the rows whose "favorito" column is "1".
        listPontoLinha = pontoLinhaDao.recuperaPorParametro("favorito", "1");

        // Iterates over a copy so removing missing pairs from listPontoLinha does not break the
        // loop.
        for (PontoLinha pontoLinha : new ArrayList<>(listPontoLinha)) {
            PontoOnibus ponto = pontoDao.recuperarPorID(pontoLinha.getNumeroPonto());
            Linha linha = linhaDao.recuperarPorID(pontoLinha.getNumeroLinha());
            // Pairs whose stop or line is no longer found are left out of the adapter and of the
            // list, so the row positions keep matching the list.
            if (ponto != null && linha != null)
                adapter.add(new LinhaFavoritoAdapter(context, String.valueOf(ponto.getId()), ponto.getStrEndereco(), String.valueOf(linha.getId()), linha.getStrNomeDaLinha()));
            else
                listPontoLinha.remove(pontoLinha);
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(context, adapter);
        favoritoFragment.listaLinhasFavoritas.setAdapter(arrayAdapter);
        // The swipe and long-press handlers are set again on every reload.
        adicionaOpcoesListaLinhasFavoritos();
    }

    private void carregaTrajetosFavoritos() {
        List<Item> adapter = new ArrayList<>();
        // No rows are filtered here, so adapter positions match listaFavoritoTrajetos one to one.
        listaFavoritoTrajetos = buscarTrajetosFavoritos(context);


        for (PlanejarViagem trajeto : listaFavoritoTrajetos) {


            adapter.add(new HistoricoAdapter(trajeto, null));
        }

        // Uses the fragment's activity as context, while the lines list uses the stored context.
        ArrayAdapter arrayAdapter = new ArrayAdapter(favoritoFragment.getActivity(), adapter);
        favoritoFragment.listaTrajetosFavoritos.setAdapter(arrayAdapter);
        adicionaOpcoesListaTrajetosFavoritos();
    }

    private SwipeMenuCreator getCreator() {
        // Both lists share this creator: one delete item, red-orange, 100dp wide, with a white
        // title; the click handlers ignore the item index.
        return menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    context.getApplicationContext());

            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(StaticsUtils.convertDpToPixels(100, context));

            deleteItem.setTitle(context.getResources().getText(R.string.excluir).toString());
            deleteItem.setTitleSize(17);
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        };
    }

    private void adicionaOpcoesListaLinhasFavoritos() {

        favoritoFragment.listaLinhasFavoritas.setMenuCreator(getCreator());
        // A swipe delete takes effect at once, without the confirmation dialog that a long press
        // shows.
        favoritoFragment.listaLinhasFavoritas.setOnMenuItemClickListener((position, menu, index) -> {

            PontoLinha linha = listPontoLinha.get(position);
            linha.setFavorito(false);
            pontoLinhaDao.salvar(linha);
            carregaLinhasFavoritas();

            return false;
        });

        favoritoFragment.listaLinhasFavoritas.setOnItemLongClickListener((adapterView, view, position, id) -> {

            // Returning true consumes the long press, so the item click that opens the stop screen
            // does not also run.
            dialogRemoverFavorito(position, FAVORITOS_ENUM.PONTO_LINHA);

            return true;
        });
    }

    private void adicionaOpcoesListaTrajetosFavoritos() {

        favoritoFragment.listaTrajetosFavoritos.setMenuCreator(getCreator());
        favoritoFragment.listaTrajetosFavoritos.setOnMenuItemClickListener((position, menu, index) -> {
            PlanejarViagem trajeto = listaFavoritoTrajetos.get(position);
            // Setting the type to "b" drops the trip from the favourites query, which reads only
            // type "a"; the trip row stays in the table.
            trajeto.setTipo("b");
            PlanejarViagemDao planejarViagemDao = new PlanejarViagemDao(context);
            planejarViagemDao.salvar(trajeto);
            carregaTrajetosFavoritos();
            return false;
        });


        favoritoFragment.listaTrajetosFavoritos.setOnItemLongClickListener((adapterView, view, position, id) -> {

            dialogRemoverFavorito(position, FAVORITOS_ENUM.TRAJETOS);
            return true;
        });
    }

    /**
     * The position is taken when the dialog opens. "Yes" applies the same change as the swipe
     * delete; the neutral "no" button only closes the dialog.
     */
    private void dialogRemoverFavorito(int position, FAVORITOS_ENUM favoritoEnum) {

        final AlertDialog dialogg = new AlertDialog.Builder(context).create();
        dialogg.setMessage(context.getResources().getString(R.string.remover_favoritos));
        dialogg.setCancelable(false);
        dialogg.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.sim), (dialog, which) -> {

            switch (favoritoEnum) {

                case PONTO_LINHA: {
                    PontoLinha linha = listPontoLinha.get(position);
                    linha.setFavorito(false);
                    pontoLinhaDao.salvar(linha);
                    carregaLinhasFavoritas();
                    break;
                }
                case TRAJETOS: {
                    PlanejarViagem trajeto = listaFavoritoTrajetos.get(position);
                    trajeto.setTipo("b");
                    PlanejarViagemDao planejarViagemDao = new PlanejarViagemDao(context);
                    planejarViagemDao.salvar(trajeto);
                    carregaTrajetosFavoritos();
                    break;
                }
            }


        });
        dialogg.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(android.R.string.no), (dialog, which) -> {

        });

        dialogg.show();
    }

    /**
     * Sets up the DAOs before carregarDados reads them, and finds the views before listeners are
     * attached.
     */
    public void startControler(Context context, FavoritoFragment favoritoFragment) {
        if (!(context instanceof MainActivity)) {
            return;
        }
        this.context = context;
        this.favoritoFragment = favoritoFragment;
        this.pontoLinhaDao = new PontoLinhaDao(context);
        this.linhaDao = new LinhaDao(context);
        this.pontoDao = new PontoDao(context);

        setaElementosTela();
        onClickListeners();
        carregarDados();
        // Set after the listener is attached, so a state change here runs it: the same page value
        // is written back and the user status is saved.
        favoritoFragment.checkBoxPaginaInicial.setChecked(((MainActivity) context).user.getPaginaFavorita() == MenuEnum.FAVORITO.getOpcao());
    }

    private void setaElementosTela() {

        favoritoFragment.listaLinhasFavoritas = favoritoFragment.viewFavoritos.findViewById(R.id.lista_linhas_favoritas);
        favoritoFragment.listaTrajetosFavoritos = favoritoFragment.viewFavoritos.findViewById(R.id.lista_trajetos_favoritos);
        favoritoFragment.checkBoxPaginaInicial = favoritoFragment.viewFavoritos.findViewById(R.id.checkbox_pagina_inicial);
        favoritoFragment.btnMapa = favoritoFragment.viewFavoritos.findViewById(R.id.btn_mapa);
        favoritoFragment.imageSeta = favoritoFragment.viewFavoritos.findViewById(R.id.icone_seta_favoritos);

        // Turns the arrow 90 degrees at once, with no duration, and fill-after keeps it there.
        rotateSeta(90, false);
    }

    /**
     * Rotates from 0 to the given angle about the view's centre; only efeito gives it a 300 ms
     * duration.
     */
    private void rotateSeta(float grau, boolean efeito) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, grau, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (efeito) {
            rotateAnimation.setDuration(300);
        }
        rotateAnimation.setFillAfter(true);
        favoritoFragment.imageSeta.startAnimation(rotateAnimation);
    }

    private void onClickListeners() {


        // Opens the stop screen for the tapped pair: the stop number as an int, the line as a
        // string, and the "mapa_favorio" flag.
        favoritoFragment.listaLinhasFavoritas.setOnItemClickListener((adapterView, view, position, id) -> {


            PontoLinha linha = listPontoLinha.get(position);
            Fragment fragment = new PontosFragment();
            Bundle args = new Bundle();
            args.putInt("Ponto", linha.getNumeroPonto());
            args.putString("Linha", linha.getNumeroLinha());
            args.putBoolean("mapa_favorio", true);
            fragment.setArguments(args);
            ((MainActivity) context).openFragment(fragment);


        });

        // Checked makes favourites the start page, unchecked returns it to INICIO; either way it
        // is saved right away.
        favoritoFragment.checkBoxPaginaInicial.setOnCheckedChangeListener((button, isChecked) -> {

            if (context instanceof MainActivity) {
                ((MainActivity) context).user.setPaginaFavorita(isChecked ? MenuEnum.FAVORITO.getOpcao() : MenuEnum.INICIO.getOpcao());
                ((MainActivity) context).salvaStatusUsuarioAtual();
            }
        });

        favoritoFragment.btnMapa.setOnClickListener(view -> {
            if (context instanceof MainActivity) {
                ((MainActivity) context).updateFragment(MenuEnum.INICIO);
            }
        });

        favoritoFragment.listaTrajetosFavoritos.setOnItemClickListener((adapterView, view, position, id) -> {

            // Rebuilds origin and destination addresses from the saved trip's coordinates and
            // texts, then passes them both to MainActivity and, as address texts, in the planner's
            // arguments.
            PlanejarViagem localSalvo = listaFavoritoTrajetos.get(position);
            PlanejeSuaViagemFragment planejeSuaViagemFragment = new PlanejeSuaViagemFragment();
            Endereco origem = new Endereco();
            Endereco destino = new Endereco();
            origem.setGeoPosicao(new GeoPosicao(localSalvo.getLatitudeOrigem(), localSalvo.getLongitudeOrigem()));
            origem.setEnderecoCompleto(localSalvo.getEnderecoOrigem());
            destino.setGeoPosicao(new GeoPosicao(localSalvo.getLatitudeDestino(), localSalvo.getLongitudeDestino()));
            destino.setEnderecoCompleto(localSalvo.getEnderecoDestino());


            // A trip from "my location" keeps no origin address, so the planner starts from the
            // current position.
            ((MainActivity) context).setEnderecoOrigem(StringsUtils.isNullOrEmpty(localSalvo.getEnderecoOrigem()) ? null : origem);
            ((MainActivity) context).setEnderecoDestino(destino);
            Bundle args = new Bundle();
            args.putString(Constantes.ORIGEM, localSalvo.getEnderecoOrigem());
            args.putString("Destino", localSalvo.getEnderecoDestino());
            planejeSuaViagemFragment.setArguments(args);

            ((MainActivity) context).openFragment(planejeSuaViagemFragment);
        });
    }

    /**
     * Tells dialogRemoverFavorito which list and which position list it should act on.
     */
    public enum FAVORITOS_ENUM {PONTO_LINHA, TRAJETOS}

    /**
     * Opens its own DAO with the given context and returns the trips whose "tipo_favorito" is "a".
     */
    public List<PlanejarViagem> buscarTrajetosFavoritos(Context context) {

        return new PlanejarViagemDao(context).recuperaPorParametro("tipo_favorito", "a");
    }
}
