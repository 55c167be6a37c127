/*
 * Thin wrapper over SitPassDao for sale-point records: saving goes straight to the DAO, and lookup
 * is by primary key.
 */
package br.com.qualevex.amip002.sql;

import android.content.Context;

import br.com.qualevex.amip002.modelos.SitPass;
import br.com.qualevex.amip002.sql.dao.SitPassDao;
import br.com.cyderio.framework.models.GeoPosicao;

public class SitPassBancoServico {
    private SitPassDao sitPassDao;

    public SitPassBancoServico(Context contexto) {
        sitPassDao = new SitPassDao(contexto);
    }

    /**
     * Insert-or-update behaviour, if any, comes from SitPassDao.salvar; nothing here checks for an
     * existing row.
     */
    public void adicionaAtualizaSitPass(SitPass sitPass) {
        sitPassDao.salvar(sitPass);
    }

    public SitPass recuperaPorId(int idSitPass) {
        return sitPassDao.recuperarPorID(idSitPass);
    }

    public SitPass[] buscaSitPassProximos(GeoPosicao posicaoAtual, float raioEmMetros) {
        // Busca não implementada: sempre retorna null
        return null;
    }
}
