package br.com.qualevex.amip002.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.ConfiguracoesFragment;
import br.com.qualevex.amip002.enums.MenuEnum;
import br.com.qualevex.amip002.modelos.Usuario;
import br.com.qualevex.amip002.sql.CadastroBancoServico;
import br.com.qualevex.amip002.sql.dao.UsuarioDao;

import br.com.cyderio.framework.utils.volley.VolleyHelper;

import com.android.volley.RequestQueue;
import com.google.firebase.auth.FirebaseAuth;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * O usuário logado no app: cadastrado no servidor ao abrir (o id do cliente), nome e foto no
 * cabeçalho do menu, troca da foto pela câmera e "Sair".
 */
@RunWith(RobolectricTestRunner.class)
public class PerfilUsuarioTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** O usuário como o login o deixa: salvo e logado. */
    @Before
    public void usuarioLogado() throws Exception {
        AppRodando.bancoNovo();
        Usuario usuario = new Usuario();
        usuario.setStrNome("Gil Matos");
        usuario.setStrEmail("gil." + System.nanoTime() + "@exemplo.com");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(usuario.getStrEmail(), "segredo5");
        usuario.setStrOrigem("Aplicativo");
        usuario.setLogado(true);
        new CadastroBancoServico(app).salvarDados(usuario);
    }

    private boolean cadastrado() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enviou_id_push", false);
    }

    @Test
    public void cadastradoNoServidorComNomeEFotoNoMenu() throws Exception {
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        MainActivity activity = controller.get();
        assertTrue(AppRodando.esperar(this::cadastrado, 10000));
        assertEquals("Gil Matos", activity.nomeUsuario.getText().toString());

        // Foto do cabeçalho → câmera; a câmera grava a foto onde o app pediu.
        activity.relativeFoto.performClick();
        AppRodando.dialogo().findViewById(R.id.relative_tirar_foto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Foto deitada (EXIF 90°), com o canto de cima à esquerda vermelho e o resto azul.
        int[] cores = new int[640 * 480];
        for (int i = 0; i < cores.length; i++) cores[i] = i % 640 < 320 && i / 640 < 240 ? Color.RED : Color.BLUE;
        File arquivo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), destino.getLastPathSegment());
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            Bitmap.createBitmap(cores, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        ExifInterface exif = new ExifInterface(arquivo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // O recorte devolve sem caminho: vale o arquivo que a câmera gravou.
        ShadowActivity.IntentForResult recorte = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", recorte.intent.getAction());
        shadowOf(activity).receiveResult(recorte.intent, Activity.RESULT_OK, null);

        String prefixo = AppRodando.servidor().url() + "/cliente/foto/";
        assertTrue(AppRodando.esperar(() -> new CadastroBancoServico(app).obterDados().getStrUrlFoto().startsWith(prefixo), 10000));
        String url = new CadastroBancoServico(app).obterDados().getStrUrlFoto();
        // A enviada vem de pé, como a mostrada: o canto de cima à direita não é o azul da foto deitada.
        BufferedImage enviada = ImageIO.read(new URL(url));
        assertNotEquals(0x0000E0, enviada.getRGB(225, 75) & 0xE0E0E0);

        // Na próxima abertura o cabeçalho traz a foto que o servidor serve (300 x 300, a enviada).
        controller.pause().stop().destroy();
        MainActivity denovo = AppRodando.iniciar().get();
        assertTrue(AppRodando.esperar(() -> denovo.fotoUsuario.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) denovo.fotoUsuario.getDrawable()).getBitmap().getWidth() == 300, 10000));
    }

    /** O cadastro no servidor deixa uma linha só, com o id do cliente; sair pelas Configurações não deixa ninguém logado. */
    @Test
    public void cadastroGuardaOUsuarioUmaVezComOIdDoCliente() throws Exception {
        UsuarioDao dao = new UsuarioDao(app);
        Usuario doLogin = dao.recuperarTodos().get(0);
        dao.deletarTodos();
        doLogin.setId(100000); // um id local que não é o do cliente no servidor
        dao.salvar(doLogin);
        ActivityController<MainActivity> controller = AppRodando.iniciar();
        MainActivity activity = controller.get();
        assertTrue(AppRodando.esperar(this::cadastrado, 10000));
        List<Usuario> linhas = new UsuarioDao(app).recuperarTodos(); // o banco que o app abriu
        assertEquals(1, linhas.size());
        assertEquals(activity.user.getId(), linhas.get(0).getId());

        activity.mDrawerList.performItemClick(null, MenuEnum.CONFIGURACOES.ordinal() + 1, 0);
        AppRodando.esperar(() -> false, 300);
        AppRodando.fragmento(activity, ConfiguracoesFragment.class).btnDeslogar.performClick();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(new UsuarioDao(app).recuperaPorParametro("logado", "1").isEmpty());
    }

    @Test
    public void semRedeOCadastroTentaDeNovoEm10sESairDesloga() throws Exception {
        AtomicInteger terminados = new AtomicInteger();
        RequestQueue.RequestEventListener ouvinte = (pedido, evento) -> {
            if ("fazendo_login".equals(pedido.getTag()) && evento == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                terminados.incrementAndGet();
            }
        };
        VolleyHelper.init(app);
        VolleyHelper.getRequestQueue().addRequestEventListener(ouvinte);
        // A rede cai: todo pedido vai a um proxy que não existe.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ActivityController<MainActivity> controller;
        try {
            controller = AppRodando.iniciar();
            assertTrue(AppRodando.esperar(() -> terminados.get() == 1, 10000));
            assertFalse(cadastrado());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            VolleyHelper.getRequestQueue().removeRequestEventListener(ouvinte);
        }
        // A rede volta; o app tenta de novo 10 s depois da falha.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        AppRodando.esperar(() -> false, 1000);
        assertFalse(cadastrado());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(AppRodando.esperar(this::cadastrado, 10000));

        MainActivity activity = controller.get();
        activity.btnSairTxt.performClick();
        ((AlertDialog) AppRodando.dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRodando.esperar(() -> false, 100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(new UsuarioDao(app).recuperaPorParametro("logado", "1").isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
