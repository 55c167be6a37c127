/*
 * Shows a chosen transit route as a list of step entries and as map lines and markers, and runs a
 * guided trip that follows the device location along it. The route comes from the hosting
 * MainActivity. configuraListViewDePassos turns it into list entries and redraws the map.
 * populaHashPontosPolyline builds posicoesSteps, a position list in the same order as the entries,
 * with one per step plus one per transit arrival stop. While a trip runs, onLocationChange moves
 * currentLocationStep to the first position within 50 m, rebuilds the list, moves the camera and,
 * with accessibility on, announces approaching stops; the start/stop button's tag records whether
 * a trip is running.
 */
package br.com.qualevex.amip002.activities.fragment_activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.MainActivity;
import br.com.qualevex.amip002.adapter.ArrayAdapter;
import br.com.qualevex.amip002.adapter.TrajetoEscolhidoAdapter;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.controles.LocationController;
import br.com.qualevex.amip002.interfaces.LocationChange;
import br.com.qualevex.amip002.listerners.LocationChangeListener;
import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.util.Constantes;
import br.com.qualevex.amip002.util.PermissoesUtil;
import br.com.qualevex.amip002.util.StaticsUtils;
import br.com.cyderio.framework.models.GeoPosicao;
import br.com.cyderio.framework.utils.AccessibilityUtil;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationChange so that, once added to LocationChangeListener, it receives
 * onLocationChange on each new fix.
 */
public class TrajetoEscolhidoFragment extends Fragment implements LocationChange {

    private GoogleMap googleMap;
    private ProgressDialog progressCarregando;
    private ListView listaPassos;
    private RelativeLayout relativeMapa, relativeViagemGuiada, relativeSetaViagemGuiada;
    /**
     * Read once from MainActivity in onViewCreated; list building, drawing and the position list
     * all walk its legs and steps.
     */
    private PlanejarViagemModel.Route routeEscolhido;
    private TextView partidaChegadaTrajeto, distanciaTrajeto, tempoViagemTrajeto;
    /**
     * Last fix received; stays null until the first one, which lets onLocationChange frame the
     * whole route once and only follow the user afterwards.
     */
    private Location markerUsuario;
    /**
     * Holds one entry per step plus one per arrival stop, the same count and order the list
     * entries use, so an index found here also selects the matching list entry.
     */
    private final ArrayList<GeoPosicao> posicoesSteps = new ArrayList<>();
    private ArrayAdapter arrayAdapter;
    private TextView nomeViagemGuiada;
    /**
     * Index into posicoesSteps of the last position reached; reset to 0 when a trip starts, so the
     * first entry counts as current until a stop is matched.
     */
    private int currentLocationStep = 0;
    /**
     * Set when the reached position is the last one, which ends the trip on that update.
     */
    private boolean isUltimoStep;
    /**
     * Step of the last list entry marked current, rebuilt with the list and read by the spoken
     * distance warnings.
     */
    private PlanejarViagemModel.Step currentStep = null;
    public String horarioBusChegada;

    /**
     * Backing list shared with arrayAdapter; it is cleared and refilled in place, then the adapter
     * is notified.
     */
    private final List<Item> itemsSuggests;

