/*
 * Type constructor for a function class descriptor; it reports the descriptor as its declaration
 * and the descriptor's type parameters as its own. computeSupertypes picks supertype class IDs
 * from the descriptor's function kind and arity. It resolves each ID in the module that holds the
 * descriptor's package and uses trailing type parameters as the arguments. The remaining overrides
 * return fixed values or delegate to the descriptor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class FunctionTypeConstructor extends AbstractClassDescriptor {

    public final FunctionClassDescriptor descriptor;

    public FunctionTypeConstructor(FunctionClassDescriptor descriptor) {
        super(descriptor.moduleDescriptor);
        this.descriptor = descriptor;
    }

    @Override
    public final ClassifierDescriptor getDeclaration() {
        return this.descriptor;
    }

    @Override
    public final boolean isDenotable() {
        return true;
    }

    @Override
    public final Collection computeSupertypes() {
        // Plain and K function kinds get only functionClassId. Suspend kinds also get
        // kFunctionClassId plus the class named by the matching non-suspend kind for this arity,
        // in FUNCTION_PACKAGE or KFUNCTION_PACKAGE.
        int n = this.descriptor.arity;
        FunctionKindRef kind = this.descriptor.functionKind;
        FunctionKindRef functionKind = PlainFunctionKind.INSTANCE;

        Iterable supertypeIds;
        if (HashUtils.equal(kind, functionKind)) {
            supertypeIds = AudioRouteHolder.singletonList(FunctionClassDescriptor.functionClassId);
        } else if (HashUtils.equal(kind, SuspendFunctionKind.INSTANCE)) {
            supertypeIds = ThrowHelper.listOf(new ClassReference[]{
                    FunctionClassDescriptor.kFunctionClassId,
                    new ClassReference(StandardNames.FUNCTION_PACKAGE, functionKind.getClassName(n))});
        } else {
            FunctionKindRef kFunctionKind = KFunctionKind.INSTANCE;
            if (HashUtils.equal(kind, kFunctionKind)) {
                supertypeIds = AudioRouteHolder.singletonList(FunctionClassDescriptor.functionClassId);
            } else if (HashUtils.equal(kind, KSuspendFunctionKind.INSTANCE)) {
                supertypeIds = ThrowHelper.listOf(new ClassReference[]{
                        FunctionClassDescriptor.kFunctionClassId,
                        new ClassReference(StandardNames.KFUNCTION_PACKAGE, kFunctionKind.getClassName(n))});
            } else {
                // Any other kind is reported through ErrorCodes.fail, and null is returned if that
                // call comes back.
                int marker = ErrorMarker.value;
                ErrorCodes.fail("should not be called");
                return null;
            }
        }

        // Supertypes are looked up in the module containing the descriptor's package, and a class
        // that cannot be found is an error rather than being skipped.
        ModuleDescriptor builtInModule =
                ((DeclarationContainer) this.descriptor.containingPackage).getContainingDeclaration();

        ArrayList result = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(supertypeIds, 10));
        for (ClassReference id : (Iterable<ClassReference>) supertypeIds) {
            ClassDescriptor classDescriptor = ClassLookup.findClass(builtInModule, id);
            if (classDescriptor == null) {
                throw new IllegalStateException("Built-in class " + id + " not found");
            }
            List list = this.descriptor.typeParameters;
            // the built-in class takes as many arguments as its own type parameters, taken from the end
            Iterable parameters = ListUtils.takeLast(classDescriptor.getTypeConstructor().getParameters().size(), list);
            ArrayList arguments = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(parameters, 10));
            Iterator iterator = parameters.iterator();
            while (iterator.hasNext()) {
                ClassifierDescriptor parameter = (TypeParameterDescriptor) iterator.next();
                // Each argument is the parameter's own default type, so the supertype is expressed
                // in terms of this class's type parameters.
                arguments.add(new TypeArgument(parameter.getDefaultType()));
            }
            result.add(HashUtils.simpleType(TypeAttributes.EMPTY, classDescriptor, arguments));
        }
        return ListUtils.copy(result);
    }

    @Override
    public final List getParameters() {
        return this.descriptor.typeParameters;
    }

    @Override
    public final Visibility getVisibility() {
        return Visibility.PUBLIC;
    }

    @Override
    public final ClassDescriptor getClassDescriptor() {
        return this.descriptor;
    }

    @Override
    public final String toString() {
        return this.descriptor.toString();
    }
}
