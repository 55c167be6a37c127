/*
 * Builds a SwipeMenuListView whose rows carry one delete item 100 px wide, drags a row left with
 * synthetic touch events, and checks that the row content slides by exactly the menu width. It
 * then checks that clicking the item reports position and index to the listener and closes the
 * row.
 */
package br.com.qualevex.amip002.util.swipeitem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    /**
     * Minimal row: a 60 px TextView, so rows have a height for touches to hit, with a single view
     * type and no id.
     */
    private static class Linha implements Item {
        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            TextView view = new TextView(inflater.getContext());
            view.setHeight(60);
            return view;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public String getId() {
            return null;
        }
    }

    @Test
    public void arrastarUmaLinhaMostraExcluirQueAvisaSuaPosicao() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SwipeMenuListView lista = new SwipeMenuListView(activity, null);
        List<Item> itens = new ArrayList<>();
        itens.add(new Linha());
        ArrayAdapter adapter = new ArrayAdapter(activity, itens);
        lista.setAdapter(adapter);
        lista.setMenuCreator(menu -> {
            SwipeMenuItem excluir = new SwipeMenuItem(activity);
            excluir.setBackground(new ColorDrawable(0xFFF93F25));
            excluir.setWidth(100);
            excluir.setTitle("Excluir");
            menu.addMenuItem(excluir);
        });
        List<Integer> cliques = new ArrayList<>();
        // Encodes position × 10 + index in one number; List.add returns true, so the listener
        // returns false, after which the row is expected to close.
        lista.setOnMenuItemClickListener((position, menu, index) -> !cliques.add(position * 10 + index));
        activity.setContentView(lista);
        // The adapter shows the caller's list: a row added to it appears after the notice.
        itens.add(new Linha());
        adapter.notifyDataSetChanged();
        // Runs the main looper so the list lays out both rows before they are read.
        ShadowLooper.idleMainLooper();

        // Row at position 1; inside it, child 0 holds the menu and child 1 the content.
        ViewGroup linha = (ViewGroup) lista.getChildAt(1);
        View conteudo = linha.getChildAt(1);
        float y = linha.getTop() + linha.getHeight() / 2f;
        // Down at x 300, then moves to 200 and 150: a 150 px drag, more than the 100 px menu,
        // which is why the content stops at -100.
        toque(lista, MotionEvent.ACTION_DOWN, 300, y);
        toque(lista, MotionEvent.ACTION_MOVE, 200, y);
        toque(lista, MotionEvent.ACTION_MOVE, 150, y);
        toque(lista, MotionEvent.ACTION_UP, 150, y);
        assertEquals(-100f, conteudo.getTranslationX(), 0);

        View excluir = ((ViewGroup) linha.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, ((View) excluir.getParent()).getVisibility());
        excluir.performClick();
        // Position 1 and item index 0 give 1 × 10 + 0 = 10.
        assertEquals(List.of(10), cliques);
        assertEquals(0f, conteudo.getTranslationX(), 0);
    }

    private static void toque(View view, int acao, float x, float y) {
        long agora = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0; the event is
        // recycled once dispatched.
        MotionEvent evento = MotionEvent.obtain(agora, agora, acao, x, y, 0);
        view.dispatchTouchEvent(evento);
        evento.recycle();
    }
}
