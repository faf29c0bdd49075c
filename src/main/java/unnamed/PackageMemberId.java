/*
 * Identifies a class by its package name and relative class name, with equality and hashing over
 * both.
 */
package unnamed;

public final class PackageMemberId {

  static {
    // Runs once at class load, calls pw1.P0 on vi5.f, and reading fx1.c there also loads fx1.
    zj3 name = vi5.f;
    fx1 rootPackage = fx1.c;
    pw1.P0(name);
  }

  public final fx1 packageFqName;

  public final zj3 relativeClassName;

  public PackageMemberId(fx1 packageFqName, zj3 relativeClassName) {
    // A null package name throws NullPointerException.
    packageFqName.getClass();
    this.packageFqName = packageFqName;
    this.relativeClassName = relativeClassName;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof PackageMemberId)) {
      return false;
    }
    PackageMemberId id = (PackageMemberId) other;
    return mj2.e(this.packageFqName, id.packageFqName) && this.relativeClassName.equals(id.relativeClassName);
  }

  @Override
  public int hashCode() {
    // For example, a package hash of 1 and a name hash of 2 give 2 + (1 + 527) * 961 = 507_410.
    return this.relativeClassName.hashCode() + ((this.packageFqName.hashCode() + 527) * 961);
  }

  @Override
  public String toString() {
    // Applies yp5.r0 with '.' and '/' to the package's a.a, then appends "/" and the relative
    // class name.
    return yp5.r0(this.packageFqName.a.a, '.', '/') + "/" + this.relativeClassName;
  }
}
