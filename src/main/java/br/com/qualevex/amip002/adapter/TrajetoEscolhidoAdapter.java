/*
 * Renders one step of the chosen route as a timeline row. The constructor precomputes the spoken
 * description and subtitle, and for a walking step, the time it shows. For the marked step, it
 * also sets the step's GPS warning distance and may announce the description. getView inflates the
 * row and sets the time, mode icon, filled or hollow dot, dotted connectors and description from
 * those values and the step data.
 */
package br.com.qualevex.amip002.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.qualevex.amip002.R;
import br.com.qualevex.amip002.activities.fragment_activity.TrajetoEscolhidoFragment;
import br.com.qualevex.amip002.adapter.interfaces.Item;
import br.com.qualevex.amip002.modelos.PlanejarViagemModel;
import br.com.qualevex.amip002.util.Constantes;
import br.com.cyderio.framework.utils.AccessibilityUtil;

/**
 * One step of the chosen route. The constructor and getView both write
 * trajetoEscolhidoFragment.horarioBusChegada. A walking step keeps the time left there by the
 * transit item created before it, so creation order matters and bind order does not.
 */
public class TrajetoEscolhidoAdapter implements Item {

    private final TrajetoEscolhidoFragment trajetoEscolhidoFragment;
    private final PlanejarViagemModel.Step step;
    private final PlanejarViagemModel.Leg leg;
    private final int indicePasso;
    /**
     * Marks the current step: filled dot, distanceWarningGps set, and a possible accessibility
     * announcement.
     */
    private final boolean bolinhaMarcada;
    /**
     * When false, the connector dots are made INVISIBLE, which keeps their space so the timeline
     * column stays aligned.
     */
    private final boolean mostraBolinhasAntes;
    private final boolean mostraBolinhasDepois;
    /**
     * For a transit step, true builds the boarding row (line and instructions), false the
     * alighting row (stop name).
     */
    private final boolean isEmbarque;
    private final String contentDescription;
    private final String subtitleStep;
    /**
     * Starts empty, so a first marked walking step whose leg has no departure time shows no time.
     */
    private String horaChegada = "";

