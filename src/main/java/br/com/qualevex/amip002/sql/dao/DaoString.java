/*
 * Generic SQLite data access for entities whose id is a String. Subclasses supply the table name,
 * the key column and the two conversions between an entity and ContentValues, and the methods here
 * build on them. Writes turn each entity into ContentValues and insert with replace-on-conflict.
 * Reads run raw SQL, copy each cursor row into ContentValues and pass it to the subclass to build
 * the entity. One writable database handle, taken in the constructor, serves every method until
 * fecharConexao closes it. Failures in saves, edits, deletes by entity and queries are logged to
 * Crashlytics rather than thrown.
 */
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * T must expose a String id, which deletar and editar bind as the value of the key column.
 */
public abstract class DaoString<T extends EntidadeString> {

    /**
     * Set once by the constructor and shared by all reads and writes of this instance;
     * fecharConexao closes it but does not clear it.
     */
    private SQLiteDatabase dataBase = null;

    public DaoString(Context context) {
        this.dataBase = DataBase.getInstance(context).getWritableDatabase();
    }

    /**
     * The name is concatenated into raw SQL and passed to insert, update and delete, so it must be
     * a valid table identifier.
     */
    public abstract String getNomeTabela();

    /**
     * Matched against the entity id by deletar and editar, and against the argument by both
     * recuperarPorID overloads.
     */
    public abstract String getNomeColunaPrimaryKey();

    /**
     * Called once per entity by every save method and by editar; the returned values become one
     * row.
     */
    public abstract ContentValues entidadeParacontentValues(T entidade);

    /**
     * Receives one row copied by recuperarPorQuery and must build a new entity from it.
     */
    public abstract T contentValuesParaEntidade(ContentValues contentValues);

