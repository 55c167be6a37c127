/*
 * Maps Usuario entities to and from rows of the USUARIO table. Each row holds profile text, a
 * login flag, two load-progress flags, a favourite page and a time value. The inherited Dao works
 * through the table name, the primary key column and the two conversion methods given here.
 * Neither conversion method catches exceptions, so any failure reaches the caller.
 */
package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.qualevex.amip002.modelos.Usuario;

public class UsuarioDao extends Dao<Usuario> {

    public static final String NOME_TABELA = "USUARIO";

    /**
     * The id, logado and two carregou column names are public so other code can name them in
     * queries; the remaining names are private to this mapping.
     */
    public static final String COLUNA_ID = "id";
    private static final String COLUNA_STR_NOME = "nome";
    private static final String COLUNA_STR_EMAIL = "email";
    private static final String COLUNA_STR_TELEFONE = "telefone";
    private static final String COLUNA_STR_URL_FOTO = "url_foto";
    private static final String COLUNA_STR_ORIGEM = "origem_aplicativo";
    public static final String COLUNA_LOGADO = "logado";
    public static final String COLUNA_CARREGOU_PONTO_LINHAS = "carregou_ponto_linhas";
    public static final String COLUNA_CARREGOU_VENDA_SITPASS = "carregou_venda_sitpass";
    private static final String COLUNA_PAGINA_FAVORITA = "pagina_favorita";
    private static final String COLUNA_TIME = "time";

    /**
     * The three flag columns are INTEGER because SQLite has no boolean type, so true and false end
     * up stored as 1 and 0.
     */
    public static final String SCRIPT_CRIACAO_TABELA =
            "CREATE TABLE IF NOT EXISTS " + NOME_TABELA + " ( "
                    + COLUNA_ID + " INTEGER PRIMARY KEY, "
                    + COLUNA_STR_NOME + " TEXT, "
                    + COLUNA_STR_EMAIL + " TEXT, "
                    + COLUNA_STR_TELEFONE + " TEXT, "
                    + COLUNA_STR_URL_FOTO + " TEXT, "
                    + COLUNA_STR_ORIGEM + " TEXT, "
                    + COLUNA_LOGADO + " INTEGER, "
                    + COLUNA_CARREGOU_PONTO_LINHAS + " INTEGER, "
                    + COLUNA_CARREGOU_VENDA_SITPASS + " INTEGER, "
                    + COLUNA_PAGINA_FAVORITA + " INTEGER,"
                    + COLUNA_TIME + " INTEGER)";


    public static final String SCRIPT_DELECAO_TABELA =
            "DROP TABLE IF EXISTS " + NOME_TABELA;

    public UsuarioDao(Context cn) {
        super(cn);
    }

    @Override
    public String getNomeTabela() {
        return NOME_TABELA;
    }

    @Override
    public ContentValues entidadeParacontentValues(Usuario model) {
        ContentValues cv = new ContentValues();

        // Leaving out an id of 0 or less lets SQLite pick the primary key on insert instead of
        // writing a row with id 0.
        if (model.getId() > 0) {
            cv.put(COLUNA_ID, model.getId());
        }
        cv.put(COLUNA_STR_NOME, model.getStrNome());
        cv.put(COLUNA_STR_EMAIL, model.getStrEmail());
        cv.put(COLUNA_STR_TELEFONE, model.getStrTelefone());
        cv.put(COLUNA_STR_URL_FOTO, model.getStrUrlFoto());
        cv.put(COLUNA_STR_ORIGEM, model.getStrOrigem());
        // The flags are put as Boolean values, which Android's SQLite layer writes as 1 or 0.
        cv.put(COLUNA_LOGADO, model.isLogado());
        cv.put(COLUNA_CARREGOU_PONTO_LINHAS, model.isCarregouTodosPontoLinhas());
        cv.put(COLUNA_CARREGOU_VENDA_SITPASS, model.isCarregouTodosVendaSitPass());
        cv.put(COLUNA_PAGINA_FAVORITA, model.getPaginaFavorita());
        cv.put(COLUNA_TIME, model.getTime());

        return cv;
    }

    @Override
    public Usuario contentValuesParaEntidade(ContentValues cv) {
        Usuario model = new Usuario();

        model.setId(cv.getAsInteger(COLUNA_ID));
        model.setStrNome(cv.getAsString(COLUNA_STR_NOME));
        model.setStrEmail(cv.getAsString(COLUNA_STR_EMAIL));
        model.setStrTelefone(cv.getAsString(COLUNA_STR_TELEFONE));
        model.setStrUrlFoto(cv.getAsString(COLUNA_STR_URL_FOTO));
        model.setStrOrigem(cv.getAsString(COLUNA_STR_ORIGEM));
        // Flags are read back with getAsInteger, so a stored row gives the setters 1 or 0 rather
        // than a boolean.
        model.setLogado(cv.getAsInteger(COLUNA_LOGADO));
        model.setCarregouTodosPontoLinhas(cv.getAsInteger(COLUNA_CARREGOU_PONTO_LINHAS));
        model.setCarregouTodosVendaSitPass(cv.getAsInteger(COLUNA_CARREGOU_VENDA_SITPASS));
        model.setPaginaFavorita(cv.getAsInteger(COLUNA_PAGINA_FAVORITA));
        // Time is read through getAsInteger, so the stored value must fit in a 32-bit int to come
        // back unchanged.
        model.setTime(cv.getAsInteger(COLUNA_TIME));

        return model;
    }

    @Override
    public String getNomeColunaPrimaryKey() {
        return COLUNA_ID;
    }
}
