/*
 * Keeps PlanejarViagem trips in the PLANEJAR table, with addresses, a name, a type column that
 * recuperarDezUltimosHistoricos filters on, and a date stored as a Java-serialized Calendar blob
 * through the inherited serialize and deserialize. Coordinates are written as text with
 * Double.toString and parsed back with Double.valueOf. Both conversions log and swallow
 * exceptions, so a failure leaves the later fields unset.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.PlanejarViagem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.List;

public class PlanejarViagemDao extends Dao<PlanejarViagem> {

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_NOME_FAVORITO = "nome_favorito";
    public static final String COLUNA_ENDERECO_ORIGEM = "endereco_origem";
    public static final String COLUNA_ENDERECO_DESTINO = "endereco_destino";
    public static final String COLUNA_TIPO = "tipo_favorito";
    public static final String COLUNA_DATA_FAVORITO_HISTORICO = "data_favorito";
    public static final String COLUNA_LATITUTE_ORIGEM = "latitude_origem";
    public static final String COLUNA_LONGITUDE_ORIGEM = "longitude_origem";
    public static final String COLUNA_LATITUTE_DESTINO = "latitude_destino";
    public static final String COLUNA_LONGITUDE_DESTINO = "longitude_destino";
    private static final String NOME_TABELA = "PLANEJAR";

    /**
     * AUTOINCREMENT makes SQLite hand out ids larger than any used before, so the id of a deleted
     * trip is not reused.
     */
    public static final String SCRIPT_CRIACAO_TABELA = "CREATE TABLE IF NOT EXISTS " + NOME_TABELA
            + " ( " + COLUNA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUNA_ENDERECO_ORIGEM + " TEXT, "
            + COLUNA_ENDERECO_DESTINO + " TEXT,"
            + COLUNA_NOME_FAVORITO + " TEXT, "
            + COLUNA_DATA_FAVORITO_HISTORICO + "  BLOB,"
            + COLUNA_TIPO + " TEXT,"
            + COLUNA_LATITUTE_ORIGEM + " TEXT,"
            + COLUNA_LONGITUDE_ORIGEM + " TEXT,"
            + COLUNA_LATITUTE_DESTINO + " TEXT,"
            + COLUNA_LONGITUDE_DESTINO + " TEXT)";
    public static final String SCRIPT_DELECAO_TABELA = "DROP TABLE IF EXISTS " + NOME_TABELA;

    public PlanejarViagemDao(Context context) {
        super(context);
    }

    @Override
    public String getNomeTabela() {
        return PlanejarViagemDao.NOME_TABELA;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return PlanejarViagemDao.COLUNA_ID;
    }

    @Override
    public ContentValues entidadeParacontentValues(PlanejarViagem entidade) {
        ContentValues contentValues = new ContentValues();

        try {
            // Ids of 0 or less are left out so AUTOINCREMENT assigns one.
            if(entidade.getId() >0){
                contentValues.put(PlanejarViagemDao.COLUNA_ID, entidade.getId());
            }
            contentValues.put(PlanejarViagemDao.COLUNA_ENDERECO_ORIGEM, entidade.getEnderecoOrigem());
            contentValues.put(PlanejarViagemDao.COLUNA_ENDERECO_DESTINO, entidade.getEnderecoDestino());
            contentValues.put(PlanejarViagemDao.COLUNA_NOME_FAVORITO, entidade.getNomeFavorito());
            contentValues.put(PlanejarViagemDao.COLUNA_TIPO, entidade.getTipo());

            // A failure while serializing skips the four coordinate puts below, so such a row is
            // written without coordinates.
            byte[] dataFavorito = serialize(entidade.getDataHistorico());
            contentValues.put(COLUNA_DATA_FAVORITO_HISTORICO, dataFavorito);

            // Double.toString yields the shortest text that parses back to the same double, e.g.
            // -20.3155 stays "-20.3155", so Double.valueOf in contentValuesParaEntidade restores
            // the exact value.
            contentValues.put(PlanejarViagemDao.COLUNA_LATITUTE_ORIGEM, Double.toString(entidade.getLatitudeOrigem()));
            contentValues.put(PlanejarViagemDao.COLUNA_LONGITUDE_ORIGEM, Double.toString(entidade.getLongitudeOrigem()));
            contentValues.put(PlanejarViagemDao.COLUNA_LATITUTE_DESTINO, Double.toString(entidade.getLatitudeDestino()));
            contentValues.put(PlanejarViagemDao.COLUNA_LONGITUDE_DESTINO, Double.toString(entidade.getLongitudeDestino()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }


        return contentValues;
    }

    @Override
    public PlanejarViagem contentValuesParaEntidade(ContentValues contentValues) {
        PlanejarViagem planejarViagem = new PlanejarViagem();
        try {
            planejarViagem.setId(contentValues.getAsInteger(PlanejarViagemDao.COLUNA_ID));
            planejarViagem.setEnderecoOrigem(contentValues.getAsString(PlanejarViagemDao.COLUNA_ENDERECO_ORIGEM));
            planejarViagem.setEnderecoDestino(contentValues.getAsString(PlanejarViagemDao.COLUNA_ENDERECO_DESTINO));
            planejarViagem.setNomeFavorito(contentValues.getAsString(PlanejarViagemDao.COLUNA_NOME_FAVORITO));
            planejarViagem.setTipo(contentValues.getAsString(PlanejarViagemDao.COLUNA_TIPO));

            // A missing blob makes deserialize throw, which jumps to the catch before the
            // coordinates are read, so they stay unset.
            Calendar dataFavorito = (Calendar) deserialize(contentValues.getAsByteArray(COLUNA_DATA_FAVORITO_HISTORICO));
            planejarViagem.setDataHistorico(dataFavorito);

            // Double.valueOf throws NullPointerException for a NULL column and
            // NumberFormatException for non-numeric text; either one stops the mapping at that
            // field.
            planejarViagem.setLatitudeOrigem(Double.valueOf(contentValues.getAsString(PlanejarViagemDao.COLUNA_LATITUTE_ORIGEM)));
            planejarViagem.setLongitudeOrigem(Double.valueOf(contentValues.getAsString(PlanejarViagemDao.COLUNA_LONGITUDE_ORIGEM)));
            planejarViagem.setLatitudeDestino(Double.valueOf(contentValues.getAsString(PlanejarViagemDao.COLUNA_LATITUTE_DESTINO)));
            planejarViagem.setLongitudeDestino(Double.valueOf(contentValues.getAsString(PlanejarViagemDao.COLUNA_LONGITUDE_DESTINO)));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return planejarViagem;
    }

    /**
     * Passes the type column, the literal "b" and the date column as the filter column, the filter
     * value and the order column.
     */
    public List<PlanejarViagem> recuperarDezUltimosHistoricos() {
        return recuperaPorParametroDezUltimos(PlanejarViagemDao.COLUNA_TIPO, "b", PlanejarViagemDao.COLUNA_DATA_FAVORITO_HISTORICO);

    }
}
