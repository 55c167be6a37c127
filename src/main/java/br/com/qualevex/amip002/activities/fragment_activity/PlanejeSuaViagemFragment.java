/*
 * Shows the trip-planning screen and hands its logic to a PlanejeSuaViagemControle built around
 * this fragment and started before anything else reads the views. Origin and destination may
 * arrive as arguments. When no origin is given, the fragment starts the shared LocationController
 * and registers itself for a single location update. That update becomes the controller's origin
 * address. If either text is present, planning runs at once. Location results from the system,
 * back presses and list taps are forwarded to the controller or to LocationController, and the
 * origin hint falls back to the "my location" text when location is refused.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.controles.PlanejeSuaViagemControle;
import br.com.qualevex.amip002.interfaces.LocationChange;
import br.com.qualevex.amip002.listerners.LocationChangeListener;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.models.Endereco;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Classe resposável pela tela de Planejar sua Viagem.
 *
 */
public class PlanejeSuaViagemFragment extends Fragment implements LocationChange {

    /**
     * None of these view fields is assigned in this class. onActivityCreated reads escolheData,
     * escolheHoraSaida, meuLocalOrigem and meuLocalDestino only after startControler has run.
     */
    public ListView listView;
    public LinearLayout escolheData;
    public LinearLayout escolheHoraSaida;

    public TextView titleSugestao;
    public TextView horarioSaida;
    public TextView txtData;
    public TextView hourSelected;

    public ImageView salvarFavoritos, exibirFavoritos, exibirHistorico;
    public EditText meuLocalOrigem, meuLocalDestino;
    public ImageView imgBolinhaEndOrigem, imgBolinhaEndDestino;
    public RelativeLayout relativePlanejarViagem, relative_filtros;
    public ConstraintLayout selectTimeSelected;

    public View view;

    /**
     * Holds the origin address used by planning: it is written directly through enderecoOrigem,
     * both here and in onLocationChange.
     */
    private PlanejeSuaViagemControle planejarSuaViagemControle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.planeje_viagem_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        // The controller must exist and be started before the visibility and text calls below,
        // since those touch the view fields.
        planejarSuaViagemControle = new PlanejeSuaViagemControle(this);
        planejarSuaViagemControle.startControler();

        String origem = "";
        String destino = "";

        // When an accessibility service is on, the date and departure-time pickers are hidden.
        if (AccessibilityUtil.isAccessibilityActive(getContext())) {
            escolheData.setVisibility(View.GONE);
            escolheHoraSaida.setVisibility(View.GONE);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {

            origem = bundle.getString(Constantes.ORIGEM, "");
            // Unlike the origin key, the destination key is the literal "Destino", so callers must
            // use exactly that spelling.
            destino = bundle.getString("Destino", "");
        }

        // Location tracking starts only when no origin text was passed. A passed origin is shown
        // as text instead.
        if (activity != null && StringsUtils.isNullOrEmpty(origem)) {
            LocationController.getInstance().start(activity, false);
            LocationChangeListener.getInstance().addListener(this);
            // Seeds the origin with the activity's current coordinates only when the activity has
            // no origin address and is not using its own location as origin. A later location
            // update replaces it.
            if (activity.getEnderecoOrigem() == null && !activity.isMyLocationOrigem()) {
                Endereco endereco = new Endereco();
                endereco.setGeoPosicao(new GeoPosicao(activity.getLatLngPosicaoAtual()));
                planejarSuaViagemControle.enderecoOrigem = endereco;
            }
        } else if (!StringsUtils.isNullOrEmpty(origem)) {
            meuLocalOrigem.setText(origem);
        }

        if (!StringsUtils.isNullOrEmpty(destino)) {
            meuLocalDestino.setText(destino);
        }

        // A destination alone is enough to start planning. The origin is then whatever
        // enderecoOrigem holds at that moment.
        if (!StringsUtils.isNullOrEmpty(origem) || !StringsUtils.isNullOrEmpty(destino)) {
            planejarSuaViagemControle.planejarViagem();
        }
    }

    /**
     * Avisa o controlador que um item do listview foi selecionado
     *
     * @param v A View do item selecionado
     * @param position A posição do item selecionado
     */
    public void itemSelecionado(View v, int position) {
        planejarSuaViagemControle.itemSelecionado(v, position);
    }

    /**
     * onDestroy repeats the cleanup done in onDestroyView, so location stops whether only the view
     * or the whole fragment goes away.
     */
    public void onDestroy() {
        super.onDestroy();
        LocationController.getInstance().onDestroy();
        LocationChangeListener.getInstance().removeListener(this);
    }

    public void onDestroyView(){
        super.onDestroyView();
        LocationController.getInstance().onDestroy();
        LocationChangeListener.getInstance().removeListener(this);
    }

    public boolean onBackPressed() {

        return planejarSuaViagemControle.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is always passed to LocationController first. Only after that is the hint
        // updated.
        LocationController.getInstance().onActivityResult(requestCode, resultCode);
        // 1000: pedido de ativação da localização do aparelho
        if (getActivity() != null && requestCode == LocationController.REQUEST_VERIFICAR_GPS){
            // If the user declines to turn location on, the origin field shows the "my location"
            // text as hint and as spoken description.
            if (resultCode != Activity.RESULT_OK){
                meuLocalOrigem.setHint(getActivity().getResources().getString(R.string.minha_localizacao));
                meuLocalOrigem.setContentDescription(getActivity().getResources().getString(R.string.minha_localizacao));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LocationController.getInstance().onRequestPermissionsResult(requestCode);

        if (getActivity() != null){
            // The result arrays are ignored. The fragment checks the current permission state
            // directly instead.
            if (!PermissoesUtil.isPossuiPermissaoLocalizacao(getContext())){
                meuLocalOrigem.setHint(getActivity().getResources().getString(R.string.minha_localizacao));
                meuLocalOrigem.setContentDescription(getActivity().getResources().getString(R.string.minha_localizacao));
            }
        }
    }

    @Override
    public void onLocationChange() {
        try {
            // Unregistering first makes this a one-shot update: later fixes are ignored even if
            // the steps below fail.
            LocationChangeListener.getInstance().removeListener(this);
            LocationController.getInstance().onDestroy();
            GeoPosicao geoPosicao = minhaPosicao();
            Endereco endereco = new Endereco();
            endereco.setGeoPosicao(geoPosicao);
            MainActivity activity = (MainActivity) getActivity();
            planejarSuaViagemControle.enderecoOrigem = endereco;
            if (activity != null){
                imgBolinhaEndOrigem.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_setinha));
            }
        }catch (Exception e){
            // An exception before the assignment leaves enderecoOrigem unchanged. Because the
            // listener is already removed, no later update retries.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    private GeoPosicao minhaPosicao() {
        // Reads getLocation() twice, once for latitude and once for longitude.
        return new GeoPosicao(LocationController.getInstance().getLocation().getLatitude(), LocationController.getInstance().getLocation().getLongitude());
    }
    
    /**
     * Returns true only while the fragment is attached to an activity. Otherwise it returns false.
     */
    private boolean isAddressFromDevice() {

        boolean retorno = false;

        try {

            if (getActivity() != null) {
                retorno = true;
            }

        } catch (Exception ignored) {

        }

        return retorno;
    }
}
