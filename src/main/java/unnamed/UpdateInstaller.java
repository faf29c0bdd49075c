/*
 * Declares a marker-like interface that adds no members beyond those BaseInstaller declares.
 */
package unnamed;

public interface UpdateInstaller extends BaseInstaller{

}
