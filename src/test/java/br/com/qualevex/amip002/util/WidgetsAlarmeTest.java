/*
 * Checks two alarm widgets on a bare Activity: SwitchView reports only clicks and not setSwitchOn,
 * and MultiSelectionSpinner combines preset selections with toggles made in its dialog.
 */
package br.com.qualevex.amip002.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsAlarmeTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void switchAvisaSoOToqueDoUsuario() {
        SwitchView switchView = new SwitchView(activity, null);
        List<Boolean> avisos = new ArrayList<>();
        switchView.setOnSwitchChangeListener((view, isOn) -> avisos.add(isOn));

        // Setting the state in code must not call the listener; the click then toggles on to off,
        // giving a single false.
        switchView.setSwitchOn(true);
        assertEquals(0, avisos.size());

        switchView.performClick();
        assertEquals(List.of(false), avisos);
    }

    @Test
    public void diasMarcadosEEscolhidosNoDialogoSomam() {
        MultiSelectionSpinner spinner = new MultiSelectionSpinner(activity, null);
        spinner.setItems(new String[]{"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"});
        // Seg (0) and Dom (6) are preselected before the dialog opens.
        spinner.setSelection(0);
        spinner.setSelection(6);

        spinner.performClick();
        // Runs the main looper so the click's dialog is actually shown before it is read.
        ShadowLooper.idleMainLooper();
        ListView lista = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Qua is checked and Seg unchecked, which leaves Qua and Dom.
        lista.performItemClick(null, 2, 2);
        lista.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new boolean[]{false, false, true, false, false, false, true}, spinner.getmSelection());
    }
}
