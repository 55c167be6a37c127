package br.com.qualevex.amip002.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch of an alarm row. Only the user's taps reach the listener; setSwitchOn sets the
 * state quietly, so binding a row saves nothing.
 */
public class SwitchView extends SwitchCompat {

    public interface OnSwitchChangeListener {
        void onSwitchChange(SwitchView view, boolean isOn);
    }

    private OnSwitchChangeListener listener;
    private boolean silencioso;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener((botao, isOn) -> {
            if (!silencioso && listener != null) {
                listener.onSwitchChange(this, isOn);
            }
        });
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    public void setSwitchOn(boolean on) {
        silencioso = true;
        setChecked(on);
        silencioso = false;
    }
}
