/*
 * Maps Bairro records to and from the BAIRRO table for the generic Dao base class, and supplies
 * its DDL for DataBase. Each row keeps its city both as id_cidade and as a copied cidade_nome, so
 * the city name can be read without joining CIDADE. The update time is a Calendar stored as a
 * serialized BLOB. Conversion errors are printed, and the partly built object or values are
 * returned.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.Bairro;

import java.util.Calendar;

public class BairroDao extends Dao<Bairro> {
    public static final String COLUNA_ID = "id";
    public static final String COLUNA_ID_CIDADE = "id_cidade";
    public static final String COLUNA_CIDADE_NOME = "cidade_nome";
    public static final String COLUNA_NOME_COMPLETO = "nome_completo";
    public static final String COLUNA_NOME = "nome";
    public static final String COLUNA_DATA_ATUALIZACAO = "data_atualizacao";

    public static final String NOME_TABELA = "BAIRRO";

    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS BAIRRO ( "
            + "id INTEGER PRIMARY KEY, "
            + "id_cidade INTEGER, "
            + "cidade_nome TEXT, "
            + "nome_completo TEXT, "
            + "nome TEXT, "
            + "data_atualizacao BLOB)";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS BAIRRO";

    public BairroDao(Context context) {
        super(context);
    }

    @Override
    public ContentValues entidadeParacontentValues(Bairro entidade) {
        ContentValues valores = new ContentValues();
        try {
            // As in the other DAOs, an id of 0 or less is left out so that an insert gets its
            // rowid from SQLite.
            if (entidade.getId() > 0) {
                valores.put(COLUNA_ID, entidade.getId());
            }

            valores.put(COLUNA_ID_CIDADE, entidade.getIdCidade());
            valores.put(COLUNA_CIDADE_NOME, entidade.getCidadeNome());
            valores.put(COLUNA_NOME_COMPLETO, entidade.getNomeCompleto());
            valores.put(COLUNA_NOME, entidade.getNome());
            // serialize turns the Calendar into the bytes stored in the BLOB column; if it throws,
            // the put is skipped and the values lack data_atualizacao.
            valores.put(COLUNA_DATA_ATUALIZACAO, serialize(entidade.getDataAtualizacao()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valores;
    }

    @Override
    public Bairro contentValuesParaEntidade(ContentValues valores) {
        Bairro bairro = new Bairro();
        try {
            bairro.setId(valores.getAsInteger(COLUNA_ID));
            bairro.setIdCidade(valores.getAsInteger(COLUNA_ID_CIDADE));
            bairro.setCidadeNome(valores.getAsString(COLUNA_CIDADE_NOME));
            bairro.setNomeCompleto(valores.getAsString(COLUNA_NOME_COMPLETO));
            bairro.setNome(valores.getAsString(COLUNA_NOME));
            // The cast expects deserialize to return a Calendar; any other object throws
            // ClassCastException, which the catch absorbs, leaving the date unset.
            bairro.setDataAtualizacao((Calendar)deserialize(valores.getAsByteArray(COLUNA_DATA_ATUALIZACAO)));
        } catch(Exception e){
            e.printStackTrace();
        }
        return bairro;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }
}
