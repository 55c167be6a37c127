/*
 * Shows a promotional dialog with no title and no cancel, holding a banner image and yes, no and
 * close buttons. Each button first dismisses the dialog and then reports its choice to the
 * optional listener. A caller gets one callback per tap, or none if no listener was set. Because
 * cancel is turned off, Back or a tap outside cannot close it without a callback.
 */
package br.com.qualevex.amip002.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.util.StaticsUtils;

public class DialogAppSorte extends DialogFragment {

    private Listerner listerner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_sorte, container, false);


        ((ImageView) view.findViewById(R.id.banner_app_sorte)).setImageBitmap(StaticsUtils
                .loadBitmap(R.drawable.banner_home_appsorte, getResources()));

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            // dismissAllowingStateLoss avoids an exception if the tap arrives after the host
            // activity has saved its state.
            dismissAllowingStateLoss();
            if (listerner != null)
                listerner.onClose();
        });

        view.findViewById(R.id.btn_sim).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listerner != null)
                listerner.onYes();
        });

        view.findViewById(R.id.btn_nao).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listerner != null)
                listerner.onNo();
        });

        setCancelable(false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        Window window = dialog.getWindow();
        // The title must be turned off before the dialog's content is set, which is why this
        // happens here on the new dialog rather than in onCreateView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setListerner(Listerner listerner) {
        this.listerner = listerner;
    }

    /**
     * Each callback runs after the dialog has already been dismissed.
     */
    public interface Listerner {
        void onYes();

        void onNo();

        void onClose();
    }
}
