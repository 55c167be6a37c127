package br.com.qualevex.amip002.animacao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Drawer that opens from the top of the bus-tracking screen. It is a vertical LinearLayout: its
 * first child is the content, shown only while open; the children after it (the handle) always
 * show below the content. It starts closed. Whoever owns the handle calls open and close; both
 * tell the listeners.
 */
public class SlidingDrawerRmtc extends LinearLayout {

    private static final int DURACAO_ANIMACAO = 300;

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private boolean aberto;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public SlidingDrawerRmtc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getConteudo().setVisibility(GONE);
    }

    private View getConteudo() {
        return getChildAt(0);
    }

    public boolean isOpened() {
        return aberto;
    }

    public void open() {
        aberto = true;
        getConteudo().setVisibility(VISIBLE);
        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    /**
     * Opens with the content sliding down from the top edge.
     */
    public void animateOpen() {
        open();
        Animation animacao = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animacao.setDuration(DURACAO_ANIMACAO);
        getConteudo().startAnimation(animacao);
    }

    public void close() {
        aberto = false;
        getConteudo().setVisibility(GONE);
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }
}
