package com.garlemex.sdk.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the service's API: method, path under the API address and its parameters.
 */
public class DeezerRequest {

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Model type of the answer's items when they don't name their own "type"; null for writes.
     */
    final String type;

    DeezerRequest(String method, String path, String type) {
        this.method = method;
        this.path = path;
        this.type = type;
    }

    DeezerRequest param(String name, String value) {
        params.put(name, value);
        return this;
    }
}
