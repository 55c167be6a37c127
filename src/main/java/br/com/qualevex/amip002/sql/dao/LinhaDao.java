/*
 * Stores Linha objects in the LINHA table through DaoString. The String id is written to an
 * INTEGER primary key, and the update time is kept as a Java-serialized Calendar blob. Both
 * conversions catch every exception, log it and return whatever they filled in before the failure.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.Linha;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class LinhaDao extends DaoString<Linha> {

    public static final String COLUNA_ID = "id";
    private static final String NOME_TABELA = "LINHA";
    public static final String COLUNA_NOME_LINHA = "nome_linha";
    public static final String COLUNA_ITINERARIO = "itinerario";
    private static final String COLUNA_DATE_ATUALIZACAO = "date_atualizacao";

    /**
     * Because id is an INTEGER PRIMARY KEY, a String id must hold an integer such as "42"; other
     * text makes the insert fail, and salvar only logs that failure.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS " + NOME_TABELA
            + " ( " + COLUNA_ID + " INTEGER PRIMARY KEY, "
            + COLUNA_NOME_LINHA + " TEXT, "
            + COLUNA_ITINERARIO + " TEXT, "
            + COLUNA_DATE_ATUALIZACAO + " BLOB)";
    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public LinhaDao(Context context) {
        super(context);
    }

    @Override
    public String getNomeTabela() {
        return LinhaDao.NOME_TABELA;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return LinhaDao.COLUNA_ID;
    }

    @Override
    public ContentValues entidadeParacontentValues(Linha entidade) {
        ContentValues contentValues = new ContentValues();
        try {
            // A null or empty id is left out so SQLite picks a new key.
            if (entidade.getId() != null && !entidade.getId().isEmpty()) {
                contentValues.put(LinhaDao.COLUNA_ID, entidade.getId());
            }
            contentValues.put(LinhaDao.COLUNA_NOME_LINHA, entidade.getStrNomeDaLinha());
            contentValues.put(LinhaDao.COLUNA_ITINERARIO, entidade.getItinerario());

            // If serialization throws, the date column is missing from the returned values.
            byte[] dateAtualizacao = serialize(entidade.getDateAtualizacao());
            contentValues.put(COLUNA_DATE_ATUALIZACAO, dateAtualizacao);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return contentValues;
    }

    @Override
    public Linha contentValuesParaEntidade(ContentValues contentValues) {
        Linha linha = new Linha();
        try {
            // The key comes back as text, e.g. 42 is read as "42".
            linha.setId(contentValues.getAsString(LinhaDao.COLUNA_ID));
            linha.setStrNomeDaLinha(contentValues.getAsString(LinhaDao.COLUNA_NOME_LINHA));
            linha.setItinerario(contentValues.getAsString(LinhaDao.COLUNA_ITINERARIO));

            // A null blob makes deserialize throw. The exception is logged, and the Linha keeps
            // its id, name and itinerary but gets no date.
            Calendar dateAtualizacao = (Calendar) deserialize(contentValues.getAsByteArray(COLUNA_DATE_ATUALIZACAO));
            linha.setDateAtualizacao(dateAtualizacao);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return linha;
    }

}
