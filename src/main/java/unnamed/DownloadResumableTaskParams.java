/*
 * Immutable value object bundling what a resumable download task needs: its options, call, target
 * file, resume flag and promise. Equality compares options and file with equals, the call by
 * identity and the promise through HashUtils.safeEquals, while hashCode folds the fields in that
 * same order with a multiplier of 31.
 */
package unnamed;

import expo.modules.filesystem.legacy.DownloadOptionsLegacy;

import java.io.File;

public final class DownloadResumableTaskParams {
   public final DownloadOptionsLegacy options;
   public final DownloadCall call;
   public final File file;
   public final boolean isResume;
   public final Promise2 promise;

   public DownloadResumableTaskParams(final DownloadOptionsLegacy options, final DownloadCall call, final File file, final boolean isResume, final Promise2 promise) {
      this.options = options;
      this.call = call;
      this.file = file;
      this.isResume = isResume;
      this.promise = promise;
   }

   @Override
   public final int hashCode() {
      // The options, call, file and promise fields are dereferenced directly here, so a null in
      // any of them makes hashCode throw NullPointerException.
      int result = this.options.hashCode() * 31;
      result = (this.call.hashCode() + result) * 31;
      result = HashMixer.mixBoolean((this.file.hashCode() + result) * 31, 31, this.isResume);
      return this.promise.hashCode() + result;
   }

   @Override
   public final boolean equals(final Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof DownloadResumableTaskParams)) {
         return false;
      }
      final DownloadResumableTaskParams downloadResumableTaskParams = (DownloadResumableTaskParams)o;
      // Because the call is compared with ==, two params holding distinct DownloadCall objects are
      // never equal, even if those objects would compare equal.
      return this.options.equals(downloadResumableTaskParams.options) && this.call == downloadResumableTaskParams.call && this.file.equals(downloadResumableTaskParams.file) && this.isResume == downloadResumableTaskParams.isResume && HashUtils.safeEquals(this.promise, downloadResumableTaskParams.promise);
   }

   @Override
   public final String toString() {
      return "DownloadResumableTaskParams(options=" + this.options + ", call=" + this.call + ", file=" + this.file + ", isResume=" + this.isResume + ", promise=" + this.promise + ")";
   }
}
