package br.com.qualevex.amip002.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Spinner that picks several items (the weekdays of an alarm). A tap opens a multi-choice dialog;
 * the spinner shows the chosen names joined by commas. getmSelection()[i] tells whether item i is
 * chosen.
 */
public class MultiSelectionSpinner extends Spinner {

    private String[] itens = new String[0];
    private boolean[] mSelection = new boolean[0];
    private ArrayAdapter<String> adapterTexto;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapterTexto = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapterTexto);
    }

    public void setItems(String[] itens) {
        this.itens = itens;
        mSelection = new boolean[itens.length];
        atualizaTexto();
    }

    /**
     * Marks item index as chosen; the items already chosen stay.
     */
    @Override
    public void setSelection(int index) {
        mSelection[index] = true;
        atualizaTexto();
    }

    public boolean[] getmSelection() {
        return mSelection;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(itens, mSelection, (dialog, which, isChecked) -> {
                    mSelection[which] = isChecked;
                    atualizaTexto();
                })
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    private void atualizaTexto() {
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < itens.length; i++) {
            if (mSelection[i]) {
                texto.append(texto.length() == 0 ? "" : ", ").append(itens[i]);
            }
        }
        adapterTexto.clear();
        adapterTexto.add(texto.toString());
    }
}
