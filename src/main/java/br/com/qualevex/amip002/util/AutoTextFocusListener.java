/*
 * When the city auto-complete field loses focus, this listener runs that field's validator, which
 * can replace text that is not in its word list; focus changes on other views are ignored.
 */
package br.com.qualevex.amip002.util;

import android.view.View;
import android.widget.AutoCompleteTextView;

import br.com.qualevex.amip002.R;

public class AutoTextFocusListener implements View.OnFocusChangeListener {


    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.auto_complete_cidade && !hasFocus) {
            ((AutoCompleteTextView) v).performValidation();
        }
    }
}
