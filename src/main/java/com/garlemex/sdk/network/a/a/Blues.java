package com.garlemex.sdk.network.a.a;

/**
 * A message received on the live connection.
 */
public class Blues {
}