    public TrajetoEscolhidoFragment(){
        currentStep = null;
        this.itemsSuggests = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_trajeto_escolhido, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map arrives later through the callback, which sets the listeners and redraws the
        // route once googleMap exists.
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapa_viagem_guiada);
        supportMapFragment.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            setListeners();
            iniciaMapa();
        });

        // The cast requires the fragment to be hosted by MainActivity.
        routeEscolhido = ((MainActivity) getActivity()).getRouteEscolhido();

        listaPassos = view.findViewById(R.id.lista_passos);

        relativeMapa = view.findViewById(R.id.relative_mapa);

        partidaChegadaTrajeto = view.findViewById(R.id.partida_chegada_trajeto);

        tempoViagemTrajeto = view.findViewById(R.id.tempo_viagem_trajeto);

        distanciaTrajeto = view.findViewById(R.id.distancia_trajeto);

        relativeViagemGuiada = view.findViewById(R.id.relative_viagem_guiada);

        nomeViagemGuiada = view.findViewById(R.id.txt_viagem_guiada);

        relativeSetaViagemGuiada = view.findViewById(R.id.relative_seta_viagem_guiada);
        // The arrow shows while no trip is running and is hidden when one starts.
        relativeSetaViagemGuiada.setVisibility(View.VISIBLE);

        arrayAdapter = new ArrayAdapter(getActivity(), itemsSuggests);

        listaPassos.setAdapter(arrayAdapter);

        View txtItinerario = view.findViewById(R.id.txt_itinerario);

        // The itinerary heading is shown only when accessibility is active.
        txtItinerario.setVisibility(AccessibilityUtil.isAccessibilityActive(getContext())? View.VISIBLE: View.GONE);

        // Builds the entries in non-GPS mode before any location is known.
        configuraListViewDePassos(true, false);

        // If the map is not ready yet this does nothing, because every listener is set inside the
        // googleMap check; the map callback calls it again.
        setListeners();

        populaHashPontosPolyline();
    }

    private void populaHashPontosPolyline() {
        try {
            posicoesSteps.clear();
            // Steps of every leg go into one flat list, in the same order
            // configuraListViewDePassos adds its entries.
            for (PlanejarViagemModel.Leg leg : routeEscolhido.legs) {
                for (int i = 0; i < leg.steps.size(); i++) {
                    PlanejarViagemModel.Step step = leg.steps.get(i);
                    // Each step sits at its start, but a last step without a stop (the walk to the
                    // destination) sits at its end, so that reaching the destination matches the
                    // last entry.
                    boolean isUltimoPasso = leg == routeEscolhido.legs.get(routeEscolhido.legs.size() - 1) && i == leg.steps.size() - 1;
                    posicoesSteps.add(isUltimoPasso && step.transit_details == null
                            ? new GeoPosicao(step.end_location.lat, step.end_location.lng)
                            : new GeoPosicao(step.start_location.lat, step.start_location.lng));
                    // The stop position goes right after its step, matching the separate stop
                    // entry in the list.
                    boolean hasStop = (step.transit_details != null)
                            && (step.transit_details.arrival_stop != null)
                            && !step.transit_details.arrival_stop.name.isEmpty();
                    if (hasStop) {
                        posicoesSteps.add(new GeoPosicao(step.transit_details.arrival_stop.location.lat,
                                step.transit_details.arrival_stop.location.lng));
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way leaves the positions gathered so far and only records the
            // exception.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setListeners() {
        if (googleMap != null) {
            // The my-location layer is turned on only if a fine or coarse location permission is
            // held.
            if (PermissoesUtil.isPossuiPermissaoAccessFineLocation(requireContext()) ||
                    PermissoesUtil.isPossuiPermissaoAccessCoarseLocation(requireContext())) {
                googleMap.setMyLocationEnabled(true);
            }

            relativeViagemGuiada.setOnClickListener(view -> {
                // A null or empty tag means no trip is running, so a click starts one; the stop
                // tag makes the same button stop it.
                if (relativeViagemGuiada.getTag() == null || relativeViagemGuiada.getTag().equals("")) {
                    iniciarViagemGuiada();
                } else if (relativeViagemGuiada.getTag().equals(Constantes.PARAR_VIAGEM)) {
                    pararViagemguiada();
                }
            });
            // Returning true replaces the map's own recentering with a zoom-16 move to the last
            // fix.
            googleMap.setOnMyLocationButtonClickListener(() -> {
                centralizaMarker();
                return true;
            });
        }
    }

    private void iniciarViagemGuiada() {
        if (getActivity() != null) {
            currentLocationStep = 0;
            currentStep = null;
            // The dialog stays until the first fix dismisses it; cancelling it stops the trip.
            progressCarregando = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.carregando), true);
            progressCarregando.setCancelable(true);
            progressCarregando.setOnCancelListener(dialogInterface -> pararViagemguiada());

            // Registering makes onLocationChange run for each fix the controller delivers.
            LocationChangeListener.getInstance().addListener(this);
            LocationController.getInstance().start(getActivity(), false);
        }
        isUltimoStep = false;
        relativeSetaViagemGuiada.setVisibility(View.GONE);
        nomeViagemGuiada.setText(getActivity().getResources().getString(R.string.parar_viagem_guiada));
        relativeViagemGuiada.setBackgroundColor(Color.RED);
        // This tag switches the shared button and onBackPressed into stop mode.
        relativeViagemGuiada.setTag(Constantes.PARAR_VIAGEM);
        relativeViagemGuiada.setContentDescription(getString(R.string.parar_viagem_guiada));
        AccessibilityUtil.showMenAccessibilty(getContext(), getString(R.string.viagem_guiada_iniciada));
        setMapaVisivel(true);
    }

    /**
     * Rebuilds the entries in non-GPS mode, unregisters from location updates and puts the button
     * back in start mode.
     */
    private void pararViagemguiada() {
        configuraListViewDePassos(true, false);
        dimissDialogCarregando();
        LocationController.getInstance().stop();
        LocationChangeListener.getInstance().removeListener(this);
        relativeSetaViagemGuiada.setVisibility(View.VISIBLE);
        nomeViagemGuiada.setText(getActivity().getResources().getString(R.string.viagem_guiada));
        relativeViagemGuiada.setBackgroundResource(R.color.azul_claro_rmtc);
        // The empty tag sends the next click back to iniciarViagemGuiada.
        relativeViagemGuiada.setTag("");
        relativeViagemGuiada.setContentDescription(getString(R.string.comecar_viagem_guiada));
        AccessibilityUtil.showMenAccessibilty(getContext(), getString(R.string.viagem_guiada_parada));
        setMapaVisivel(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running trip so location updates stop when the fragment is destroyed.
        pararViagemguiada();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the trip with the view, so updates do not keep arriving for views that are gone.
        pararViagemguiada();
    }

    /**
     * Configura quais steps do trajeto irão aparecer no listview
     */
    private void configuraListViewDePassos(boolean atualizaPassos, boolean usaGPS) {
        try {
            // With atualizaPassos false the entries are kept and only the map is redrawn.
            if (atualizaPassos) {

                for (PlanejarViagemModel.Leg leg : routeEscolhido.legs) {
                    // A missing departure time shows a placeholder; a missing arrival time leaves
                    // only the departure in the header.
                    String departureTime = leg.departure_time == null ? getActivity().getResources().getString(R.string.horario_desconhecido) : leg.departure_time.text;
                    String arrivalTime = leg.arrival_time == null ? null : leg.arrival_time.text;

                    //checa se deve exibir horario de chegada
                    if (arrivalTime != null) {
                        partidaChegadaTrajeto.setText(String.format("%s-%s", departureTime, arrivalTime));
                    } else {
                        partidaChegadaTrajeto.setText(departureTime);
                    }
                    tempoViagemTrajeto.setText(leg.getTimeFormatted());
                    distanciaTrajeto.setText(leg.distance.text);

                    // Cleared in place because the adapter holds this same list.
                    itemsSuggests.clear();
                    int posicaoAtual = 0;

                    for (int i = 0; i < leg.steps.size(); i++) {
                        PlanejarViagemModel.Step step = leg.steps.get(i);
                        boolean hasStop = (step.transit_details != null)
                                && (step.transit_details.arrival_stop != null)
                                && !step.transit_details.arrival_stop.name.isEmpty();

                        boolean exibeDirecao = i != 0;
                        boolean temSeparadorInferior = (i != (leg.steps.size() - 1)) || hasStop;
                        // Entries whose index is at most currentLocationStep are marked current.
                        // For walk, bus with stop, walk and currentLocationStep 2, entries 0, 1
                        // and the bus stop entry 2 are current, the last walk is not, currentStep
                        // ends as the bus step and the focus goes to 2.
                        boolean isCurrentLocation = itemsSuggests.size() <= currentLocationStep;

                        itemsSuggests.add(new TrajetoEscolhidoAdapter(this, step, leg, i, isCurrentLocation, exibeDirecao, temSeparadorInferior, usaGPS, true));

                        //caso um step tenha parada, criar entrada para ele também
                        if (hasStop) {
                            // The stop entry is checked against the index it will take, one past
                            // its step entry.
                            boolean isStopCurrentLocation = itemsSuggests.size() <= currentLocationStep;
                            boolean exibeAreaSeparadora = (i != (leg.steps.size() - 1));
                            itemsSuggests.add(new TrajetoEscolhidoAdapter(this, step, leg, i, isStopCurrentLocation, true, exibeAreaSeparadora, usaGPS, false));
                        }

                        if (isCurrentLocation) {
                            currentStep = step;
                            // Points at the newest entry, which is the stop entry when one was
                            // just added.
                            posicaoAtual = itemsSuggests.size() - 1;
                        }
                    }
                    setFocusListaPassos(posicaoAtual);
                    arrayAdapter.notifyDataSetChanged();
                }
            }
            // Runs on every call, so even a call that keeps the entries redraws the route.
            iniciaMapa();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.erro_abrir_trajeto), Toast.LENGTH_LONG).show();
            }
            // If a trip is running this stops it; the error toast is shown either way.
            onBackPressed();
        }
    }

    private void iniciaMapa() {
        // Only the first leg is drawn.
        List<PlanejarViagemModel.Step> steps = routeEscolhido.legs.get(0).steps;
        desenhaTrajeto(steps);
    }

    private void setMapaVisivel(boolean visivel) {
        // With accessibility active the map and list layout are left unchanged.
        if (!AccessibilityUtil.isAccessibilityActive(this.getContext())) {
            relativeMapa.setVisibility(visivel ? View.VISIBLE : View.GONE);
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listaPassos.getLayoutParams();
                // A visible map shrinks the step list to 100 dp; a hidden map lets the list fill
                // its parent.
                layoutParams.height = visivel ? StaticsUtils.convertDpToPixels(100f, getActivity()) : ViewGroup.LayoutParams.MATCH_PARENT;
                listaPassos.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Iniciar trajeto no mapa
     */
    private void desenhaTrajeto(List<PlanejarViagemModel.Step> steps) {
        try{
            // Each redraw replaces the previous one.
            googleMap.clear();
            // An exception in any step ends the drawing there, keeping what was already added.
            for (int i = 0; i < steps.size(); i++) {
                PlanejarViagemModel.Step step = steps.get(i);
                //caso esteja na partida a pé
                if (i == 0 && step.travel_mode.equals(Constantes.WALKING)) {
                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_usuario))
                            .visible(true)
                            .position(new LatLng(step.start_location.lat, step.start_location.lng)));
                }
                //caso esteja na chegada a pe
                if (i == steps.size() - 1 && step.travel_mode.equals(Constantes.WALKING)) {
                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_usuario))
                            .visible(true)
                            .position(new LatLng(step.end_location.lat, step.end_location.lng)));
                }
                //adiciona marcadores a partida e chegada caso n seja a pé(ônibus, bicicleta, etc)
                if (!step.travel_mode.equals(Constantes.WALKING)) {
                    // Transit steps get stop markers carrying the stop point text from
                    // transit_details at both ends.
                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(createStopMarker(step.transit_details.departure_stop.getStopPoint())))
                            .visible(true)
                            .position(new LatLng(step.start_location.lat, step.start_location.lng)));

                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(createStopMarker(step.transit_details.arrival_stop.getStopPoint())))
                            .visible(true)
                            .position(new LatLng(step.end_location.lat, step.end_location.lng)));
                }

                // Turns the step's encoded points into the coordinates of its line.
                List<LatLng> polylineLatLngList = StaticsUtils.decodePoly(step.polyline.points);

                PolylineOptions polylineOptions;
                //desenha trecho a pé
                if (step.travel_mode.equals(Constantes.WALKING)) {
                    polylineOptions = new PolylineOptions().addAll(polylineLatLngList).color(getResources().getColor(R.color.verde_rmtc));
                } else {//desenha trecho em transporte
                    polylineOptions = new PolylineOptions().addAll(polylineLatLngList).color(getResources().getColor(R.color.azul_claro_rmtc));
                }
                googleMap.addPolyline(polylineOptions);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Bitmap createStopMarker(String text) {
        // Inflated without a parent because it is only drawn into a bitmap, never added to the
        // screen.
        View markerlayout = getLayoutInflater().inflate(R.layout.stop_marker_layout, null);
        TextView txtMarker = markerlayout.findViewById(R.id.marker_text);
        txtMarker.setText(String.format("%s", text));
        // An empty label hides the text view, so the marker shows no text box.
        if(text.isEmpty()){
            txtMarker.setVisibility(View.GONE);
        }
        // Unspecified specs let the layout take its natural size, which becomes the bitmap size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        markerlayout.measure(widthSpec, heightSpec);
        // Layout must run before draw, or the views would have no bounds to draw into.
        markerlayout.layout(0, 0, markerlayout.getMeasuredWidth(), markerlayout.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(markerlayout.getMeasuredWidth(), markerlayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        markerlayout.draw(canvas);
        return bitmap;
    }

    /**
     * Foca na lista em uma posição específica
     */
    private void setFocusListaPassos(final int posicao) {
        try {
            // Skips the move when that entry is already selected, avoiding a repeated scroll.
            if (listaPassos.getSelectedItemPosition() != posicao) {
                listaPassos.setSelection(posicao);
                listaPassos.smoothScrollToPosition(posicao);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centraliza o marker de primeira, ou atualiza a posição dele
     */
    private void centralizaMarker() {
        if (markerUsuario != null) {
            // Zoom 16 at the last fix; does nothing before the first fix.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(markerUsuario.getLatitude(), markerUsuario.getLongitude()), 16);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Centraliza a camera, exibindo a posição do usuário e o trajeto inteiro
     */
    private void centraliza() {
        if (markerUsuario != null) {
            LatLng userLatLng = new LatLng(markerUsuario.getLatitude(), markerUsuario.getLongitude());
            try {
                // The bounds cover the user plus every step and stop position, with 80 dp of
                // padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                builder.include(userLatLng);
                for (GeoPosicao geoPosicao : posicoesSteps) {
                    builder.include(new LatLng(geoPosicao.getLatitude(), geoPosicao.getLongitude()));
                }
                int padding = StaticsUtils.convertDpToPixels(80f, getActivity());
                LatLngBounds bounds = builder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.animateCamera(cu);
            } catch (Exception e) {
                // If building or applying the bounds fails, for example before the map has a size,
                // the camera jumps to the user without changing zoom.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(userLatLng);
                googleMap.moveCamera(cameraUpdate);
                e.printStackTrace();
            }
        }
    }

    private void dimissDialogCarregando() {
        if (progressCarregando != null && progressCarregando.isShowing()) {
            progressCarregando.dismiss();
            // Clearing the field makes later calls do nothing.
            progressCarregando = null;
        }
    }

    public boolean onBackPressed() {
        // Returns true only when it stopped a running trip, meaning the back press was used here.
        if (relativeViagemGuiada.getTag() != null && relativeViagemGuiada.getTag().equals(Constantes.PARAR_VIAGEM)) {
            pararViagemguiada();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded before the attach check so the controller always sees the result.
        LocationController.getInstance().onRequestPermissionsResult(requestCode);
        if (getActivity() == null) {
            return;
        }
        // Without any location permission the trip stops and the user is asked to accept it.
        if (!PermissoesUtil.isPossuiPermissaoLocalizacao(getContext())) {
            pararViagemguiada();
            Toast.makeText(getContext(), getResources().getText(R.string.aceitar_permissao), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationController.getInstance().onActivityResult(requestCode, resultCode);
        if (getActivity() == null) {
            return;
        }
        // Declining the GPS check request stops the trip and shows the controller's disabled-GPS
        // dialog.
        if (requestCode == LocationController.REQUEST_VERIFICAR_GPS && resultCode != Activity.RESULT_OK) {
            pararViagemguiada();
            LocationController.getInstance().dialogGpsdesativado();
        }
    }

    @Override
    public void onLocationChange() {
        // The first fix ends the loading dialog shown when the trip started.
        dimissDialogCarregando();
        Location location = LocationController.getInstance().getLocation();
        boolean isUsandoGps = false;
        for (int i = 0; i < posicoesSteps.size(); i++) {
            double distancia = StaticsUtils.getDistanciaDoisGeoPoints(new GeoPosicao(location.getLatitude(), location.getLongitude()), posicoesSteps.get(i));
            //verifica se o usuário está proximo de uma parada(50 metros)
            if (distancia < 50 || (currentLocationStep >= 0 && posicoesSteps.size() - 1 == i)) {
                GeoPosicao geoPosicao = distancia < 50 ? posicoesSteps.get(i) : null;
                if (geoPosicao != null) {
                    currentLocationStep = i;
                    isUltimoStep = (i == posicoesSteps.size() - 1);
                    isUsandoGps = true;
                    break;
                }
            }
        }

        // Before any match the list is still built once, so currentStep is set for the warnings.
        if (isUltimoStep) {
            // Reaching the last position, the destination, ends the trip.
            pararViagemguiada();
        } else {
            // When nothing matched and currentStep is already set, the entries are kept and only
            // the map is redrawn.
            configuraListViewDePassos(isUsandoGps || currentStep == null, true);
        }

        boolean firstLocation = false;
        if (markerUsuario == null) {
            firstLocation = true;
        }
        markerUsuario = location;

        // The first fix frames the user and the whole route; later fixes just follow the user.
        if (firstLocation) {
            centraliza();
        } else {
            centralizaMarker();
        }

        try {
            if (AccessibilityUtil.isAccessibilityActive(this.getContext())) {
                // Warnings are given only on non-walking steps, measured in meters to the step's
                // end.
                if (!currentStep.travel_mode.equals(Constantes.WALKING)) {
                    Location loc = new Location("");
                    loc.setLatitude(currentStep.end_location.lat);
                    loc.setLongitude(currentStep.end_location.lng);
                    float distancia = location.distanceTo(loc);
                    // Each warning lowers the step's threshold by 100 m. If it starts at 300 and
                    // the user is 250 m away, one warning is spoken and the next comes only within
                    // 200 m; at 0 or less they stop.
                    if ((this.currentStep.distanceWarningGps > 0) && (location.distanceTo(loc) <= this.currentStep.distanceWarningGps)) {
                        this.currentStep.distanceWarningGps -= 100;
                        AccessibilityUtil.showMenAccessibilty(getContext(), String.format(getString(R.string.aviso_descida), (int) distancia));
                    }
                }
            }
        } catch (Exception e) {
            // A failure here, such as no current step yet, is only recorded and does not stop the
            // trip.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
