package br.com.qualevex.amip002.adapter.interfaces;

import br.com.cyderio.framework.models.GeoPosicao;

/**
 * A list row with a position, for ArrayAdapterGeoposicao. Subclasses order themselves by distance,
 * so a sorted set of them lists the nearest first.
 */
public abstract class ItemGeoposicao implements Item, Comparable<ItemGeoposicao> {

    public abstract GeoPosicao getGeoPosicao();
}
