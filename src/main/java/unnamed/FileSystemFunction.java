/*
 * Runs one of many unrelated single-argument functions, picked by the kind fixed at construction.
 * Several kinds act on file-system objects passed in an Object[]: creating or checking
 * directories, building directory URIs, pausing or cancelling upload and download tasks, and
 * starting a watcher. Other kinds reach the live-stream player in LegatoRegistry.player, set
 * static flags, or inspect descriptor and name objects. Passing the wrong argument shape for a
 * kind makes invoke throw ClassCastException.
 */
package unnamed;

import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;

import expo.modules.filesystem.CreateOptions;
import expo.modules.filesystem.FileSystemDirectory;
import expo.modules.filesystem.FileSystemDownloadTask;
import expo.modules.filesystem.FileSystemPath;
import expo.modules.filesystem.FileSystemUploadTask;
import expo.modules.filesystem.FileSystemWatcher;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import uk.co.pelraria.legato.exoplayer.SubtitleLookRecord;

public final class FileSystemFunction implements Function1 {
   public final int kind;

   public FileSystemFunction(int kind) {
      this.kind = kind;
   }

   public FileSystemFunction(int kind, Object ignored) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(final Object arg) {
      // The argument's shape depends on kind: most cases unpack an Object[] and read element 0
      // (kind 1 also reads element 1), kinds 12, 20 to 23 and the fallback cast arg itself, and
      // the rest ignore it.
      switch (this.kind) {
         case 0: {
            final Object[] args = (Object[])arg;
            ((FileSystemDirectory)args[0]).C();
            return Unit.INSTANCE;
         }
         case 1: {
            final Object[] args = (Object[])arg;
            final FileSystemDirectory fileSystemDirectory = (FileSystemDirectory)args[0];
            // A null second element is replaced by a locally built CreateOptions, so the checks
            // below never see null options.
            CreateOptions options;
            if ((options = (CreateOptions)args[1]) == null) {
               options = new CreateOptions(false, false, false, 7, null);
            }
            final FileSystemDirectory fileSystemDirectory2 = fileSystemDirectory;
            // SAF content URIs are rejected with a DirectoryCreateException before any other call
            // on the directory runs.
            if (!HashUtils.isSafUri(fileSystemDirectory2.c)) {
               fileSystemDirectory2.Q();
               fileSystemDirectory2.P(AccessMode.WRITE);
               // The checks run in order: an existing directory with idempotent set returns at
               // once, so idempotent wins over overwrite; otherwise an existing one throws unless
               // overwrite is set, in which case it is deleted and created again below.
               if (fileSystemDirectory2.K().exists() && options.getIdempotent()) {
                  return Unit.INSTANCE;
               }
               if (!options.getOverwrite() && fileSystemDirectory2.K().exists()) {
                  throw new DirectoryCreateException("it already exists", 16);
               }
               if (options.getOverwrite() && fileSystemDirectory2.K().exists()) {
                  fileSystemDirectory2.K().delete();
               }
               int n;
               // A false result from either mkdirs or mkdir ends in the exception below, not in a
               // return value.
               if (options.getIntermediates()) {
                  n = (fileSystemDirectory2.L().mkdirs() ? 1 : 0);
               }
               else {
                  n = (fileSystemDirectory2.L().mkdir() ? 1 : 0);
               }
               if (n == 0) {
                  throw new DirectoryCreateException("directory already exists or could not be created", 16);
               }
               return Unit.INSTANCE;
            }
            throw new DirectoryCreateException("Directory.create function does not work with SAF content:// uris, use `Directory.createDirectory` instead", 16);
         }
         case 2: {
            final Object[] args = (Object[])arg;
            final FileSystemDirectory fileSystemDirectory3 = (FileSystemDirectory)args[0];
            // The && short-circuits, so isDirectory runs only when m(AccessMode.READ) returns
            // true; the result is a boxed Boolean.
            return ((FileSystemPath)fileSystemDirectory3).m(AccessMode.READ) && ((FileSystemPath)fileSystemDirectory3).K().isDirectory();
         }
         case 3: {
            final Object[] args = (Object[])arg;
            // For example, a URI string ending in /cache/photos becomes /cache/photos/, while one
            // already ending in a slash is returned unchanged.
            final String string = ((FileSystemDirectory)args[0]).K().f().toString();
            // Directory URIs always end with a slash
            return !string.endsWith("/") ? string.concat("/") : string;
         }
         case 4: {
            final Object[] args = (Object[])arg;
            return ((FileSystemDirectory)args[0]).R();
         }
         case 5: {
            return new FileSystemUploadTask();
         }
         case 6: {
            final Object[] args = (Object[])arg;
            ((FileSystemUploadTask)args[0]).d = true;
            // When no DownloadCall is held, the d flag set above is the only change.
            final DownloadCall call = ((FileSystemUploadTask)args[0]).c;
            if (call == null) {
               return Unit.INSTANCE;
            }
            call.cancel();
            return Unit.INSTANCE;
         }
         case 7: {
            return new FileSystemDownloadTask();
         }
         case 8: {
            final Object[] args = (Object[])arg;
            final FileSystemDownloadTask task = (FileSystemDownloadTask)args[0];
            // Kinds 8 and 9 both cancel any active call, but kind 8 sets d and reports a resume
            // offset, while kind 9 clears d, sets e and returns Unit.
            task.d = true;
            final DownloadCall call2 = task.c;
            if (call2 != null) {
               call2.cancel();
            }
            // Resume from the bytes already written, or from the last known offset
            final PartialFile partialFile = task.f;
            // The partial file's length is preferred, with g used when there is no partial file or
            // it is empty: a 4096-byte partial file gives "4096", and a 0-byte one with g of 1000
            // gives "1000".
            long resumeOffset;
            if (partialFile != null) {
               final long length = partialFile.length();
               resumeOffset = length > 0L ? length : task.g;
            }
            else {
               resumeOffset = task.g;
            }
            return MapUtils.singleEntry("resumeData", String.valueOf(resumeOffset));
         }
         case 9: {
            final Object[] args = (Object[])arg;
            ((FileSystemDownloadTask)args[0]).d = false;
            ((FileSystemDownloadTask)args[0]).e = true;
            final DownloadCall call3 = ((FileSystemDownloadTask)args[0]).c;
            if (call3 != null) {
               call3.cancel();
            }
            return Unit.INSTANCE;
         }
         case 10: {
            final Object[] args = (Object[])arg;
            final FileSystemWatcher fileSystemWatcher = (FileSystemWatcher)args[0];
            // A non-null i means an observer is already attached, so repeated starts never create
            // a second one.
            if (fileSystemWatcher.i != null) {
               return Unit.INSTANCE;
            }
            final File d = fileSystemWatcher.d;
            FileObserver observer;
            // Android offers the File-based FileObserver constructor only from API 29, so older
            // devices get the path-based observer.
            if (Build.VERSION.SDK_INT >= 29) {
               observer = new FileWatcherObserver(d, fileSystemWatcher);
            }
            else {
               observer = new LegacyFileWatcherObserver(fileSystemWatcher, d.getPath());
            }
            // The observer is stored only after startWatching returns, so if that call throws, i
            // stays null and a later call can try again.
            observer.startWatching();
            fileSystemWatcher.i = observer;
            return Unit.INSTANCE;
         }
         case 11: {
            final Object[] args = (Object[])arg;
            ((FileSystemWatcher)args[0]).C();
            return Unit.INSTANCE;
         }
         case 12: {
            final MemberDescriptor descriptor = (MemberDescriptor)arg;
            boolean b = false;
            // The result is true only for a member with exactly one value parameter whose type's
            // qualified name is a key of BuiltinMappings.MAPPED_NAMES; any other parameter count
            // gives false.
            if (descriptor.valueParameterCount() == 1) {
               final TypeDescriptor parameterType = descriptor.firstParameterType();
               final String mappingsName = BuiltinMappings.NAME;
               final QualifiedName qualifiedName = DescriptorUtils.fqNameOf((ClassTypeDescriptor)parameterType);
               b = BuiltinMappings.MAPPED_NAMES.containsKey(qualifiedName);
            }
            return b;
         }
         case 13: {
            final Object[] args = (Object[])arg;
            final double doubleValue = ((Number)args[0]).doubleValue();
            final LiveStreamPlayer player = LegatoRegistry.player;
            if (player != null) {
               player.setLevel(doubleValue);
               return Unit.INSTANCE;
            }
            // Returns null rather than Unit when no player is registered, so callers can tell the
            // two cases apart. Kinds 15 to 17 follow the same rule.
            return null;
         }
         case 15: {
            final LiveStreamPlayer player2 = LegatoRegistry.player;
            if (player2 == null) {
               return null;
            }
            // Null is returned both when no player is registered and when directorySize yields
            // null for the live-ring cache directory.
            final File file = new File(player2.context.getCacheDir(), "live-ring");
            final Long size = FileUtils.directorySize(file);
            if (size == null) {
               return null;
            }
            // The Long is widened to a Double, so 5242880 bytes becomes 5242880.0.
            return (double)size;
         }
         case 16: {
            final LiveStreamPlayer player3 = LegatoRegistry.player;
            if (player3 != null) {
               player3.restart();
               return Unit.INSTANCE;
            }
            return null;
         }
         case 17: {
            final LiveStreamPlayer player4 = LegatoRegistry.player;
            if (player4 != null) {
               return player4.currentState();
            }
            return null;
         }
         case 19: {
            return InputDevicesModule.currentDevices();
         }
         case 20: {
            final LazyHolder holder = (LazyHolder)arg;
            // The initializer runs on every call; nothing here caches its result.
            return holder.initializer.invoke();
         }
         case 21: {
            final MemberDescriptor f2 = (MemberDescriptor)arg;
            return f2;
         }
         case 22: {
            final MemberDescriptor f3 = (MemberDescriptor)arg;
            return f3;
         }
         case 23: {
            final SignatureBuilder builder = (SignatureBuilder)arg;
            builder.register("java/util/".concat("Spliterator"), new TypeQualifier[] { Qualifiers.DEFAULT, Qualifiers.DEFAULT });
            return Unit.INSTANCE;
         }
         case 24: {
            // Kinds 24 to 27 only write static fields and return Unit; kinds 26 and 27 are
            // identical.
            ErrorReporter.pending = null;
            return Unit.INSTANCE;
         }
         case 25: {
            LogPrefixer.requested = true;
            return Unit.INSTANCE;
         }
         case 26: {
            LogPrefixer.active = false;
            return Unit.INSTANCE;
         }
         case 27: {
            LogPrefixer.active = false;
            return Unit.INSTANCE;
         }
         default: {
            final IdentifierName name = (IdentifierName)arg;
            // Every kind without its own case lands here: the result is true unless the name
            // equals SpecialNames.PLACEHOLDER.
            if (name != null) {
               return !name.equals(SpecialNames.PLACEHOLDER);
            }
            // A null name is reported through NullChecks.reportNullArgument, and if that call
            // returns, the result is null rather than a Boolean.
            NullChecks.reportNullArgument("Argument for @NotNull parameter 'name' of kotlin/reflect/jvm/internal/impl/types/TypeSubstitutor$1.invoke must not be null");
            return null;
         }
      }
   }
}