    /**
     * With CONFLICT_REPLACE, a row with the same primary key is deleted and written again, so any
     * column missing from the ContentValues returns to its default. Failures are only logged to
     * Crashlytics, and the caller gets no signal; the transaction always ends.
     */
    public void salvar(T entidade) {
        dataBase.beginTransaction();
        try {
            ContentValues contentValues = entidadeParacontentValues(entidade);
            dataBase.insertWithOnConflict(getNomeTabela(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            // An exception thrown before this mark skips it, so endTransaction rolls the insert
            // back.
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());

        } finally {
            dataBase.endTransaction();
        }

    }

    /**
     * All rows are written in one transaction, so they commit together. An empty list commits
     * nothing. Only SQLException is caught here, so any other exception reaches the caller, after
     * the transaction has ended.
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
    /**
     * Only the map values are written, in the HashMap's unspecified iteration order, and the keys
     * are ignored. All rows share one transaction, so any exception rolls every row back and is
     * only logged. If two values have the same primary key, whichever is written later replaces
     * the other.
     */
    public void salvarHastString(HashMap<String,T> hashMap) {
        dataBase.beginTransaction();
        try {
            for (T entity : hashMap.values()) {
                ContentValues contentValues = entidadeParacontentValues(entity);
                dataBase.insertWithOnConflict(getNomeTabela(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());

        } finally {
            dataBase.endTransaction();
        }

    }

    /**
     * Works like salvarHastString for Integer-keyed maps; the keys take no part in the write.
     */
    public void salvar(HashMap<Integer, T> hashMap) {
        dataBase.beginTransaction();
        try {
            for (T entity : hashMap.values()) {
                ContentValues contentValues = entidadeParacontentValues(entity);
                dataBase.insertWithOnConflict(getNomeTabela(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            dataBase.setTransactionSuccessful();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());

        } finally {
            dataBase.endTransaction();
        }
    }

    /**
     * The id is bound as a parameter. A missing row deletes nothing and raises no error, and a
     * null id becomes the text "null" through String.valueOf.
     */
    public void deletar(T entidade) {
        try {
            String[] args = {String.valueOf(entidade.getId())};
            dataBase.delete(getNomeTabela(), getNomeColunaPrimaryKey() + " =  ?", args);
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());

        }
    }

    /**
     * Runs outside any transaction and has no catch, so an SQLException reaches the caller.
     */
    public void deletarTodos() {
        dataBase.execSQL("DELETE FROM " + getNomeTabela());
    }

    /**
     * Only an existing row with the entity's id is changed. Unlike salvar it never inserts, and
     * the count of affected rows is ignored, so a missing row passes with no signal.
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
        String sql = "SELECT * FROM " + getNomeTabela();
        return recuperarPorQuery(sql);
    }

    /**
     * The int goes into the SQL as a quoted literal, e.g. 7 gives "where id = '7'"; an INTEGER key
     * column converts that text for the comparison. Returns the first match or null.
     */
    public T recuperarPorID(int id) {
        List<T> entidades = recuperarPorQuery("SELECT * FROM " + getNomeTabela()
                + " where " + getNomeColunaPrimaryKey()
                + " = '" + String.valueOf(id) + "'");
        if (entidades.isEmpty()) {
            return null;
        } else {
            return entidades.get(0);
        }
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside, e.g. O'B
     * becomes 'O''B'. A null id is first turned into the text "null".
     */
    public T recuperarPorID(String id) {
        List<T> entidades = recuperarPorQuery("SELECT * FROM " + getNomeTabela()
                + " where " + getNomeColunaPrimaryKey()
                + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        if (entidades.isEmpty()) {
            return null;
        } else {
            return entidades.get(0);
        }
    }

    /**
     * Runs the caller's SQL as given. cursorRowToContentValues stores BLOB columns as byte arrays
     * and every other column as a string, so the mappers must parse numbers. If the query or a row
     * throws, the exception is logged and the rows gathered so far are returned, which may be
     * none.
     */
    public List<T> recuperarPorQuery(String query) {
        List<T> entidades = new ArrayList<>();
        // try-with-resources closes the cursor on both normal exit and exception.
        try (Cursor c = dataBase.rawQuery(query, null)) {

            // moveToFirst is false for an empty result, so the list stays empty.
            if (c.moveToFirst()) {
                do {
                    ContentValues contentValues = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, contentValues);
                    T entidade = contentValuesParaEntidade(contentValues);
                    entidades.add(entidade);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(e.getMessage());

        }
        return entidades;
    }

    /**
     * Null when the query yields no rows or fails; otherwise the first row, and any further rows
     * are dropped.
     */
    public T recuperarPorQueryUnico(String query) {
        List<T> entidades = recuperarPorQuery(query);
        if (entidades.isEmpty()) {
            return null;
        } else {
            return entidades.get(0);
        }
    }

    /**
     * The column name is trimmed and inserted as is, so it must be a real column of the table. The
     * value is trimmed and then escaped, e.g. (" tipo ", " a ") gives "WHERE tipo = 'a'".
     */
    public List<T> recuperaPorParametro(String nomeParametro, String valorParametro) {
        String sql = "SELECT * FROM " + getNomeTabela() + " WHERE " + nomeParametro.trim() + " = " + DatabaseUtils.sqlEscapeString(valorParametro.trim());
        return recuperarPorQuery(sql);
    }

    /**
     * Applies the filter of recuperaPorParametro, then sorts descending by the untrimmed ordem
     * column and keeps at most ten rows.
     */
    public List<T> recuperaPorParametroDezUltimos(String nomeParametro, String valorParametro, String ordem) {
        String sql = "SELECT * FROM " + getNomeTabela() + " WHERE " + nomeParametro.trim() + " = " + DatabaseUtils.sqlEscapeString(valorParametro.trim()) + " ORDER BY " + ordem + " DESC LIMIT 10";
        return recuperarPorQuery(sql);
    }

    /**
     * Uses the fixed columns id_cidade and data_atualizacao, which must exist in the subclass
     * table. DESC LIMIT 1 yields the row with the largest, the latest, data_atualizacao.
     */
    public T recuperarUltimoBairroAtualizado(String idCidade) {
        String sql = "SELECT * FROM " + getNomeTabela() + " where id_cidade = " + DatabaseUtils.sqlEscapeString(String.valueOf(idCidade)) + " ORDER BY data_atualizacao DESC LIMIT 1";
        return recuperarPorQueryUnico(sql);
    }

    /**
     * Uses Java serialization, so the object must be Serializable or writeObject throws
     * NotSerializableException. A null object is written as a null marker, which deserialize turns
     * back into null.
     */
    public byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        return baos.toByteArray();
    }

    /**
     * Reverses serialize, and the caller casts the result. Null bytes make the stream constructor
     * throw NullPointerException.
     */
    public Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Writes the parcelable with flags 0 and copies out the bytes. The pooled Parcel is recycled
     * before returning, so only the byte array outlives the call.
     */
    public byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The returned Parcel comes from the pool and holds the bytes; the caller owns it.
     */
    public Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0); // rewind so the parcel is read from the start
        return parcel;
    }

    /**
     * The method's own type parameter T hides the class's entity type, so any Parcelable.Creator
     * fits. The creator reads from the rewound parcel built by the overload above.
     */
    public <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        return creator.createFromParcel(unmarshall(bytes));
    }

    /**
     * A second call does nothing, because isOpen is then false.
     */
    public void fecharConexao() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
    }
}
