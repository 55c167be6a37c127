/*
 * Maps SitPass entities to and from rows of the SITPASS table, and supplies the table name, key
 * column and create/drop SQL to the inherited Dao. Plain fields go into TEXT, INTEGER and DOUBLE
 * PRECISION columns. The opening-hours, address and update-date objects go through the inherited
 * serialize/deserialize pair. The geo position goes through marshall/unmarshall with
 * GeoPosicao.CREATOR, and all four are stored as BLOBs. Both conversion methods catch any
 * exception, log its message to Crashlytics and return whatever they had built up to that point.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.EnderecoModel;
import br.com.qualevex.amip002.modelos.FuncionamentoModel;
import br.com.qualevex.amip002.modelos.SitPass;
import br.com.cyderio.framework.models.GeoPosicao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class SitPassDao extends Dao<SitPass> {

    public static final String NOME_TABELA = "SITPASS";

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_NOME_FANTASIA = "nome_fantasia";
    public static final String COLUNA_ID_PONTO_VENDA = "id_ponto_venda";
    public static final String COLUNA_SERVICO_DISPONIVEL = "servico_disponivel";
    public static final String COLUNA_FOTO = "foto";
    public static final String COLUNA_LAT = "lat";
    public static final String COLUNA_LON = "lon";
    public static final String COLUNA_FUNCIONAMENTO = "funcionamento";
    public static final String COLUNA_ENDERECO = "endereco";
    public static final String COLUNA_DATE_ATUALIZACAO = "date_atualizacao";
    public static final String COLUNA_GEOPOSICAO = "geoposicao";

    /**
     * IF NOT EXISTS makes running this again a no-op on an existing table, so a changed column
     * list only takes effect after SCRIPT_DELECAO_TABELA has dropped the old table.
     */
    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + " ( "
                    + COLUNA_ID + " INTEGER PRIMARY KEY, "
                    + COLUNA_NOME_FANTASIA + " TEXT, "
                    + COLUNA_ID_PONTO_VENDA + " INTEGER, "
                    + COLUNA_SERVICO_DISPONIVEL + " TEXT, "
                    + COLUNA_FOTO + " TEXT, "
                    + COLUNA_LAT + " DOUBLE PRECISION, "
                    + COLUNA_LON + " DOUBLE PRECISION, "
                    + COLUNA_FUNCIONAMENTO + " BLOB, "
                    + COLUNA_ENDERECO + " BLOB, "
                    + COLUNA_DATE_ATUALIZACAO + " BLOB, "
                    + COLUNA_GEOPOSICAO + " BLOB)";

    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public SitPassDao(Context cn) {
        super(cn);
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }

    @Override
    public ContentValues entidadeParacontentValues(SitPass model) {
        ContentValues cv = new ContentValues();

        try {
            // An id of 0 or less is left out so that an insert lets SQLite assign the INTEGER
            // PRIMARY KEY; for example, a new SitPass with id 0 gets the next rowid.
            if (model.getId() > 0) {
                cv.put(COLUNA_ID, model.getId());
            }
            cv.put(COLUNA_NOME_FANTASIA, model.getNomeFantasia());
            cv.put(COLUNA_ID_PONTO_VENDA, model.getIdPontoVenda());
            cv.put(COLUNA_SERVICO_DISPONIVEL, model.getServicoDisponivel());
            cv.put(COLUNA_FOTO, model.getFoto());
            cv.put(COLUNA_LAT, model.getLat());
            cv.put(COLUNA_LON, model.getLon());

            // These columns hold serialized objects, so SQL cannot filter or sort on their
            // contents, such as the update date; they can only be read back through deserialize.
            cv.put(COLUNA_FUNCIONAMENTO, serialize(model.getFuncionamento()));
            cv.put(COLUNA_ENDERECO, serialize(model.getEndereco()));
            cv.put(COLUNA_DATE_ATUALIZACAO, serialize(model.getDateAtualizacao()));

            cv.put(COLUNA_GEOPOSICAO, marshall(model.getGeoPosicao()));
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return cv;
    }

    @Override
    public SitPass contentValuesParaEntidade(ContentValues cv) {
        SitPass model = new SitPass();
        try {
            model.setId(cv.getAsInteger(COLUNA_ID));
            model.setNomeFantasia(cv.getAsString(COLUNA_NOME_FANTASIA));
            model.setIdPontoVenda(cv.getAsInteger(COLUNA_ID_PONTO_VENDA));
            model.setServicoDisponivel(cv.getAsString(COLUNA_SERVICO_DISPONIVEL));
            model.setFoto(cv.getAsString(COLUNA_FOTO));
            model.setLat(cv.getAsDouble(COLUNA_LAT));
            model.setLon(cv.getAsDouble(COLUNA_LON));

            // The blob columns are decoded after the scalar fields, so a failed decode or cast
            // still leaves the id, names, photo and coordinates set on the returned model.
            model.setFuncionamento((FuncionamentoModel) deserialize(cv.getAsByteArray(COLUNA_FUNCIONAMENTO)));
            model.setEndereco((EnderecoModel) deserialize(cv.getAsByteArray(COLUNA_ENDERECO)));
            model.setDateAtualizacao((Calendar) deserialize(cv.getAsByteArray(COLUNA_DATE_ATUALIZACAO)));

            // The position is rebuilt with GeoPosicao.CREATOR, so this column must have been
            // written by marshall and not by serialize.
            model.setGeoPosicao(unmarshall(cv.getAsByteArray(COLUNA_GEOPOSICAO), GeoPosicao.CREATOR));

        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        return model;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }
}
