package br.com.qualevex.amip002.controles;

import android.content.Context;
import android.os.Handler;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.modelos.Linha;
import br.com.qualevex.amip002.modelos.PontoLinha;
import br.com.qualevex.amip002.modelos.PontoOnibus;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.LinhaDao;
import br.com.qualevex.amip002.sql.dao.PontoDao;
import br.com.qualevex.amip002.sql.dao.PontoLinhaDao;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.cyderio.framework.models.GeoPosicao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Classe utilizada controlar a ponto linha
 */
public class PontoLinhaControle
{
    /**
     * Batch state shared by the chained workers: each batch covers data indices from auxInicial
     * inclusive to auxFinal exclusive, out of totalPontos entries.
     */
    private Context context;
    private Handler mainHandler;
    private ConfiguracoesControler configuracoesControler;
    private PontoRequisicaoServico.RespostaPontoProximo respostaPontoProximo;
    private int auxInicial = 0;
    private int auxFinal = 0;
    private int totalPontos = 0;
    private MapaControle mapaControler;

    /**
     * mainHandlerLocal is expected to post to the UI thread. Progress, dialogs and completion go
     * through it, while database writes run on the calling thread and on the worker threads
     * started for each batch.
     */
    public PontoLinhaControle(Context context, Handler mainHandlerLocal)
    {
        this.mainHandler = mainHandlerLocal;
        this.context = context;
    }

    /**
     * Recebe o retorno do servidor e atualiza a o banco de dados de acordo
     *
     * @param respostaPontoProximo objeto contendo a resposta do servidor
     * @param configuracoesControler configuracoes renderizadas na tela
     */
    public void consumePontosLinhas(PontoRequisicaoServico.RespostaPontoProximo respostaPontoProximo, ConfiguracoesControler configuracoesControler, boolean baixarTodos)
    {
        this.configuracoesControler = configuracoesControler;
        this.respostaPontoProximo = respostaPontoProximo;
        // The first batch is either the whole list (baixarTodos) or the first 100 entries. Later
        // batches are chained from loopPontos.
        totalPontos = this.respostaPontoProximo.getData().size();
        auxInicial = 0;
        auxFinal = baixarTodos ? totalPontos : 100;
        loopPontos();
        if (auxFinal == totalPontos && configuracoesControler != null)
        {
            // Completion updates the dialog and notification, so it is posted to the main thread.
            Runnable finalizaCarregamento = () -> completaCarregamento(configuracoesControler);
            mainHandler.post(finalizaCarregamento);
        }
    }

    /**
     * Recebe o retorno do servidor e atualiza a o banco de dados de acordo
     *
     * @param respostaPontoProximo objeto contendo a resposta do servidor
     * @param mapaControler configuracoes renderizadas na tela
     */
    public void updatePontosLinhas(PontoRequisicaoServico.RespostaPontoProximo respostaPontoProximo, MapaControle mapaControler, boolean baixarTodos)
    {
        this.mapaControler = mapaControler;
        this.respostaPontoProximo = respostaPontoProximo;
        totalPontos = this.respostaPontoProximo.getData().size();
        auxInicial = 0;
        auxFinal = baixarTodos ? totalPontos : 100;
        // Same batching as consumePontosLinhas, but with no progress reporting.
        loopPontosDown();
        if (auxFinal == totalPontos && this.mapaControler != null)
        {
            Runnable finalizaCarregamento = () -> completaCarregamentoDown(this.mapaControler);
            mainHandler.post(finalizaCarregamento);
        }
    }

    /**
     * Avisa os controladores que o carregamento de pontos e linhas foi finalizado
     *
     * @param controler Instancia de ConfiguracoesControler para utilizacao de funcoes que atualizam a interface. Eh possivel passar os methodos para
     *                  a MainActivity
     */
    private void completaCarregamento(ConfiguracoesControler controler)
    {
        // Closes the progress UI, then marks the user as fully loaded. The context must be a
        // MainActivity; any other Context fails with ClassCastException here.
        controler.completaNotificacao();
        controler.setDialogCarregando(false);
        controler.setCarregandoPontos(false);
        ((MainActivity) context).user.setCarregouTodosPontoLinhas(true);
        ((MainActivity) context).salvaStatusUsuarioAtual();
        // Stores the base update date and clears the pending-update flag, so the next update check
        // counts from this load; the download date keeps the map from downloading it all again.
        StaticsUtils.atualizaDataBasePontosAtualizacao(context);
        StaticsUtils.atualizaDataDownload(context);
        StaticsUtils.setPossuiAtualizacaoPontos(false, context);
    }

