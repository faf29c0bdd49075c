/*
 * A Provider2 with two shared instances, defaultHolder and emptyHolder, which are distinct
 * objects.
 */
package unnamed;

public final class IdentityProvider implements Provider2 {
    public static final IdentityProvider defaultHolder = new IdentityProvider();
    public static final IdentityProvider emptyHolder = new IdentityProvider();
}
