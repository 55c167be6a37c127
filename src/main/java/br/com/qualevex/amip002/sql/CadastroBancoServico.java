/*
 * Wraps the USUARIO table for the signed-in user. It saves and reads the profile and tells whether
 * the stop-and-line and sale-point downloads were marked done. It signs out by wiping the table
 * and ending the Facebook, Google and Firebase sessions.
 */
package br.com.qualevex.amip002.sql;

import android.content.Context;

import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class CadastroBancoServico {
    private final Context context;
    private final UsuarioDao usuarioDao;

    public CadastroBancoServico(Context context) {
        this.context = context;
        usuarioDao = new UsuarioDao(context);
    }

    public void salvarDados(Usuario usuario) {
        usuarioDao.salvar(usuario);
    }

    public boolean isFezDowloadPontosLinhas() {
        // True when any user row has this flag column equal to 1.
        return usuarioDao.recuperaPorParametro("carregou_ponto_linhas", "1").size() > 0;
    }

    public boolean isFezDowloadPontosVendas() {
        return usuarioDao.recuperaPorParametro("carregou_venda_sitpass", "1").size() > 0;
    }

    public void deslogarTodosUsuarios() {
        // Local rows are deleted first, so the stored profile is gone even if a later sign-out
        // call throws.
        usuarioDao.deletarTodos();

        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        FirebaseAuth.getInstance().signOut();
    }

    public Usuario obterDados() {
        List<Usuario> usuariosLogados = usuarioDao.recuperarTodos();

        if (!usuariosLogados.isEmpty()) {
            // The last row returned is taken, and an empty table yields a blank Usuario.
            return usuariosLogados.get(usuariosLogados.size() - 1);
        } else {
            return new Usuario();
        }
    }
}
