/*
 * Maps UsuarioSorte entities to and from rows of USUARIO_SORTE. Each row holds a local id, a draw
 * id and an update marker kept as text. The inherited Dao drives both conversions through the
 * table name and primary key column given here.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.UsuarioSorte;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UsuarioSorteDao  extends Dao<UsuarioSorte>{



    public static final String NOME_TABELA = "USUARIO_SORTE";

    public static final String COLUNA_ID = "id";
    public static final String COLUNA_ATUALIZADO_SORTEIO = "atualizado_sorteio";
    public static final String COLUNA_IDSORTEIO = "id_sorteio";

    /**
     * The column order in this statement differs from the order of the constants; this has no
     * effect because ContentValues addresses columns by name.
     */
    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + " ( "
                    + COLUNA_ID + " INTEGER PRIMARY KEY, "
                    + COLUNA_IDSORTEIO + " INTEGER , "
                    + COLUNA_ATUALIZADO_SORTEIO + " TEXT)" ;

    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public UsuarioSorteDao(Context cn) {
        super(cn);
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }

    @Override
    public ContentValues entidadeParacontentValues(UsuarioSorte model) {
        ContentValues cv = new ContentValues();

        try {
            // An id of 0 or less is omitted so that SQLite assigns the primary key on insert.
            if (model.getId() > 0) {
                cv.put(COLUNA_ID, model.getId());
            }

            cv.put(COLUNA_IDSORTEIO, model.getIdSorte());
            cv.put(COLUNA_ATUALIZADO_SORTEIO, model.getAtualizado_sorteio());

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return cv;
    }

    @Override
    public UsuarioSorte contentValuesParaEntidade(ContentValues cv) {
        UsuarioSorte model = new UsuarioSorte();

         model.setId(cv.getAsInteger(COLUNA_ID));
        model.setIdSorte(cv.getAsInteger(COLUNA_IDSORTEIO));
        // The sorteio marker is copied as a plain string with no date parsing, so its format is
        // whatever the writer stored.
        model.setAtualizado_sorteio(cv.getAsString(COLUNA_ATUALIZADO_SORTEIO));

        return model;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }
}
