package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Play services client. With no Google service behind it, connecting
 * succeeds on this device.
 */
public class GoogleApiClient {

    private boolean connected = false;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
