/*
 * Checks the toolbar action for the Mulher Segura app in two states of the package manager. With
 * the package absent, it shows SecurityWomanFragment with its own toolbar colour, and its button
 * opens the store page. Once a package with a launcher activity is registered, the same action
 * launches that activity and leaves the fragment in place.
 */
package br.com.qualevex.amip002.activities;

import static br.com.qualevex.amip002.activities.InicioTest.acao;
import static br.com.qualevex.amip002.activities.InicioTest.tela;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.AppRodando;
import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.SecurityWomanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mulher Segura: sem o app instalado abre a tela própria; com ele instalado, abre o app. */
@RunWith(RobolectricTestRunner.class)
public class MulherSeguraTest {

    /**
     * Package used both in the store link and when registering the installed app.
     */
    private static final String PACOTE = "com.go.ssp.mulhersegura";

    @Test
    public void abreATelaOuOAppInstalado() throws Exception {
        MainActivity a = AppRodando.iniciar().get();
        AppRodando.dialogo().dismiss();
        acao(a, R.id.action_security_woman);
        Fragment tela = tela(a);
        assertTrue(tela instanceof SecurityWomanFragment);
        assertEquals(ContextCompat.getColor(a, R.color.toolbar_security_woman),
                ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        // Opening the screen itself starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        tela.requireView().findViewById(R.id.btn_baixar_app).performClick();
        assertEquals("market://details?id=" + PACOTE, shadowOf(a).getNextStartedActivity().getDataString());

        // Registers the package, its main activity and a MAIN/LAUNCHER filter. The filter is what
        // lets the package manager resolve a launch intent for the package.
        PackageInfo app = new PackageInfo();
        app.packageName = PACOTE;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PACOTE;
        ComponentName principal = new ComponentName(PACOTE, PACOTE + ".Principal");
        shadowOf(a.getPackageManager()).installPackage(app);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(principal);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(principal, filtro);

        acao(a, R.id.action_security_woman);
        Intent aberto = shadowOf(a).getNextStartedActivity();
        assertEquals(principal, aberto.getComponent());
        // After the app is launched, the current fragment is the same instance, so no new screen
        // was shown.
        assertSame(tela, tela(a));
    }
}
