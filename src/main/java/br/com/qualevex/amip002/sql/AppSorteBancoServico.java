/*
 * Keeps the local user's lottery state: one UsuarioSorte row holding the chosen draw id and an
 * updated marker, plus a DIAS_SORTEIO table of draw days. Each writer first reads the current row
 * through obterUsuarioSorte and changes one field. It then edits the row when it already has an
 * id, or inserts it otherwise.
 */
package br.com.qualevex.amip002.sql;

import android.content.Context;

import br.com.qualevex.amip002.modelos.DiaSorteio;
import br.com.qualevex.amip002.modelos.UsuarioSorte;
import br.com.qualevex.amip002.sql.dao.DiasSorteioDao;
import br.com.qualevex.amip002.sql.dao.UsuarioSorteDao;

import java.util.ArrayList;
import java.util.List;

public class AppSorteBancoServico {
    private UsuarioSorteDao usuarioSorteDao;
    private DiasSorteioDao diasSorteioDao;

    public AppSorteBancoServico(Context context) {
        usuarioSorteDao = new UsuarioSorteDao(context);
        diasSorteioDao = new DiasSorteioDao(context);
    }

    public void salvarIdDaSorte(int id) {
        UsuarioSorte usuarioSorte = obterUsuarioSorte();

        // A nonzero id marks a row that was read from the table, so it is edited in place;
        // otherwise the fresh object is inserted.
        if (usuarioSorte.getId() != 0) {
            usuarioSorte.setIdSorte(id);
            usuarioSorteDao.editar(usuarioSorte);
        } else {
            usuarioSorte.setIdSorte(id);
            usuarioSorteDao.salvar(usuarioSorte);
        }
    }

    public void salvarDiasDeSorteio(ArrayList<DiaSorteio> diasSorteios) {
        // Clearing first makes the table hold exactly the given list, so an empty list leaves it
        // empty.
        diasSorteioDao.deletarTodos();

        diasSorteioDao.salvar(diasSorteios);
    }

    public void salvarAtualizadoSorteio(String checkUpdated) {
        UsuarioSorte usuarioSorte = obterUsuarioSorte();

        usuarioSorte.setAtualizado_sorteio(checkUpdated);

        // As in salvarIdDaSorte, the unsaved object of an empty table (id 0) is inserted.
        if (usuarioSorte.getId() != 0) {
            usuarioSorteDao.editar(usuarioSorte);
        } else {
            usuarioSorteDao.salvar(usuarioSorte);
        }
    }


    public ArrayList<DiaSorteio> obterDiasDosSorteios() {

        return (ArrayList<DiaSorteio>) diasSorteioDao.recuperarTodos();
    }

    public UsuarioSorte obterUsuarioSorte() {
        List<UsuarioSorte> usuarios = usuarioSorteDao.recuperarTodos();

        // With several rows, the last one returned wins; an empty table gives a new unsaved object
        // instead of null.
        if (usuarios.size() > 0) {
            return usuarios.get(usuarios.size() - 1);
        } else {
            return new UsuarioSorte();
        }
    }

    public String obterAtualizadoSorteio() {

        return obterUsuarioSorte().getAtualizado_sorteio();
    }


}