    /**
     * Download counterpart of completaCarregamento. It also requires a MainActivity context and
     * records the same base update date and download date.
     */
    private void completaCarregamentoDown(MapaControle controler)
    {
        ((MainActivity) context).user.setCarregouTodosPontoLinhas(true);
        ((MainActivity) context).salvaStatusUsuarioAtual();
        StaticsUtils.atualizaDataBasePontosAtualizacao(context);
        StaticsUtils.atualizaDataDownload(context);
        StaticsUtils.setPossuiAtualizacaoPontos(false, context);
    }

    /**
     * Loop que vai carregando de 100 em 100 pontos para nao estourar a memoria do android
     */
    private void loopPontos()
    {
        List<PontoOnibus> listaPontoOnibus = new ArrayList<>();
        HashMap<String, Linha> linhas = new HashMap<>();
        List<PontoLinha> listaPontoLinhas = new ArrayList<>();

        // An entry that fails to convert is recorded in Crashlytics and left out; the rest of the
        // batch is still saved. A first batch of 100 stops at the end of a shorter list.
        for (int i = auxInicial; i < Math.min(auxFinal, totalPontos); i++)
        {
            try
            {
                listaPontoOnibus.add(getPontoOnibus(respostaPontoProximo.getData().get(i), linhas, listaPontoLinhas));
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        //Salva Linha
        new LinhaDao(context).salvarHastString(linhas);
        // Lines, stop-line links and stops of this batch are written before the next batch is
        // scheduled, so only one batch is held in memory at a time.
        new PontoLinhaDao(context).salvar(listaPontoLinhas);
        new PontoDao(context).salvar(listaPontoOnibus);

        Runnable finalizaCarregamento = () ->
        {
            // Runs on the main thread after this batch is saved. The indices are advanced here,
            // before the next thread starts, so the new worker reads the updated range.
            if (auxFinal < totalPontos)
            {
                auxInicial = auxFinal;
                auxFinal += 100;
                // Clamp the last batch: with 250 entries the batches are 0–100, 100–200 and
                // 200–250.
                if (auxFinal > totalPontos)
                {
                    auxFinal = totalPontos;
                }
                DecimalFormat myFormatter = new DecimalFormat("0.00");
                // Percentage of entries already saved, e.g. 200 of 850 gives "23.53". The decimal
                // separator follows the default locale.
                String percentual = myFormatter.format((Float.parseFloat(auxInicial + "") * 100) / Float.parseFloat(totalPontos + ""));
                if (configuracoesControler != null)
                {
                    configuracoesControler.setCarregandoPontos(true);
                    configuracoesControler.getCarregandoDialog().setMessage(context.getString(R.string.salvando, percentual) + "%");
                    configuracoesControler.atualizaNotificacao(percentual);
                }
                // Each batch runs on a new thread, which keeps database work off the main thread.
                new Thread(this::loopPontos).start();
            }
            else if (configuracoesControler != null)
            {
                completaCarregamento(configuracoesControler);
            }
        };
        mainHandler.post(finalizaCarregamento);

        listaPontoOnibus.clear();
        linhas.clear();
        listaPontoLinhas.clear();
    }

    private void loopPontosDown()
    {
        List<PontoOnibus> listaPontoOnibus = new ArrayList<>();
        HashMap<String, Linha> linhas = new HashMap<>();
        List<PontoLinha> listaPontoLinhas = new ArrayList<>();

        for (int i = auxInicial; i < Math.min(auxFinal, totalPontos); i++)
        {
            try
            {
                listaPontoOnibus.add(getPontoOnibus(respostaPontoProximo.getData().get(i), linhas, listaPontoLinhas));
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        //Salva Linha
        new LinhaDao(context).salvarHastString(linhas);
        new PontoLinhaDao(context).salvar(listaPontoLinhas);
        new PontoDao(context).salvar(listaPontoOnibus);

        Runnable finalizaCarregamento = () ->
        {
            if (auxFinal < totalPontos)
            {
                auxInicial = auxFinal;
                auxFinal += 100;
                if (auxFinal > totalPontos)
                {
                    auxFinal = totalPontos;
                }
                new Thread(this::loopPontosDown).start();
            }
            else if (mapaControler != null)
            {
                completaCarregamentoDown(mapaControler);
            }
        };
        mainHandler.post(finalizaCarregamento);

        listaPontoOnibus.clear();
        linhas.clear();
        listaPontoLinhas.clear();
    }

    /**
     * Utilizado para montar o ponto de onibus do exportador, preenchendo as linhas e as ligacoes ponto-linha ainda inexistentes no banco
     *
     * @param exportador Objeto com os dados que estao sendo tratados
     * @return PontoOnibus
     */
    private PontoOnibus getPontoOnibus(PontoRequisicaoServico.RespostaPontoLinhas exportador, HashMap<String, Linha> linhas, List<PontoLinha> listaPontoLinhas)
    {
        // Seta dataAtualizacao
        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds are zeroed, so every record built from this entry shares an
        // update time truncated to the minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Settado o ponto onibus
        PontoOnibus pontoOnibus = new PontoOnibus();
        pontoOnibus.setGeoPosicao(new GeoPosicao(exportador.getLatitude(), exportador.getLongitude()));
        // A non-numeric stop id throws here, and the calling loop skips this entry.
        pontoOnibus.setId(Integer.parseInt(exportador.getIdPontoParada()));
        pontoOnibus.setStrEndereco(exportador.getEndereco());

        PontoLinhaDao pontoLinhaDao = new PontoLinhaDao(context);

        for (Linha linha : exportador.getLinhas())
        {
            linha.setDateAtualizacao(cal);
            // Keyed by line number, so a line served by several stops in one batch is saved once,
            // with the last version seen.
            linhas.put(linha.getNumero(), getLinhas(cal, linha));
            // Escapa aspas simples do numero da linha para uso no literal SQL
            String numeroLinha = String.valueOf(linha.getNumero()).replace("'", "''");
            String sql = "SELECT * FROM PONTO_LINHA WHERE (numero_ponto=" + pontoOnibus.getId() + " AND numero_linha='" + numeroLinha + "')";
            // Only links not already in PONTO_LINHA are queued for saving; existing ones are left
            // as they are.
            PontoLinha pontoLinha = pontoLinhaDao.recuperarPorQueryUnico(sql);
            if (pontoLinha == null)
            {
                PontoLinha pontoLinhaAdd = new PontoLinha();
                pontoLinhaAdd.setId(1);
                pontoLinhaAdd.setNumeroPonto(pontoOnibus.getId());
                pontoLinhaAdd.setNumeroLinha(linha.getNumero());
                listaPontoLinhas.add(pontoLinhaAdd);
            }
        }
        pontoOnibus.setDateAtualizacao(cal);
        return pontoOnibus;
    }

    /**
     * Preenche a data de atualizacao e o nome da linha a partir do itinerario
     *
     * @param cal     Data de atualizacao
     * @param exLinha linha para ser tratada
     * @return Linha
     */
    private Linha getLinhas(Calendar cal, Linha exLinha)
    {
        exLinha.setDateAtualizacao(cal);
        // Stored under its number, as PontoRequisicaoServico does, so each load replaces the row.
        exLinha.setId(exLinha.getNumero());
        // With no itinerary the name is left as received. Otherwise the name is the text before
        // the first "/", e.g. "Centro/Terminal" gives "Centro".
        if (exLinha.getItinerario() != null)
        {
            if (exLinha.getItinerario().contains("/"))
            {
                exLinha.setStrNomeDaLinha(exLinha.getItinerario().split("/")[0]);
            }
            else
            {
                exLinha.setStrNomeDaLinha(exLinha.getItinerario());
            }
        }
        return exLinha;
    }
}
