/*
 * Binds the login layout's views and buttons to one LoginControle that lives as long as the
 * activity. Each click, the activity result and the stop callback are forwarded to that
 * controller.
 */
package br.com.qualevex.amip002.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.login.LoginControle;

import com.facebook.login.widget.LoginButton;

/**
 * Tela de login: e-mail e senha, nova conta, senha esquecida, Google e Facebook. LoginControle faz o
 * trabalho; ao entrar, RmtcSignIn salva o usuário e abre a MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Public and set in onCreate, so they are null before onCreate runs.
     */
    public EditText editTextEmail;
    public EditText editTextSenha;
    public LoginButton facebookButton;

    /**
     * Created with the activity, so it can receive callbacks before and after onCreate.
     */
    private final LoginControle controler = new LoginControle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = findViewById(R.id.edit_text_email);
        editTextSenha = findViewById(R.id.edit_text_senha);
        facebookButton = findViewById(R.id.facebook_button);

        // Runs after the three views are bound, so the controller finds them non-null when it
        // first gets the activity.
        controler.startControler(this);
        // Quem saiu de uma conta Google pelas Configurações volta aqui desconectado dela.
        if (getIntent().getBooleanExtra("Google+", false)) {
            controler.sairGoogle();
        }

        findViewById(R.id.btn_entrar).setOnClickListener(v -> controler.loginPeloAplicativo());
        findViewById(R.id.btn_criar_conta).setOnClickListener(v -> controler.criarConta());
        // The email is read when the button is pressed, not when the listener is set.
        findViewById(R.id.btn_esqueci_senha).setOnClickListener(v -> controler.forgotPassword(editTextEmail.getText().toString()));
        findViewById(R.id.btn_google).setOnClickListener(v -> controler.realizaLoginGoogle());
    }

    public LoginControle getControler() {
        return controler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on unfiltered; the controller picks out the results it
        // handles.
        controler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the superclass has handled the stop.
        controler.onStop();
    }
}
