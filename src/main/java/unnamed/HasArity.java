/*
 * BaseInstaller that also reports an int arity.
 */
package unnamed;

public interface HasArity extends BaseInstaller {
    int getArity();
}
