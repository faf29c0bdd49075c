/*
 * Immutable pair of a path string and whether it names a directory, with value equality over both
 * fields. Hashing calls path.hashCode, so path must be non-null.
 */
package unnamed;

public final class PendingMove {
   public final String path;
   public final boolean isDirectory;

   public PendingMove(String path, boolean isDirectory) {
      super();
      this.path = path;
      this.isDirectory = isDirectory;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PendingMove)) {
         return false;
      } else {
         PendingMove that = (PendingMove)other;
         if (!HashUtils.equal(this.path, that.path)) {
            return false;
         } else {
            return this.isDirectory == that.isDirectory;
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = this.path.hashCode();
      // Adds the boolean's hash, 1231 for true and 1237 for false, to 31 times the path hash.
      return result * 31 + Boolean.hashCode(this.isDirectory);
   }

   @Override
   public final String toString() {
      return "PendingMove(path=" + this.path + ", isDirectory=" + this.isDirectory + ")";
   }
}
