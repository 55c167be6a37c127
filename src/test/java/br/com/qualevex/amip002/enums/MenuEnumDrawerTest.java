/*
 * Rebuilds the drawer's row list from the titulos and icones resources and checks that each
 * MenuEnum's getOpcao indexes the title it should open. If a title is added, removed or moved in
 * titulos without a matching change in MenuEnum, one of the assertions fails.
 */
package br.com.qualevex.amip002.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import br.com.qualevex.amip002.R;

/**
 * The drawer rows as ActivitySlidingMenu builds them (titulos without menu_app_sorte, icons by the
 * titulos index) must land on the MenuEnum whose getOpcao is the row's position.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuEnumDrawerTest {

    @Test
    public void linhaDoMenuAbreOMenuEnumDaMesmaPosicao() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        String[] titulos = res.getStringArray(R.array.titulos);
        TypedArray imgs = res.obtainTypedArray(R.array.icones);
        // Titles and icons are read with the same index, so the two arrays must have equal length.
        assertEquals(titulos.length, imgs.length());
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < titulos.length; i++) {
            if (!titulos[i].equals(app.getString(R.string.menu_app_sorte))) {
                // -1 is the default when index i holds no resource, so a title without an icon
                // fails, with the title as the message.
                assertNotEquals(titulos[i], -1, imgs.getResourceId(i, -1));
                linhas.add(titulos[i]);
            }
        }
        // TypedArray must be recycled once read.
        imgs.recycle();
        assertEquals("Início", linhas.get(MenuEnum.INICIO.getOpcao()));
        assertEquals("Compre SitPass", linhas.get(MenuEnum.COMPRE_SITPASS.getOpcao()));
        assertEquals("Veja horários", linhas.get(MenuEnum.VEJA_HORARIOS.getOpcao()));
        assertEquals("Planeje sua viagem", linhas.get(MenuEnum.PLANEJE_VIAGEM.getOpcao()));
        assertEquals("Meus alarmes", linhas.get(MenuEnum.MEUS_ALARMES.getOpcao()));
        assertEquals("Fale conosco", linhas.get(MenuEnum.FALE_CONOSCO.getOpcao()));
        assertEquals("Configurações", linhas.get(MenuEnum.CONFIGURACOES.getOpcao()));
        assertEquals("Sobre", linhas.get(MenuEnum.SOBRE.getOpcao()));
        // SOBRE must be the last row: the list size equals its position plus one, so no row lies
        // beyond the enum.
        assertEquals(MenuEnum.SOBRE.getOpcao() + 1, linhas.size());
    }
}
