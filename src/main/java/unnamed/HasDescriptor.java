/*
 * Declaration node that also returns its Descriptor.
 */
package unnamed;

public interface HasDescriptor extends DeclarationNode {
    Descriptor getDescriptor();
}
