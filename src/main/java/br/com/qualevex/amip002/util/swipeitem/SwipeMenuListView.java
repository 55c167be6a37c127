/*
 * setAdapter wraps the caller's adapter in AdapterMenu, whose getView puts each row view inside a
 * Linha that carries that row's SwipeMenu buttons behind it. dispatchTouchEvent finds the row
 * under the press, decides whether the move is a horizontal swipe, slides the row with desloca
 * while the finger moves and snaps it open or shut on release. linhaAberta is the state shared by
 * the touch code, the button clicks and getView, and there is at most one open row. A Linha asks
 * menuCreator for its items only in its constructor, so setMenuCreator must come before
 * setAdapter; rows already built keep their menus.
 */
package br.com.qualevex.amip002.util.swipeitem;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left under the finger to show the actions that the menu creator put in
 * a SwipeMenu. A row left more than half open stays open; touching another row closes it. A tap on
 * an action calls the listener with the row's position; the row closes unless it returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The system touch slop in pixels; a move must go further than this sideways before it counts
     * as a swipe.
     */
    private final int toqueMinimo;
    private float downX;
    private float downY;
    /**
     * The touched row's offset at the press, so dragging an already open row continues from where
     * it is: menu 200 px wide, inicioX -200, finger moves 120 right, row goes to -80.
     */
    private float inicioX;
    private boolean arrastando;
    private Linha linhaTocada;
    private Linha linhaAberta;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toqueMinimo = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows belong to the old adapter, so the open-row mark is dropped with them.
        linhaAberta = null;
        super.setAdapter(adapter == null ? null : new AdapterMenu(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN this uses the previous press's downX; the DOWN case does not read it.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                arrastando = false;
                int posicao = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, while getChildAt takes an index among
                // visible children: first visible 5, touched position 7, child 2.
                View filho = posicao == INVALID_POSITION ? null : getChildAt(posicao - getFirstVisiblePosition());
                linhaTocada = filho instanceof Linha ? (Linha) filho : null;
                // A press anywhere but the open row closes it at once; a press on the open row
                // keeps it, so it can be dragged further or its buttons tapped.
                if (linhaAberta != null && linhaAberta != linhaTocada) {
                    linhaAberta.desloca(0);
                    linhaAberta = null;
                }
                inicioX = linhaTocada == null ? 0 : linhaTocada.conteudo.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs a touched row, a menu with width (no items means width 0 and no
                // swipe), and a sideways move past the slop that is larger than the vertical one.
                // With slop 16, dx -20 and dy 5 start a swipe; dy 30 leaves the move to the list's
                // scrolling.
                if (!arrastando && linhaTocada != null && linhaTocada.menuView.getWidth() > 0
                        && Math.abs(dx) > toqueMinimo && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    arrastando = true;
                    // The children and the list forget the press, so no click or long press follows.
                    MotionEvent cancela = MotionEvent.obtain(ev);
                    cancela.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancela);
                    cancela.recycle();
                    // The enclosing views stop taking the gesture for themselves while the row is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (arrastando) {
                    linhaTocada.desloca(inicioX + dx);
                    // The move is consumed here and never reaches super, so the list does not
                    // scroll during the drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (arrastando) {
                    arrastando = false;
                    // The row opens when the final offset is more than half the menu width to the
                    // left. Menu 200 px, inicioX 0: dx -120 gives 120 > 100, so it snaps to -200;
                    // dx -80 snaps back to 0. A cancel is decided the same way.
                    boolean abre = -(inicioX + dx) > linhaTocada.menuView.getWidth() / 2f;
                    linhaTocada.desloca(abre ? -linhaTocada.menuView.getWidth() : 0);
                    linhaAberta = abre ? linhaTocada : null;
                    return true;
                }
                break;
        }
        // Presses that never became a swipe go through normal ListView handling, which lets row
        // clicks and the menu buttons receive their taps.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A row: the menu at the right, under the adapter's own view.
     */
    private class Linha extends FrameLayout {
        private final SwipeMenu menu = new SwipeMenu();
        private final LinearLayout menuView;
        private View conteudo;
        private int posicao;

        Linha(Context context) {
            super(context);
            // Without a creator the menu stays empty, menuView has width 0 and the row never
            // swipes.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int indice = i;
                View botao = menu.getMenuItems().get(i).criaView();
                botao.setOnClickListener(v -> {
                    // posicao is read at click time, so a recycled row reports the position it
                    // currently shows.
                    if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(posicao, menu, indice)) {
                        desloca(0);
                        linhaAberta = null;
                    }
                });
                menuView.addView(botao);
            }
            // Added before the content, so the content view, added later, is drawn on top and
            // covers the menu while closed.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setConteudo(View view) {
            if (view != conteudo) {
                // The adapter may hand back a view still inside another parent; addView throws for
                // a view that has one, so it is detached first.
                removeView(conteudo);
                ViewGroup pai = (ViewGroup) view.getParent();
                if (pai != null) {
                    pai.removeView(view);
                }
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                conteudo = view;
            }
        }

        /**
         * Moves the row's view to x (from minus the menu width to 0); the menu shows only while it
         * is uncovered, so it never takes the touches of a closed row.
         */
        void desloca(float x) {
            // Clamped to the menu's range: menu 200 px, x -250 becomes -200 and x 30 becomes 0.
            x = Math.max(-menuView.getWidth(), Math.min(0, x));
            conteudo.setTranslationX(x);
            menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Hands each row of the caller's adapter to the list inside a Linha.
     */
    private class AdapterMenu implements WrapperListAdapter {
        private final ListAdapter adapter;

        AdapterMenu(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled Linha is reused with its menu buttons; its inner view goes to the
            // caller's adapter as convertView so that adapter can recycle too.
            Linha linha = convertView instanceof Linha ? (Linha) convertView : new Linha(getContext());
            linha.setConteudo(adapter.getView(position, linha.conteudo, linha));
            linha.posicao = position;
            // A recycled row may have been open for another position, so it is shown closed and
            // stops being the open row.
            linha.desloca(0);
            if (linha == linhaAberta) {
                linhaAberta = null;
            }
            return linha;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the caller's adapter itself, so its data change notices reach
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
