/*
 * Lets a client in the same process reach the bound service's object directly through getService,
 * typed by S.
 */
package com.brirenex.lgufanberspploffline;

import android.os.Binder;

/**
 * The binder a local service returns from onBind; it hands the service back to its client.
 */
public class ServiceBinder<S> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
