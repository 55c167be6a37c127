/*
 * Maps PontoLinha links to the PONTO_LINHA table, each pairing a stop number with a line number
 * and carrying a favorite flag, keyed by the pair. marcarRemoverLinhaFavorita loads the links for
 * one stop and line, sets the flag on each and writes it back.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import br.com.qualevex.amip002.modelos.PontoLinha;

import java.util.List;

public class PontoLinhaDao extends Dao<PontoLinha> {

    public static final String NOME_TABELA = "PONTO_LINHA";
    public static final String COLUNA_NUMERO_PONTO = "numero_ponto";
    public static final String COLUNA_NUMERO_LINHA = "numero_linha";
    public static final String COLUNA_FAVORITO = "favorito";

    /**
     * The composite key allows one row per stop and line pair, so a second insert for the same
     * pair conflicts with the first.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + " ("
            + COLUNA_NUMERO_PONTO + " INTEGER, "
            + COLUNA_NUMERO_LINHA + " INTEGER, "
            + COLUNA_FAVORITO + " INTEGER, "
            + "PRIMARY KEY(" + COLUNA_NUMERO_PONTO + "," + COLUNA_NUMERO_LINHA + "))";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public PontoLinhaDao(Context context) {
        super(context);
    }

    @Override
    public String getNomeTabela() {
        return PontoLinhaDao.NOME_TABELA;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        // The key spans two columns, so no single column name is given; marcarRemoverLinhaFavorita
        // writes its own WHERE on both columns instead.
        return "";
    }

    @Override
    public ContentValues entidadeParacontentValues(PontoLinha entidade) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PontoLinhaDao.COLUNA_NUMERO_PONTO, entidade.getNumeroPonto());
        contentValues.put(PontoLinhaDao.COLUNA_NUMERO_LINHA, entidade.getNumeroLinha());
        // The boolean flag is bound as 1 or 0 in the INTEGER column.
        contentValues.put(PontoLinhaDao.COLUNA_FAVORITO, entidade.isFavorito());
        return contentValues;
    }

    @Override
    public PontoLinha contentValuesParaEntidade(ContentValues contentValues) {
        PontoLinha pontoLinha = new PontoLinha();
        pontoLinha.setNumeroPonto(contentValues.getAsInteger(PontoLinhaDao.COLUNA_NUMERO_PONTO));
        // The line number is read as text although its column is INTEGER, e.g. 101 comes back as
        // "101".
        pontoLinha.setNumeroLinha(contentValues.getAsString(PontoLinhaDao.COLUNA_NUMERO_LINHA));
        pontoLinha.setFavorito(contentValues.getAsInteger(PontoLinhaDao.COLUNA_FAVORITO));
        return pontoLinha;
    }

    public void marcarRemoverLinhaFavorita(boolean marcar, String numeroLinha, int pontoId) {
        // pontoId is an int written directly into the SQL, while the line number is escaped, e.g.
        // (3, "101") gives "WHERE (numero_ponto=3 AND numero_linha='101')". The INTEGER column
        // converts '101' for the comparison, and the composite key allows at most one match.
        List<PontoLinha> pontoLinhas = recuperarPorQuery("SELECT * FROM " + PontoLinhaDao.NOME_TABELA + " WHERE (" + COLUNA_NUMERO_PONTO + "=" + pontoId + " AND " + COLUNA_NUMERO_LINHA + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(numeroLinha)) + ")");
        for (PontoLinha pontoLinha : pontoLinhas) {
            // With no matching row the loop body never runs, so no new link is created.
            pontoLinha.setFavorito(marcar);
            salvar(pontoLinha);
            editar(pontoLinha);
        }
    }

}
