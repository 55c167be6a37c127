/*
 * Maps Cidade objects to the two-column CIDADE table (id and nome_cidade) for the generic Dao base
 * class, and holds the DDL that DataBase executes.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.Cidade;

public class CidadeDao extends Dao<Cidade> {
    public static final String COLUNA_ID = "id";
    /**
     * The constant is named COLUNA_NOME, but the stored column is nome_cidade, so queries must use
     * the constant rather than the word "nome".
     */
    public static final String COLUNA_NOME = "nome_cidade";

    public static final String NOME_TABELA = "CIDADE";

    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS CIDADE ( "
            + "id INTEGER PRIMARY KEY, "
            + "nome_cidade TEXT)";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS CIDADE";

    public CidadeDao(Context context) {
        super(context);
    }

    @Override
    public ContentValues entidadeParacontentValues(Cidade entidade) {
        ContentValues valores = new ContentValues();
        try {
            // An id of 0 or less is omitted, so inserting a new Cidade lets SQLite assign the key.
            if (entidade.getId() > 0) {
                valores.put(COLUNA_ID, entidade.getId());
            }

            valores.put(COLUNA_NOME, entidade.getNome());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valores;
    }

    @Override
    public Cidade contentValuesParaEntidade(ContentValues valores) {
        Cidade cidade = new Cidade();
        try {
            // Any exception in these reads is printed, and the Cidade is returned with whatever
            // fields were set before it.
            cidade.setId(valores.getAsInteger(COLUNA_ID));
            cidade.setNome(valores.getAsString(COLUNA_NOME));
        } catch(Exception e){
            e.printStackTrace();
        }
        return cidade;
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
