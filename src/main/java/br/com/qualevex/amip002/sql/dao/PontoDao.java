/*
 * Maps PontoOnibus stops to the PONTO table: id, an observation flag and its text, address,
 * detail, latitude, longitude and a Java-serialized Calendar for the last update. Each conversion
 * logs and swallows exceptions and returns a partly filled result. Writing the flag as a boolean
 * and reading it back as an Integer relies on the 1-or-0 storage of booleans.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.PontoOnibus;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class PontoDao extends Dao<PontoOnibus> {

    public static final String COLUNA_ID = "id";
    private static final String COLUNA_DATE_ATUALIZACAO = "date_atualizacao";
    public static final String COLUNA_TEM_OBS = "tem_obs";
    public static final String COLUNA_MEN_OBS = "men_obs";
    public static final String NOME_TABELA = "PONTO";
    public static final String COLUNA_ENDERECO = "end_ponto";
    public static final String COLUNA_DETALHE = "detalhe";
    public static final String COLUNA_LAT = "lat";
    public static final String COLUNA_LON = "lon";

    /**
     * A type name containing DOUB gets REAL affinity in SQLite, so lat and lon are stored as
     * floating-point numbers.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS " + NOME_TABELA
            + " ( " +
            COLUNA_ID + " INTEGER PRIMARY KEY, "
            + COLUNA_TEM_OBS + " INTEGER, "
            + COLUNA_MEN_OBS + " TEXT, "
            + COLUNA_ENDERECO + " TEXT, "
            + COLUNA_DETALHE + " TEXT, "
            + COLUNA_LAT + " DOUBLE PRECISION, "
            + COLUNA_LON + " DOUBLE PRECISION, "
            + COLUNA_DATE_ATUALIZACAO + " BLOB)";
    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public PontoDao(Context context) {
        super(context);
    }

    @Override
    public String getNomeTabela() {
        return PontoDao.NOME_TABELA;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return PontoDao.COLUNA_ID;
    }

    @Override
    public ContentValues entidadeParacontentValues(PontoOnibus entidade) {
        ContentValues contentValues = new ContentValues();
        try {
            // Ids of 0 or less are left out so the INTEGER PRIMARY KEY takes a new rowid.
            if(entidade.getId() >0){
                contentValues.put(PontoDao.COLUNA_ID, entidade.getId());

            }
            // A Boolean in ContentValues is bound as 1 or 0, which fits the INTEGER column.
            contentValues.put(PontoDao.COLUNA_TEM_OBS, entidade.isTemObs());
            contentValues.put(PontoDao.COLUNA_MEN_OBS, entidade.getMenObs());
            contentValues.put(PontoDao.COLUNA_DETALHE, entidade.getStrDetalhe());
            contentValues.put(PontoDao.COLUNA_ENDERECO, entidade.getStrEndereco());
            contentValues.put(PontoDao.COLUNA_LAT, entidade.getLat());
            contentValues.put(PontoDao.COLUNA_LON, entidade.getLon());

            byte[] dateAtualizacao = serialize(entidade.getDateAtualizacao());
            contentValues.put(COLUNA_DATE_ATUALIZACAO, dateAtualizacao);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return contentValues;
    }

    @Override
    public PontoOnibus contentValuesParaEntidade(ContentValues contentValues) {
        PontoOnibus pontoOnibus = new PontoOnibus();
        try {
            pontoOnibus.setId(contentValues.getAsInteger(PontoDao.COLUNA_ID));
            // getAsInteger turns the stored 1 or 0 back into an Integer, also parses text such as
            // "1", and gives null for a NULL column.
            pontoOnibus.setTemObs(contentValues.getAsInteger(PontoDao.COLUNA_TEM_OBS));
            pontoOnibus.setMenObs(contentValues.getAsString(PontoDao.COLUNA_MEN_OBS));
            pontoOnibus.setStrDetalhe(contentValues.getAsString(PontoDao.COLUNA_DETALHE));
            pontoOnibus.setStrEndereco(contentValues.getAsString(PontoDao.COLUNA_ENDERECO));
            // getAsDouble accepts a stored number or numeric text and returns null when neither
            // works.
            pontoOnibus.setLat(contentValues.getAsDouble(PontoDao.COLUNA_LAT));
            pontoOnibus.setLon(contentValues.getAsDouble(PontoDao.COLUNA_LON));

            // Deserialization comes last, so a null or bad blob loses only the update date; the
            // fields above are already set.
            Calendar dateAtualizacao = (Calendar) deserialize(contentValues.getAsByteArray(COLUNA_DATE_ATUALIZACAO));
            pontoOnibus.setDateAtualizacao(dateAtualizacao);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return pontoOnibus;
    }

}
