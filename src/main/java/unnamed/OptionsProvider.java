/*
 * A Provider that also hands out an Options object through getOptions.
 */
package unnamed;

public interface OptionsProvider extends Provider {
  Options getOptions();
}
