/*
 * Maps DiaSorteio records to the DIAS_SORTEIO table and back, giving the table name, the key
 * column, the create and drop scripts and the two ContentValues conversions it overrides from Dao.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.DiaSorteio;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DiasSorteioDao extends Dao<DiaSorteio> {

    public static final String NOME_TABELA = "DIAS_SORTEIO";
    public static final String COLUNA_ID = "id";
    public static final String COLUNA_DATA = "data";
    public static final String COLUNA_NUMERO_EXTRACAO_FEDERAL = "numero_extracao_federal";
    public static final String COLUNA_NUMERO_SORTEADO = "numero_sorteado";
    public static final String COLUNA_PREMIADO = "premiado";

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite assigns a new id when an insert leaves it out.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS " + NOME_TABELA
            + " ( " +  COLUNA_ID + " INTEGER PRIMARY KEY, "
            + COLUNA_DATA + " TEXT , "
            + COLUNA_NUMERO_EXTRACAO_FEDERAL + " TEXT, "
            + COLUNA_NUMERO_SORTEADO + " TEXT , "
            + COLUNA_PREMIADO + " INTEGER  )";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public DiasSorteioDao(Context context) {
        super(context);
    }

    @Override
    public String getNomeTabela() {
        return DiasSorteioDao.NOME_TABELA;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }

    @Override
    public ContentValues entidadeParacontentValues(DiaSorteio entidade) {
        ContentValues contentValues = new ContentValues();
        try {
            // An id of 0 or less is left out so the row gets a fresh id instead of a stored zero
            // or negative key.
            if (entidade.getId() > 0) {
                contentValues.put(COLUNA_ID, entidade.getId());
            }
            contentValues.put(COLUNA_DATA, entidade.getData());
            contentValues.put(COLUNA_NUMERO_EXTRACAO_FEDERAL, entidade.getNumeroExtracaoFederal());
            contentValues.put(COLUNA_NUMERO_SORTEADO, entidade.getNumeroSorteado());
            contentValues.put(COLUNA_PREMIADO, entidade.getPremiado());
        } catch (Exception e) {
            // On failure the values put so far are returned, so the row may carry only some of the
            // columns.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return contentValues;
    }

    @Override
    public DiaSorteio contentValuesParaEntidade(ContentValues contentValues) {
        DiaSorteio diaSorteio = new DiaSorteio();
        // getAsInteger accepts a stored number or numeric text, e.g. "12" gives 12, and returns
        // null for a NULL column or for text that does not parse.
        diaSorteio.setId(contentValues.getAsInteger(COLUNA_ID));
        diaSorteio.setData(contentValues.getAsString(COLUNA_DATA));
        diaSorteio.setNumeroExtracaoFederal(contentValues.getAsString(COLUNA_NUMERO_EXTRACAO_FEDERAL));
        diaSorteio.setNumeroSorteado(contentValues.getAsString(COLUNA_NUMERO_SORTEADO));
        diaSorteio.setPremiado(contentValues.getAsInteger(COLUNA_PREMIADO));
        return diaSorteio;
    }
}
