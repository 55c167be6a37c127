package br.com.qualevex.amip002.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.qualevex.amip002.sql.DataBase;
import br.com.qualevex.amip002.sql.Entidade;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base DAO for entities keyed by an int id, the sibling of DaoString. Subclasses give the table
 * name, the key column and the two-way mapping between an entity and ContentValues.
 */
public abstract class Dao<T extends Entidade> {

    private SQLiteDatabase dataBase = null;

    public Dao(Context context) {
        this.dataBase = DataBase.getInstance(context).getWritableDatabase();
    }

    public abstract String getNomeTabela();

    public abstract String getNomeColunaPrimaryKey();

    public abstract ContentValues entidadeParacontentValues(T entidade);

    public abstract T contentValuesParaEntidade(ContentValues contentValues);

    /**
     * With CONFLICT_REPLACE, a row with the same primary key is replaced. The transaction always
     * ends, so a failed insert leaves no transaction open; the failure is only logged.
     */
    public void salvar(T entidade) {
        dataBase.beginTransaction();
        try {
            ContentValues contentValues = entidadeParacontentValues(entidade);
            dataBase.insertWithOnConflict(getNomeTabela(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * All rows are written in one transaction, so they commit together or not at all.
     */
    public void salvar(List<T> entidades) {
        dataBase.beginTransaction();
        try {
            for (T entity : entidades) {
                ContentValues contentValues = entidadeParacontentValues(entity);
                dataBase.insertWithOnConflict(getNomeTabela(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            dataBase.setTransactionSuccessful();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        } finally {
            dataBase.endTransaction();
        }
    }

    public void deletar(T entidade) {
        try {
            String[] args = {String.valueOf(entidade.getId())};
            dataBase.delete(getNomeTabela(), getNomeColunaPrimaryKey() + " = ?", args);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public void deletarTodos() {
        dataBase.execSQL("DELETE FROM " + getNomeTabela());
    }

    /**
     * update only touches the row whose key matches. If no row matches, none is created.
     */
    public void editar(T entidade) {
        try {
            ContentValues contentValues = entidadeParacontentValues(entidade);
            String[] args = {String.valueOf(entidade.getId())};
            dataBase.update(getNomeTabela(), contentValues, getNomeColunaPrimaryKey() + " = ?", args);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    public List<T> recuperarTodos() {
        return recuperarPorQuery("SELECT * FROM " + getNomeTabela());
    }

    public T recuperarPorID(int id) {
        return recuperarPorQueryUnico("SELECT * FROM " + getNomeTabela()
                + " WHERE " + getNomeColunaPrimaryKey() + " = ?", String.valueOf(id));
    }

    /**
     * Never returns null; the list is an ArrayList. On any error, the rows read so far are
     * returned, possibly none.
     */
    public List<T> recuperarPorQuery(String query, String... args) {
        List<T> entidades = new ArrayList<>();
        try (Cursor c = dataBase.rawQuery(query, args)) {
            while (c.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, contentValues);
                entidades.add(contentValuesParaEntidade(contentValues));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return entidades;
    }

    public T recuperarPorQueryUnico(String query, String... args) {
        List<T> entidades = recuperarPorQuery(query, args);
        return entidades.isEmpty() ? null : entidades.get(0);
    }

    /**
     * The column name is concatenated as given; the value is a parameter. Both are trimmed.
     */
    public List<T> recuperaPorParametro(String nomeParametro, String valorParametro) {
        return recuperarPorQuery("SELECT * FROM " + getNomeTabela() + " WHERE " + nomeParametro.trim()
                + " = ?", valorParametro.trim());
    }

    /**
     * At most ten rows, highest ordem value first. ordem is inserted as given.
     */
    public List<T> recuperaPorParametroDezUltimos(String nomeParametro, String valorParametro, String ordem) {
        return recuperarPorQuery("SELECT * FROM " + getNomeTabela() + " WHERE " + nomeParametro.trim()
                + " = ? ORDER BY " + ordem + " DESC LIMIT 10", valorParametro.trim());
    }

    /**
     * Uses the fixed columns id_cidade and data_atualizacao (BAIRRO): the row of that city with
     * the largest, the latest, data_atualizacao.
     */
    public T recuperarUltimoBairroAtualizado(String idCidade) {
        return recuperarPorQueryUnico("SELECT * FROM " + getNomeTabela()
                + " WHERE id_cidade = ? ORDER BY data_atualizacao DESC LIMIT 1", idCidade);
    }

    public byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        return baos.toByteArray();
    }

    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        return ois.readObject();
    }

    public byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * This X is the method's own type, unrelated to the entity type T.
     */
    public <X> X unmarshall(byte[] bytes, Parcelable.Creator<X> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        X objeto = creator.createFromParcel(parcel);
        parcel.recycle();
        return objeto;
    }
}
