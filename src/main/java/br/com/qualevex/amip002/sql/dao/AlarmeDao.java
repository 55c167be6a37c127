/*
 * Maps Alarme objects to and from rows of the ALARME table for the generic Dao base class, and
 * provides the DDL that DataBase runs. Plain fields go straight into columns. The Calendar and the
 * Intent become BLOBs through the base class's serialize and marshall helpers, and deserialize and
 * unmarshall restore them. Both conversions catch every exception and return whatever was filled
 * in up to that point.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import br.com.qualevex.amip002.modelos.Alarme;

import java.util.Calendar;

public class AlarmeDao extends Dao<Alarme> {
    public static final String COLUNA_ID = "id";
    public static final String COLUNA_NUMERO_PONTO = "numero_ponto";
    public static final String COLUNA_NUMERO_LINHA = "numero_linha";
    public static final String COLUNA_ATIVO = "ativo";
    public static final String COLUNA_DISPARAR_ALARME = "disparar_alarme";
    public static final String COLUNA_DATA_HORARIO = "data_horario";
    public static final String COLUNA_INTENT_ALARME = "intent_alarme";

    private static final String NOME_TABELA = "ALARME";

    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS ALARME ( "
            + "id INTEGER PRIMARY KEY, "
            + "numero_ponto INTEGER, "
            + "numero_linha INTEGER, "
            + "ativo INTEGER, "
            + "disparar_alarme INTEGER, "
            + "data_horario BLOB, "
            + "intent_alarme BLOB)";

    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS ALARME";

    public AlarmeDao(Context context) {
        super(context);
    }

    @Override
    public ContentValues entidadeParacontentValues(Alarme entidade) {
        ContentValues valores = new ContentValues();
        try {
            // Leaving id out when it is 0 or less lets SQLite assign the INTEGER PRIMARY KEY on
            // insert; a positive id targets that row.
            if (entidade.getId() > 0) {
                valores.put(COLUNA_ID, entidade.getId());
            }

            valores.put(COLUNA_NUMERO_PONTO, entidade.getNumeroPonto());
            valores.put(COLUNA_NUMERO_LINHA, entidade.getNumerolinha());
            // Booleans go in as SQLite integers, which is why the reverse mapping reads this
            // column with getAsInteger.
            valores.put(COLUNA_ATIVO, entidade.isAtivo());
            valores.put(COLUNA_DISPARAR_ALARME, entidade.isDispararAlarme());
            valores.put(COLUNA_DATA_HORARIO, serialize(entidade.getDatHorario()));
            valores.put(COLUNA_INTENT_ALARME, marshall(entidade.getIntentAlarme()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valores;
    }

    @Override
    public Alarme contentValuesParaEntidade(ContentValues valores) {
        Alarme alarme = new Alarme();
        try {
            // If an integer column is absent, getAsInteger returns null; any exception in this
            // block leaves the later fields at Alarme defaults.
            alarme.setId(valores.getAsInteger(COLUNA_ID));
            alarme.setNumeroPonto(valores.getAsInteger(COLUNA_NUMERO_PONTO));
            // numero_linha is declared INTEGER, but it is read back as a String, the type
            // setNumerolinha accepts.
            alarme.setNumerolinha(valores.getAsString(COLUNA_NUMERO_LINHA));
            alarme.setAtivo(valores.getAsInteger(COLUNA_ATIVO));
            alarme.setDispararAlarme(valores.getAsInteger(COLUNA_DISPARAR_ALARME));
            alarme.setDatHorario((Calendar) deserialize(valores.getAsByteArray(COLUNA_DATA_HORARIO)));
            // Intent.CREATOR rebuilds the Intent from the marshalled parcel bytes.
            alarme.setIntentAlarme(unmarshall(valores.getAsByteArray(COLUNA_INTENT_ALARME), Intent.CREATOR));
        } catch(Exception e){
            e.printStackTrace();
        }
        return alarme;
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
