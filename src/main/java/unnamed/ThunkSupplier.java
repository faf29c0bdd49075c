/*
 * Interface that adds one no-argument invoke method returning Object to BaseInstaller.
 */
package unnamed;

public interface ThunkSupplier extends BaseInstaller {
    Object invoke();
}