    public TrajetoEscolhidoAdapter(TrajetoEscolhidoFragment trajetoEscolhidoFragment, final PlanejarViagemModel.Step step, final PlanejarViagemModel.Leg leg, int indicePasso, boolean bolinhaMarcada, boolean mostraBolinhasAntes, boolean mostraBolinhasDepois, boolean enviarTextoAcessibilidade, boolean isEmbarque) {
        this.trajetoEscolhidoFragment = trajetoEscolhidoFragment;
        this.step = step;
        this.leg = leg;
        this.indicePasso = indicePasso;
        this.bolinhaMarcada = bolinhaMarcada;
        this.mostraBolinhasAntes = mostraBolinhasAntes;
        this.mostraBolinhasDepois = mostraBolinhasDepois;
        this.isEmbarque = isEmbarque;

        // For a walking step, the first marked step (indicePasso 0) uses the leg's departure time.
        // Any other walking step uses the time stored by the preceding transit item.
        if(step.travel_mode.equals(Constantes.WALKING)) {
            if(indicePasso == 0 && bolinhaMarcada) {
                if (leg.departure_time != null) {
                    horaChegada = leg.departure_time.text;
                }
            } else {
                horaChegada = trajetoEscolhidoFragment.horarioBusChegada;
            }

            // For example, instructions "Caminhe até X" with time "8:05" give "Caminhe até X com
            // previsão de chegada as 8:05"; an empty time leaves the sentence ending after "as".
            contentDescription = step.html_instructions + " com previsão de chegada as " + horaChegada;
            // Time on the first line and distance in parentheses on the second.
            subtitleStep = String.format("%1$s\n(%2$s)", step.getTimeFormatted(), step.getDistanceFormatted());
        } else {

            if(isEmbarque) {
                // Both transit branches store the arrival time, so a walking item created next
                // shows when this bus arrives.
                trajetoEscolhidoFragment.horarioBusChegada = step.transit_details.arrival_time.text;
                contentDescription = String.format("Utilize a linha %s, %s, %s", step.transit_details.line.short_name, step.transit_details.line.name, step.html_instructions);
                // For example, 5 stops gives the time followed by "(5 paradas)".
                subtitleStep = step.getTimeFormatted() + "\n" + String.format("(%s paradas)", step.transit_details.num_stops);
            } else {
                trajetoEscolhidoFragment.horarioBusChegada = step.transit_details.arrival_time.text;
                contentDescription = step.transit_details.arrival_stop.getNameFormatted();
                // Alighting rows have an empty subtitle, so getView leaves the subtitle view as
                // the layout defines it.
                subtitleStep = "";
            }
        }

        // getContext is null while the fragment is not attached; then neither the warning distance
        // nor the announcement is applied.
        if(bolinhaMarcada && trajetoEscolhidoFragment.getContext() != null) {
            // Only marked steps get distanceWarningGps set here; other steps keep their current
            // value.
            step.distanceWarningGps = 300;
            // The announcement is made when the item is created, not when it is bound, and only if
            // the caller asked for it and accessibility is active.
            if(AccessibilityUtil.isAccessibilityActive(trajetoEscolhidoFragment.getContext()) && enviarTextoAcessibilidade && contentDescription != null) {
                   AccessibilityUtil.showMenAccessibilty(trajetoEscolhidoFragment.getContext(), contentDescription);
            }
        }
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView) {

        final View itemAtual = inflater.inflate(R.layout.item_trajeto_escolhido, null);
        // Makes the row itself an accessibility node, so the content description set at the end is
        // read for it.
        itemAtual.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        final TextView horaPassoUm = itemAtual.findViewById(R.id.hora_passo_um);
        final TextView descricaoPrimeiroPasso = itemAtual.findViewById(R.id.descricao_primeiro_passo);
        final TextView subtitle = itemAtual.findViewById(R.id.subtitle_step);
        final ImageView iconePassoUm = itemAtual.findViewById(R.id.icone_passo_um);
        final ImageView imgBolinha = itemAtual.findViewById(R.id.img_bolinha_localiza);
        final RelativeLayout bolinhasAntes = itemAtual.findViewById(R.id.bolinhas_antes);
        final RelativeLayout bolinhasDepois = itemAtual.findViewById(R.id.bolinhas_depois);

        if (!mostraBolinhasAntes) {
            bolinhasAntes.setVisibility(View.INVISIBLE);
        }
        if (!mostraBolinhasDepois) {
            bolinhasDepois.setVisibility(View.INVISIBLE);
        }

        if (step.travel_mode.equals(Constantes.WALKING)) {
            // The first marked walking step shows the leg's departure time, or nothing if the leg
            // has none.
            if (indicePasso == 0 && bolinhaMarcada) {
                horaPassoUm.setText(leg.departure_time == null ? "" : leg.departure_time.text);
                imgBolinha.setImageDrawable(trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
            } else {
                if (bolinhaMarcada) {
                    imgBolinha.setImageDrawable(trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada));
                } else {
                    imgBolinha.setImageDrawable(trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_circulo));
                }
                // The time this item was constructed with, not the one the last bound transit
                // row left in horarioBusChegada.
                horaPassoUm.setText(horaChegada);
            }

            iconePassoUm.setImageDrawable(trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_homem));
            descricaoPrimeiroPasso.setText(step.getInstructionsFormatted());
        } else {
            if(trajetoEscolhidoFragment != null) {
                // Unlike the constructor, binding stores the departure time for a boarding item
                // and the arrival time otherwise.
                trajetoEscolhidoFragment.horarioBusChegada = !isEmbarque ? step.transit_details.arrival_time.text : step.transit_details.departure_time.text;
                iconePassoUm.setImageDrawable(trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_onibus));
                // Shows the same time that was just stored in the fragment.
                horaPassoUm.setText(!isEmbarque ? step.transit_details.arrival_time.text : step.transit_details.departure_time.text);
                if(isEmbarque) {
                    descricaoPrimeiroPasso.setText(String.format("Utilize a linha %s, %s, %s", step.transit_details.line.short_name, step.transit_details.line.name, step.html_instructions));
                } else {
                    descricaoPrimeiroPasso.setText(step.transit_details.arrival_stop.getNameFormatted());
                }
                // Filled dot for the marked step, hollow circle otherwise.
                imgBolinha.setImageDrawable(bolinhaMarcada ? trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_bolinha_marcada) : trajetoEscolhidoFragment.getActivity().getResources().getDrawable(R.drawable.ic_circulo));
            }
        }

        // Only a non-empty subtitle is shown; an alighting row's "" keeps the subtitle view's
        // layout default.
        if (subtitleStep != null && !subtitleStep.isEmpty()) {
            subtitle.setText(String.format("%s", subtitleStep));
            subtitle.setVisibility(View.VISIBLE);
        }

        // Uses the description built in the constructor, so the row reads the same text that was
        // announced.
        itemAtual.setContentDescription(contentDescription);
        return itemAtual;
    }

    @Override
    public int getViewType() {
        // A single view type, 0, is used for every row.
        return 0;
    }
}
