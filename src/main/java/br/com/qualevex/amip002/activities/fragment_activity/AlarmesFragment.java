/*
 * Inflates the alarm screen layout and keeps its root view, then passes the fragment to a new
 * AlarmeControle built on the host activity. The list and message fields are public and are not
 * assigned in this class.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.controles.AlarmeControle;
import br.com.qualevex.amip002.util.ListViewRmtc;

public class AlarmesFragment extends Fragment{

    public View viewAlarmes;
    public ListViewRmtc listaAlarmes;
    public TextView menSemAlarme;

    public AlarmesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        viewAlarmes = inflater.inflate(R.layout.alarmes_layout, container, false);
        return viewAlarmes;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewAlarmes is already set when the controller receives this
        // fragment.
        new AlarmeControle(getActivity()).startFragmentControler(this);
    }
}
