// Stand-in for the Google Places PlacesClient: with no Places server here, every fetch fails through its failure listeners.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlacesClient {

    public PlacesClient() {
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.forException(new IllegalStateException("No Places server to fetch place " + request.placeId));
    }
}
