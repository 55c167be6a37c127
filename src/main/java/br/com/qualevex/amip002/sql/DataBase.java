/*
 * Opens the single SQLite database "rmtc" and declares its schema. getInstance hands out one
 * shared helper, created on the first call with that call's context. The same onCreate script
 * serves both fresh installs and upgrades, because every statement uses CREATE TABLE IF NOT
 * EXISTS.
 */
package br.com.qualevex.amip002.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.qualevex.amip002.sql.dao.AlarmeDao;
import br.com.qualevex.amip002.sql.dao.BairroDao;
import br.com.qualevex.amip002.sql.dao.CidadeDao;

public class DataBase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database
     * file is opened.
     */
    private static final int VERSAO_BANCO_DADOS = 47;
    private static final String NOME_BANCO_DADOS = "rmtc";

    private static DataBase instance;

    public static DataBase getInstance(Context contexto) {
        // Later calls ignore their context and return the helper built by the first call.
        if (instance == null) {
            instance = new DataBase(contexto);
        }
        return instance;
    }

    private DataBase(Context contexto) {
        super(contexto, NOME_BANCO_DADOS, null, VERSAO_BANCO_DADOS);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS USUARIO ( id INTEGER PRIMARY KEY, nome TEXT, email TEXT, telefone TEXT, url_foto TEXT, origem_aplicativo TEXT, logado INTEGER, carregou_ponto_linhas INTEGER, carregou_venda_sitpass INTEGER, pagina_favorita INTEGER,time INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS PONTO ( id INTEGER PRIMARY KEY, tem_obs INTEGER, men_obs TEXT, end_ponto TEXT, detalhe TEXT, lat DOUBLE PRECISION, lon DOUBLE PRECISION, date_atualizacao BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS LINHA ( id INTEGER PRIMARY KEY, nome_linha TEXT, itinerario TEXT, date_atualizacao BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS PONTO_LINHA (numero_ponto INTEGER, numero_linha INTEGER, favorito INTEGER, PRIMARY KEY(numero_ponto,numero_linha))");
        // These three tables take their DDL from the DAO constants, so each table's column names
        // and schema are defined in one place.
        database.execSQL(CidadeDao.SCRIPT_CRIACAO_TABELA);
        database.execSQL(AlarmeDao.SCRIPT_CRIACAO_TABELA);
        database.execSQL(BairroDao.SCRIPT_CRIACAO_TABELA);
        database.execSQL("CREATE TABLE IF NOT EXISTS SITPASS ( id INTEGER PRIMARY KEY, nome_fantasia TEXT, id_ponto_venda INTEGER, servico_disponivel TEXT, foto TEXT, lat DOUBLE PRECISION, lon DOUBLE PRECISION, funcionamento BLOB, endereco BLOB, date_atualizacao BLOB, geoposicao BLOB)");
        // PLANEJAR is the only table here declared with AUTOINCREMENT, so ids of deleted rows are
        // not handed out again.
        database.execSQL("CREATE TABLE IF NOT EXISTS PLANEJAR ( id INTEGER PRIMARY KEY AUTOINCREMENT, endereco_origem TEXT, endereco_destino TEXT,nome_favorito TEXT, data_favorito  BLOB,tipo_favorito TEXT,latitude_origem TEXT,longitude_origem TEXT,latitude_destino TEXT,longitude_destino TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS USUARIO_WIFI ( id INTEGER PRIMARY KEY, cpf TEXT, data_nascimento TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS USUARIO_SORTE ( id INTEGER PRIMARY KEY, id_sorteio INTEGER , atualizado_sorteio TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS DIAS_SORTEIO ( id INTEGER PRIMARY KEY, data TEXT , numero_extracao_federal TEXT, numero_sorteado TEXT , premiado INTEGER  )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Replaying onCreate adds tables that older files lack but leaves existing tables, their
        // columns and their rows untouched.
        onCreate(database);
    }
}
