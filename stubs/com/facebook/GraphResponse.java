// Stand-in for the Facebook SDK's GraphResponse: the error message of a Graph request, or null.
package com.facebook;

public final class GraphResponse {

    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
