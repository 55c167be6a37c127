/*
 * Screen for following a bus on a map. The fragment inflates its layout and hands the activity,
 * itself and its arguments to MapaAcompanhamentoControle, keeping the screen awake meanwhile. It
 * also listens to a SeekBar that picks the warning time, storing the raw progress and showing the
 * minutes in valorMinEspera. When its view is torn down it stops the controller and removes the
 * nested map fragment if that one is still resumed. verificaAcessibilidade stretches
 * lay_accessibilidade to fill its parent when AccessibilityUtil reports accessibility as active.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.animacao.SlidingDrawerRmtc;
import br.com.qualevex.amip002.controles.MapaAcompanhamentoControle;
import br.com.cyderio.framework.utils.AccessibilityUtil;

public class MapaAcompanhamentoFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    public View viewMap;
    public RelativeLayout relativeCarregando;
    public LinearLayout llSelecionarAlerta;
    public TextView txtSelecionarAlerta;
    public TextView txtProximaAtualizacao;
    public TextView linhaAcompanha;
    public TextView endPonto;
    public TextView horaAtualizacao;
    public TextView tempoRestante;
    public TextView pontoOnibus;
    public TextView descricaoLinhaAcompanha;
    public RelativeLayout relativeLayoutAcomp;
    public RelativeLayout relativeHandler;
    public LinearLayout lay_accessibilidade;
    public RecyclerView recyclerOutrasLinhas;
    public TextView titleOutrasLinhas;
    public SlidingDrawerRmtc slidingDrawerRmtc;
    /**
     * One controller per fragment, initialised during onCreateView and stopped in onDestroyView.
     */
    private MapaAcompanhamentoControle controle = new MapaAcompanhamentoControle();
    public TextView valorMinEspera;
    /**
     * Raw SeekBar progress, kept without the five-minute offset that the displayed text adds.
     */
    public int valorEscolhido;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewMap = inflater.inflate(R.layout.acompanha_onibus, container, false);
        // Called after viewMap is assigned, so the controller can already look up views in it, but
        // before the view is attached.
        controle.initController(getActivity(),this,getArguments());

        // The flag is set on the hosting activity's window, so it covers the whole activity, not
        // only this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return viewMap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controle.onDestroy();

        // A missing map fragment, or one that is not resumed, is left alone.
        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.mapa_acompanhamento);
        if (mapFragment != null && mapFragment.isResumed()) {

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(mapFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valorEscolhido = progress;
        // Joins avisar_em, a space, progress plus five, a space, then minutos and do_ponto with no
        // space between them. Progress 0 shows 5 minutes and progress 10 shows 15, so the lowest
        // warning offered is five minutes.
        valorMinEspera.setText(String.format("%s%s%s%s%s%s", getActivity().getResources().getString(R.string.avisar_em), " ", String.valueOf(progress + 5), " ", getActivity().getResources().getString(R.string.minutos), getActivity().getResources().getString(R.string.do_ponto)));

    }

    /**
     * Only progress changes matter; the start and end of a drag need no action.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Requires lay_accessibilidade to be assigned and to already have layout params; when
     * accessibility is off nothing changes.
     */
    public void verificaAcessibilidade() {
        if (AccessibilityUtil.isAccessibilityActive(getContext())) {
            ViewGroup.LayoutParams layoutParams = lay_accessibilidade.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lay_accessibilidade.setLayoutParams(layoutParams);
        }
    }
}
