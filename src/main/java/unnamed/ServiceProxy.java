/*
 * Wraps one service client, which the tasks made from a proxy reach.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Reaches a service through its client; each call is a ServiceTask run against the client.
 */
class ServiceProxy {
    final Client client;

    ServiceProxy(Client client) {
        this.client = client;
    }

    /**
     * The calls the service takes.
     */
    interface Client {
        void clearConditionalUserProperty(String origin, String name, Bundle params) throws RemoteException;
    }

    /**
     * One call to the service.
     */
    abstract class ServiceTask {
        /**
         * ServiceTask is not static, so each task belongs to the proxy that created it and can
         * call that proxy's client. A RemoteException is left to the caller.
         */
        abstract void execute() throws RemoteException;
    }
}
