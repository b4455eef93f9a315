/*
 * Wraps an acknowledge-purchase request as a Callable: the constructor stores a g instance, the
 * parameters and the listener, and call() passes the parameters and listener to that instance's G
 * method and returns null.
 */
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public final class l1 implements Callable 
{
    public final g j; 
    public final AcknowledgePurchaseParams k; 
    public final AcknowledgePurchaseResponseListener l;

    public l1(g service, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) 
    {
        this.j = service;
        this.k = params;
        this.l = listener;
    }

    @Override
    public final Object call() 
    {
        this.j.G(this.k, this.l);
        return null;
    }
	
}
