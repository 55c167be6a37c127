/*
 * Maps UsuarioWifi entities, made up of a CPF and a birth date, to and from rows of the
 * USUARIO_WIFI table for the inherited Dao. Both values are stored as TEXT exactly as the model
 * holds them.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.UsuarioWifi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UsuarioWifiDao  extends Dao<UsuarioWifi>{

    public static final String NOME_TABELA = "USUARIO_WIFI";

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_CPF = "cpf";
    public static final String COLUNA_DATA_NASCIMENTO = "data_nascimento";


    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + " ( "
                    + COLUNA_ID + " INTEGER PRIMARY KEY, "
                    + COLUNA_CPF + " TEXT, "
                    + COLUNA_DATA_NASCIMENTO + " TEXT)";

    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public UsuarioWifiDao(Context cn) {
        super(cn);
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }


    @Override
    public ContentValues entidadeParacontentValues(UsuarioWifi model) {
        ContentValues cv = new ContentValues();

        try{

            // An id of 0 or less is left out so that an insert lets SQLite choose the INTEGER
            // PRIMARY KEY.
            if (model.getId() > 0) {
                cv.put(COLUNA_ID, model.getId());
            }

            cv.put(COLUNA_CPF, model.getCpf());
            cv.put(COLUNA_DATA_NASCIMENTO, model.getDataNascimento());

        }
        catch (Exception e){
            // The failure is only logged, and the values gathered so far are returned, possibly
            // without the cpf or birth date.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }



        return cv;
    }

    @Override
    public UsuarioWifi contentValuesParaEntidade(ContentValues cv) {
        UsuarioWifi model = new UsuarioWifi();


        // The read side has no try/catch, so a conversion error here reaches the caller.
        model.setId(cv.getAsInteger(COLUNA_ID));
        // The CPF and birth date come back as the exact strings that were stored; no formatting or
        // validation is applied in this mapping.
        model.setCpf(cv.getAsString(COLUNA_CPF));
        model.setDataNascimento(cv.getAsString(COLUNA_DATA_NASCIMENTO));

        return model;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }
}
