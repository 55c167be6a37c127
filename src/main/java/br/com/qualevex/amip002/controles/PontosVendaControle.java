package br.com.qualevex.amip002.controles;

import android.content.Context;
import android.os.Handler;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.servicos.rmtc.SitPassRequisicaoServico;
import br.com.qualevex.amip002.sql.dao.SitPassDao;
import br.com.cyderio.framework.models.GeoPosicao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Classe que salva o retorno do servidor no banco de dados
 */
public class PontosVendaControle
{
    private Context context;
    private Handler mainHandler;
    private ConfiguracoesControler configuracoesControler;
    private int auxInicial = 0;
    private int auxFinal = 0;
    private int totalPontos = 0;
    private SitPassRequisicaoServico.RespostaServidor respostaServidor;

    public PontosVendaControle(Context context, Handler mainHandlerLocal)
    {
        this.mainHandler = mainHandlerLocal;
        this.context = context;
    }

    /**
     * Recebe o retorno do servidor e atualiza a o banco de dados de acordo
     *
     * @param respostaServidor       objeto contendo a resposta do servidor
     * @param configuracoesControler configuracoes renderizadas na tela
     */
    public void consumePontosDeVendas(SitPassRequisicaoServico.RespostaServidor respostaServidor, ConfiguracoesControler configuracoesControler, boolean baixarTodos)
    {
        this.configuracoesControler = configuracoesControler;
        // The loading dialog, the SitPass flag and the notification are set up on the main thread
        // before the first batch is saved.
        if (configuracoesControler != null)
        {
            mainHandler.post(() ->
            {
                configuracoesControler.setDialogCarregando(true);
                configuracoesControler.setCarregandoSitPass(true);
                configuracoesControler.criaNotificacao();
            });
        }
        this.respostaServidor = respostaServidor;
        totalPontos = this.respostaServidor.getData().size();
        auxInicial = 0;
        // The first batch is the whole list (baixarTodos) or the first 10 entries, fewer when the
        // list is shorter. Later batches of 10 are chained from loopPontos.
        auxFinal = baixarTodos ? totalPontos : Math.min(10, totalPontos);
        loopPontos();
        if (auxFinal == totalPontos && configuracoesControler != null)
        {
            mainHandler.post(() ->
            {
                completaCarregamento(configuracoesControler);
            });
        }
    }

    /**
     * Avisa os controladores que o carregamento de pontos de vendas foi finalizado
     *
     * @param controler Instancia de ConfiguracoesControler para utilizacao de funcoes que atualizam a interface. Eh possivel passar os methodos para
     *                  a MainActivity
     */
    private void completaCarregamento(ConfiguracoesControler controler)
    {
        controler.completaNotificacao();
        controler.setDialogCarregando(false);
        controler.setCarregandoSitPass(false);
        ((MainActivity) context).user.setCarregouTodosVendaSitPass(true);
        ((MainActivity) context).salvaStatusUsuarioAtual();
    }

    /**
     * Loop que vai carregando de 10 em 10 pontos para nao estourar a memoria do android
     */
    private void loopPontos()
    {
        List<SitPass> listaModelos = new ArrayList<>();
        // There is no per-entry guard here, so an exception in any entry stops the batch before
        // anything is saved.
        for (int i = auxInicial; i < auxFinal; i++)
        {
            // The sale point id becomes the record id. Coordinates from GeoReferencia are copied
            // into GeoPosicao and also into the separate lat/lon fields.
            int numerPonto = (respostaServidor.getData().get(i)).getIdPontoVenda();

            SitPass sitPass = respostaServidor.getData().get(i);
            // The update time is truncated to the minute.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            sitPass.setId(numerPonto);
            sitPass.setGeoPosicao(new GeoPosicao(sitPass.GeoReferencia.Latitude, sitPass.GeoReferencia.Longitude));
            sitPass.setLat(sitPass.getGeoPosicao().getLatitude());
            sitPass.setLon(sitPass.getGeoPosicao().getLongitude());
            sitPass.setDateAtualizacao(cal);
            listaModelos.add(sitPass);
        }
        SitPassDao sitPassDao = new SitPassDao(context);
        sitPassDao.salvar(listaModelos);
        mainHandler.post(() ->
        {
            // Runs on the main thread after the batch is saved. The percentage uses the new
            // auxInicial and is computed before clamping; e.g. 20 of 25 gives "80.00".
            if (auxFinal < totalPontos)
            {
                auxInicial = auxFinal;
                auxFinal += 10;

                DecimalFormat myFormatter = new DecimalFormat("0.00");
                String percentual = myFormatter.format((Float.parseFloat(auxInicial + "") * 100) / Float.parseFloat(totalPontos + ""));
                if (configuracoesControler != null)
                {
                    configuracoesControler.getCarregandoDialog().setMessage(context.getString(R.string.salvando, percentual) + "%");
                    configuracoesControler.setCarregandoSitPass(true);
                    configuracoesControler.atualizaNotificacao(percentual);
                }
                // Clamp the last batch: 25 entries give 0–10, 10–20 and 20–25.
                if (auxFinal > totalPontos)
                {
                    auxFinal = totalPontos;
                }
                new Thread(() ->
                {
                    loopPontos();
                }).start();
            }
            else if (configuracoesControler != null)
            {
                completaCarregamento(configuracoesControler);
            }
        });
    }
}
