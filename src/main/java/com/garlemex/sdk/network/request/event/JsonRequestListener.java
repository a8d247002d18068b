package com.garlemex.sdk.network.request.event;

/**
 * Answer of a request, on the main thread: onResult with a model or an ArrayList of models,
 * onUnparsedResult with the raw answer when it holds no model, onException on failure.
 */
public interface JsonRequestListener {

    void onResult(Object result, Object requestId);

    void onUnparsedResult(String requestResponse, Object requestId);

    void onException(Exception e, Object requestId);
}
