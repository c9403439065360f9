/*
 * Captures the arguments of a clear-conditional-user-property request so the owning service proxy
 * can run it later as a task; execute passes them unchanged to the proxy's client and lets any
 * RemoteException propagate.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

final class ClearConditionalPropertyTask extends ServiceProxy.ServiceTask {
  private final String origin;
  private final String name;
  private final Bundle params;
  private final ServiceProxy service;

  ClearConditionalPropertyTask(ServiceProxy service, String origin, String name, Bundle params) {
    service.super();
    this.service = service;
    this.origin = origin;
    this.name = name;
    this.params = params;
  }

  @Override
  final void execute() throws RemoteException {
    this.service.client.clearConditionalUserProperty(this.origin, this.name, this.params);
  }
}
