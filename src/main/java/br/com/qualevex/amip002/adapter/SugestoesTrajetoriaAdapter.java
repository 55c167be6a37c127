/*
 * Builds one row of the route-suggestions list from a single suggested route. getView inflates the
 * row and fills the departure and arrival times, duration and distance from the route's legs. It
 * appends one sub-view per step into the steps container and builds a spoken summary that becomes
 * the row's content description. When accessibility is active, the travel button container is
 * hidden and touching the steps area reports this row and its position to the fragment's
 * itemSelecionado.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.PlanejeSuaViagemFragment;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.util.Constantes;
import br.com.cyderio.framework.utils.AccessibilityUtil;

/**
 * One suggestion row; the fragment supplies resources and the selection callback, and position is
 * the zero-based index of the suggestion.
 */
public class SugestoesTrajetoriaAdapter implements Item {

    private final PlanejarViagemModel.Route route;
    private final PlanejeSuaViagemFragment planejeSuaViagemFragment;
    /**
     * Zero-based; it is shown and spoken as position + 1.
     */
    private final int position;

    public SugestoesTrajetoriaAdapter(final PlanejarViagemModel.Route route, final PlanejeSuaViagemFragment planejeSuaViagemFragment, final int position) {
        this.route = route;
        this.planejeSuaViagemFragment = planejeSuaViagemFragment;
        this.position = position;
    }

