/*
 * Wraps one ServiceState, fixed at construction, behind the ServiceAccess type.
 */
package unnamed;

public final class ServiceHolder implements ServiceAccess {
    public final ServiceState service;

    public ServiceHolder(ServiceState service) {
        this.service = service;
    }
}
