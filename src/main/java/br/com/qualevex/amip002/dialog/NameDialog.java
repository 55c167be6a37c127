/*
 * Asks the user for a name and passes the trimmed value to a listener when save is pressed. Blank
 * input shows a short toast and keeps the dialog open. A valid name hides the keyboard and calls
 * updateName, and the listener must dismiss the dialog itself.
 */
package br.com.qualevex.amip002.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.qualevex.amip002.util.StringsUtils;

public class NameDialog extends DialogFragment {

    private NameListerner nameListerner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.name_dialog, container, false);

        final EditText edtName = view.findViewById(R.id.edit_name);
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Without a listener, save does nothing, not even validation.
            if (nameListerner != null) {
                // Trimming first turns whitespace-only input such as "  " into an empty string,
                // which is rejected below.
                final String nome = edtName.getText().toString().trim();
                if (StringsUtils.isNullOrEmpty(nome))
                    Toast.makeText(getActivity(), "Nome em branco", Toast.LENGTH_SHORT).show();
                else {
                    StaticsUtils.fechaTecladoEditText(getActivity(), edtName);
                    nameListerner.updateName(nome);
                }
            }
        });


        return view;
    }

    public void setNameListerner(NameListerner nameListerner) {
        this.nameListerner = nameListerner;
    }

    public interface NameListerner {
        void updateName(String nameUser);
    }
}