    @Override
    public String getId() {
        // No stable id is provided; null is returned for every row.
        return null;
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView) {

        final View sugestaoView = inflater.inflate(R.layout.item_list_planejar_viagem, null);
        sugestaoView.setTag("c");

        // Decided once per bind, so the travel button container follows the accessibility state at
        // the time the row is built.
        if(AccessibilityUtil.isAccessibilityActive(sugestaoView.getContext())) {
            sugestaoView.findViewById(R.id.container_viajar_item).setVisibility(View.GONE);
        } else {
            sugestaoView.findViewById(R.id.container_viajar_item).setVisibility(View.VISIBLE);
        }

        final TextView horarioPartidaChegada = sugestaoView.findViewById(R.id.horario_partida_chegada);
        final TextView tempoViagem = sugestaoView.findViewById(R.id.tempo_viagem);
        final TextView distancia = sugestaoView.findViewById(R.id.distancia);
        final LinearLayout legsLayout = sugestaoView.findViewById(R.id.sugestoes_legs);
        final TextView horarioPartida = sugestaoView.findViewById(R.id.horario_partida);
        final TextView numeroSugestaoTrajeto = sugestaoView.findViewById(R.id.numero_sugestao_trajeto);
        // Position 0 is displayed as "1".
        numeroSugestaoTrajeto.setText(String.format("%d", position + 1));

        if(AccessibilityUtil.isAccessibilityActive(sugestaoView.getContext())) {
            View vertical = sugestaoView.findViewById(R.id.scroll_steps);

            // With accessibility on, touching the steps list selects the whole suggestion
            vertical.setOnTouchListener((v, event) -> {
                planejeSuaViagemFragment.itemSelecionado(sugestaoView, position);
                // Returning true consumes the touch, so the scroll view does not scroll or handle
                // it after the selection is reported.
                return true;
            });
        }

        // These keep the times of the last leg seen, or the unknown-time string, and feed only the
        // content description.
        String horarioPartidaFormatado = "";
        String horarioChegadaFormatado = "";

        String contentDescription = "";
        // Accumulates one spoken sentence across all legs and steps, in order.
        StringBuilder sb = new StringBuilder();

        // Each leg overwrites the header texts, so with several legs the last leg's times,
        // duration and distance are the ones displayed.
        for (PlanejarViagemModel.Leg leg : route.legs) {
            if(leg.departure_time != null) {
                final String horarioPartidaBruto = leg.departure_time.text;
                final String horarioChegadaBruto = leg.arrival_time.text;
                horarioPartida.setText(String.format("Sai às %s", horarioPartidaBruto));
                // For example, departure "8:05" and arrival "8:40" display as "8:05-8:40".
                horarioPartidaChegada.setText(String.format("%s-%s", horarioPartidaBruto, horarioChegadaBruto));
                horarioPartidaFormatado = horarioPartidaBruto;
                horarioChegadaFormatado = horarioChegadaBruto;
            } else {

                // Without a departure time, both labels show the same unknown-time string rather
                // than a "departure-arrival" pair.
                horarioPartidaFormatado = planejeSuaViagemFragment.getActivity().getResources().getString(R.string.horario_desconhecido);
                horarioChegadaFormatado = planejeSuaViagemFragment.getActivity().getResources().getString(R.string.horario_desconhecido);
                horarioPartida.setText(horarioPartidaFormatado);
                horarioPartidaChegada.setText(horarioChegadaFormatado);

            }
            tempoViagem.setText(leg.getTimeFormatted());
            distancia.setText(leg.distance.text);
            // An index loop is used so the last step of the leg can be detected; the index
            // restarts for every leg.
            for (int i = 0; i < leg.steps.size(); i++) {
                PlanejarViagemModel.Step step = leg.steps.get(i);
                // Each step gets its own inflated sub-view; a step whose mode is neither walking
                // nor transit is still added with the layout's defaults.
                View view = inflater.inflate(R.layout.info_layout_legs, null);
                ImageView setaIcon = view.findViewById(R.id.seta);
                TextView subtitlePoint = view.findViewById(R.id.subtitle_point);
                TextView subtitleComplete = view.findViewById(R.id.subtitle_step);

                String trajeto = step.getTimeFormatted();

                if (step.travel_mode.equals(Constantes.WALKING)) {

                    ImageView mode = view.findViewById(R.id.travel_mode);
                    mode.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_homem));

                    // The last walking step adds only the closing phrase, not its instructions.
                    // With steps [walk "A", bus 12, walk] the sentence becomes "A e depois pegue a
                    // linha 12 e caminhe até o local de destino".
                    if(i == leg.steps.size()-1) {
                        sb.append(" e caminhe até o local de destino");
                    } else {
                        if (sb.toString().isEmpty()) {
                            sb.append(step.html_instructions);
                        } else {
                            sb.append(" e depois ").append(step.html_instructions);
                        }
                    }
                    // Walking subtitle is the step time with the distance in parentheses on a
                    // second line.
                    trajeto += "\n" + "(" + step.getDistanceFormatted() + ")";

                    subtitleComplete.setText(trajeto);
                    subtitleComplete.setVisibility(View.VISIBLE);
                    subtitlePoint.setText(step.getStopPoint());

                } else if (step.travel_mode.equals(Constantes.TRANSIT)) {

                    final ImageView mode = view.findViewById(R.id.travel_mode);
                    final TextView descriptionBus = view.findViewById(R.id.descricao_onibus);
                    descriptionBus.setVisibility(View.VISIBLE);
                    descriptionBus.setText(step.transit_details.line.short_name);
                    mode.setImageDrawable(planejeSuaViagemFragment.getActivity().getResources().getDrawable(R.drawable.ic_onibus));

                    // The first transit step opens the sentence; later ones join with " e depois".
                    if (sb.toString().isEmpty()) {
                        sb.append("Pegue a linha ").append(step.transit_details.line.short_name);
                    } else {
                        sb.append(" e depois pegue a linha ").append(step.transit_details.line.short_name);
                    }

                    // A transit step that ends the leg also gets the closing walking phrase.
                    if(i == leg.steps.size()-1) {
                        sb.append(" e caminhe até o local de destino");
                    }

                    // For example, 12 stops adds "(12 paradas)" on the second line.
                    trajeto += "\n" + "(" + step.transit_details.num_stops + " paradas)";
                    subtitleComplete.setText(trajeto);
                    subtitleComplete.setVisibility(View.VISIBLE);
                    subtitleComplete.setVisibility(View.VISIBLE);
                    if (step.transit_details != null && step.transit_details.arrival_stop != null) {
                        subtitlePoint.setText(step.transit_details.arrival_stop.getStopPoint());
                    }
                }
                // The final step of each leg drops its arrow and stop label, so the step chain
                // ends without a trailing connector.
                if(i == leg.steps.size()-1) {
                    setaIcon.setVisibility(View.GONE);
                    subtitlePoint.setVisibility(View.GONE);
                }
                legsLayout.addView(view);
            }
        }

        // Position 1 with times "8:05" and "8:40" yields "Sugestão número 2, previsão de saída às
        // 8:05 e chegada às 8:40." followed by the step sentence.
        contentDescription = String.format("Sugestão número %d, previsão de saída às %s e chegada às %s. %s", position+1, horarioPartidaFormatado, horarioChegadaFormatado, sb);
        sugestaoView.setContentDescription(contentDescription);
        return sugestaoView;

    }

    @Override
    public int getViewType() {
        // All rows share the single view type 0.
        return 0;
    }
}
