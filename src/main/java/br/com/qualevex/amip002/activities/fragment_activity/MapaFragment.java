/*
 * Shows bus stops on a Google map with a search box, a radius bar and a filter list, leaving data
 * loading and drawing to MapaControle. onCreateView inflates the layout and, unless accessibility
 * is active, reads an optional center and stop list from the arguments and requests the map
 * asynchronously. onActivityCreated binds the widgets and starts the controller. When the map is
 * ready, the controller receives the GoogleMap and the fragment subscribes to
 * LocationChangeListener. Location updates, refused GPS checks and missing permissions all end in
 * setarLocalizacao, which recenters on the device position once per GPS-defined flag. With
 * accessibility active the map is hidden and full-size list layouts are used instead.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.controles.MapaControle;
import br.com.qualevex.amip002.interfaces.LocationChange;
import br.com.qualevex.amip002.listerners.LocationChangeListener;
import br.com.qualevex.amip002.servicos.rmtc.LocalizacaoServico;
import br.com.qualevex.amip002.servicos.rmtc.PontoRequisicaoServico;
import br.com.qualevex.amip002.util.ListViewRmtc;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StringsUtils;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class MapaFragment extends Fragment implements OnMapReadyCallback, LocationChange {

    /**
     * Root inflated in onCreateView; also returned by getView and used for every findViewById
     * here.
     */
    private View map;
    public RelativeLayout relativeEdit;
    /**
     * Center taken from the arguments or set through centerLocation; verificaAcessibilidade checks
     * it to decide whether data can be loaded without a GPS fix.
     */
    public LatLng centeLocation;
    private MapaControle controler = new MapaControle();
    public ImageView imagemSeta;
    public ImageView imageFiltroPonto;
    public ImageView imageFiltroPasse;
    public SeekBar seekBarRaio;
    public LinearLayout llListaInclude;
    public LinearLayout llListaFull;
    public ListViewRmtc listViewFiltros;
    public RelativeLayout relativeAvisoPontosVenda;
    public ImageView imageLupa;
    public FrameLayout containerLista;
    public ImageView iconDelete;
    public EditText editBuscaPonto;
    public LinearLayout linearCarregando;

    ArrayList<PontoRequisicaoServico.RespostaPontoLinhas> list;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        map = inflater.inflate(R.layout.mapa_layout, container, false);
        FrameLayout layout = map.findViewById(R.id.relative_maps);

        // With accessibility on, the map container is hidden and this method neither reads the
        // arguments nor requests the map, so the list path in verificaAcessibilidade does the
        // setup.
        if (AccessibilityUtil.isAccessibilityActive(getActivity())) {
            layout.setVisibility(View.GONE);
        } else {
            controler.iniciaInfoWindowSitPass(map);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Only the presence of "Ponto" is checked; the coordinates come from the separate
                // "lat" and "lng" keys, and Bundle.getDouble gives 0.0 for a missing key.
                if (bundle.containsKey("Ponto")) {
                    this.centeLocation = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
                }
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            if (mapFragment != null) {
                // onMapReady on this fragment is called later, once the map is loaded.
                mapFragment.getMapAsync(this);
            }
            if(bundle != null) {
                if (bundle.containsKey("todos_pontos")) {
                    list = bundle.getParcelableArrayList("todos_pontos");
                }
            }
        }
        return map;
    }

    /**
     * Returns the root kept from onCreateView, which is null only before that method has run.
     */
    @Override
    public View getView() {
        return map;
    }

    public void centerLocation(LatLng centeLocation) {
        this.centeLocation = centeLocation;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imagemSeta = map.findViewById(R.id.imagem_seta);
        seekBarRaio = map.findViewById(R.id.seek_bar_raio);
        listViewFiltros = map.findViewById(R.id.lista_filtros);
        editBuscaPonto = map.findViewById(R.id.edit_pesquisa);
        iconDelete = map.findViewById(R.id.icon_delete);
        relativeAvisoPontosVenda = map.findViewById(R.id.relative_aviso_pontos_venda);
        relativeEdit = map.findViewById(R.id.relative_edit);
        containerLista = map.findViewById(R.id.container_lista);
        linearCarregando = map.findViewById(R.id.linear_carregando);
        llListaFull = map.findViewById(R.id.ll_lista_full);
        llListaInclude = map.findViewById(R.id.ll_lista_include);
        imageLupa = map.findViewById(R.id.icone_lupa);
        imageFiltroPonto = map.findViewById(R.id.icone_ponto_filtro);
        imageFiltroPasse = map.findViewById(R.id.icone_passe_filtro);

        // Starts the controller only after all widget fields are bound, and passes it the same
        // arguments read in onCreateView.
        controler.startMapaControler(getActivity(), getArguments(), this);
        verificaAcessibilidade();

    }

    /**
     * Restores the search text held by MainActivity on each start. The delete icon is shown only
     * for non-empty text, and null is turned into an empty string before setText. Hosts other than
     * MainActivity are skipped.
     */
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof MainActivity) {
            String textSearch = ((MainActivity) getActivity()).textSearch;
            if (StringsUtils.isNullOrEmpty(textSearch)) {
                iconDelete.setVisibility(View.GONE);
                textSearch = "";
            } else {
                iconDelete.setVisibility(View.VISIBLE);
            }
            editBuscaPonto.setText(textSearch);
            editBuscaPonto.requestFocus();
        }
    }

    /**
     * Runs only when accessibility is active. It stretches the three list containers to fill their
     * parents, hides the magnifier and the radius bar, and shows the list and the search box. Data
     * is filled at once if a center exists or MainActivity already has a GPS-defined location.
     * Location tracking then starts here because onMapReady is not requested on this path.
     */
    private void verificaAcessibilidade() {
        if (AccessibilityUtil.isAccessibilityActive(getContext())) {
            ViewGroup.LayoutParams layoutParams1 = llListaFull.getLayoutParams();
            layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llListaFull.setLayoutParams(layoutParams1);

            ViewGroup.LayoutParams layoutParams = llListaInclude.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llListaInclude.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = containerLista.getLayoutParams();
            layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLista.setLayoutParams(layoutParams2);

            imageLupa.setVisibility(View.GONE);
            View view = map.findViewById(R.id.layout_seek_raio);
            view.setVisibility(View.GONE);
            containerLista.setVisibility(View.VISIBLE);
            relativeEdit.setVisibility(View.VISIBLE);
            // Assumes the context is a MainActivity, the same assumption made in the location
            // methods below.
            if (this.centeLocation != null || (getContext() != null && ((MainActivity) getContext()).isPossuiLocalDefinidoGps()))
                controler.setaDados();
            LocationController.getInstance().start(getActivity(), true);
            LocationChangeListener.getInstance().addListener(this);
        }
    }

    /**
     * Location updates are stopped and this listener removed here as well as in onDestroyView, so
     * both teardown paths leave no subscription.
     */
    public void onDestroy() {
        super.onDestroy();
        LocationController.getInstance().onDestroy();
        LocationChangeListener.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocationController.getInstance().onDestroy();
        LocationChangeListener.getInstance().removeListener(this);
        // Releases the info window created by iniciaInfoWindowSitPass in onCreateView.
        controler.destroyInfoWindowSitPass();

        Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment.isResumed()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(mapFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Lets the host ask whether the controller consumed the back press; the result comes straight
     * from the controller.
     */
    public boolean onBackPressed() {
        return controler.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (controler != null) {

            // The controller must hold the map before setaDados, which draws on it.
            controler.googleMap = googleMap;

            // Turns off the map toolbar that would otherwise appear over selected markers.
            controler.googleMap.getUiSettings().setMapToolbarEnabled(false);
            controler.setaDados();

            // Location tracking and the my-location layer need a live activity; the layer is
            // enabled only when location permission is granted.
            if (getActivity() != null) {

                LocationController.getInstance().start(getActivity(), true);
                LocationChangeListener.getInstance().addListener(this);

                if (PermissoesUtil.isPossuiPermissaoLocalizacao(getActivity())) {
                    controler.googleMap.setMyLocationEnabled(true);
                    controler.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }

            // Stops passed in the arguments are drawn only after setaDados has filled the map.
            if(list != null)
                controler.mostrarMarketsCenter(list);
        }
    }

    /**
     * When LocationController reports its default location, the GPS-defined flag is cleared, so
     * setarLocalizacao treats the next position as new and recenters. Each update is also sent
     * through LocalizacaoServico before the map is updated.
     */
    @Override
    public void onLocationChange() {
        if (getContext() != null && LocationController.getInstance().isLocationDefault()) {
            ((MainActivity) getContext()).setPossuiLocalDefinidoGps(false);
        }

        LocalizacaoServico.enviarLocalizacao();

        setarLocalizacao();
    }

    /**
     * Forwards the result to LocationController. If the GPS-settings request comes back with
     * anything but RESULT_OK, the map is still positioned from the controller's current location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationController.getInstance().onActivityResult(requestCode, resultCode);
        if (getActivity() != null && requestCode == LocationController.REQUEST_VERIFICAR_GPS) {
            if (resultCode != Activity.RESULT_OK) {
                setarLocalizacao();
            }
        }
    }

    /**
     * Forwards the result to LocationController; if location permission is still missing
     * afterwards, the map is positioned with what the controller has.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LocationController.getInstance().onRequestPermissionsResult(requestCode);
        if (getActivity() != null && !PermissoesUtil.isPossuiPermissaoLocalizacao(getContext())) {
            setarLocalizacao();
        }
    }

    /**
     * Shows the first-time notice, then recenters only while MainActivity has no GPS-defined
     * location. It moves the GPS marker, redraws the stops around that point and clears the search
     * text. It enables the my-location layer when a map exists and permission is granted. Any
     * exception is logged by message to Crashlytics and the method returns.
     */
    private void setarLocalizacao() {
        try {
            if (getContext() != null) {
                ((MainActivity) getContext()).chamaDialogAvisoPrimeiraVez();
                if (!((MainActivity) getContext()).isPossuiLocalDefinidoGps()) {
                    Location location = LocationController.getInstance().getLocation();

                    ((MainActivity) getContext()).setPossuiLocalDefinidoGps(true);
                    controler.atualizaMakerGps(new LatLng(location.getLatitude(), location.getLongitude()));
                    controler.redesenhaPontos(new LatLng(location.getLatitude(), location.getLongitude()), true);
                    controler.resetTextSearch();
                }

                if (controler.googleMap != null && PermissoesUtil.isPossuiPermissaoLocalizacao(getActivity())) {
                    controler.googleMap.setMyLocationEnabled(true);
                    controler.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
