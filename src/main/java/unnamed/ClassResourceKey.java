/*
 * Key for a class's resource; equality and hashing use only the class, so keys with different
 * owners compare equal.
 */
package unnamed;

public final class ClassResourceKey {

    public final Class<?> clazz;
    public final ResourceOwner owner;

    public final String getResourcePath() {
        // Binary name to classpath entry, e.g. a.b.C becomes a/b/C.class and nested a.b.C$D
        // becomes a/b/C$D.class.
        String name = this.clazz.getName();
        return name.replace('.', '/') + ".class";
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassResourceKey) || !HashUtils.areEqual(this.clazz, ((ClassResourceKey) obj).clazz)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.clazz.hashCode();
    }

    @Override // java.lang.Object
    public String toString() {
        return ClassResourceKey.class.getName() + ": " + this.clazz;
    }

    public ClassResourceKey(Class<?> clazz, ResourceOwner owner) {
        this.clazz = clazz;
        this.owner = owner;
    }
}
