/*
 * Wraps one deferred call as a ValueProducer; what each field holds depends on kind. For kind 0 it
 * calls an Expo async function with its arguments, promise and call context. A failure is
 * converted to a CodedException, wrapped in a FunctionCallException that carries the function's
 * and call's names, converted again, and passed to promise.f. Anything that escapes the per-kind
 * handling is rethrown as it is through sneakyThrow.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.kotlin.exception.UnexpectedException;
import expo.modules.kotlin.jni.PromiseImpl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * Runs one of two deferred operations chosen by kind. Any kind other than 0 is treated as the
 * programme-guide write.
 */
public final class AsyncModuleTask
implements ValueProducer {
    /**
     * invoke switches on kind; the other fields are untyped because each kind casts them to its
     * own types.
     */
    public final int kind;
    public final Object receiver;
    public final Object firstArg;
    public final Serializable secondArg;
    public final Serializable thirdArg;
    public final Object fourthArg;

    public AsyncModuleTask(Object receiver, Object firstArg, Serializable secondArg, Serializable thirdArg, Object fourthArg, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // For kind 0 the fields are, in order: the promise, the function, its name,
                    // the argument array and the call context. A wrong type fails here with
                    // ClassCastException, which the outer catch rethrows.
                    PromiseImpl promise = (PromiseImpl) this.receiver;
                    AsyncFunction function = (AsyncFunction) this.firstArg;
                    String functionName = (String) this.secondArg;
                    Object[] args = (Object[]) this.thirdArg;
                    CallContext context = (CallContext) this.fourthArg;
                    try {
                        function.call(args, promise, context);
                    } catch (Throwable error) {
                        try {
                            // CodedException passes through unchanged, UnspecifiedException
                            // becomes ERR_UNSPECIFIED_ANDROID_EXCEPTION, and anything else becomes
                            // UnexpectedException.
                            CodedException codedError = error instanceof CodedException
                                    ? (CodedException) error
                                    : error instanceof UnspecifiedException
                                    ? new CodedException("ERR_UNSPECIFIED_ANDROID_EXCEPTION",
                                    error.getMessage(), error.getCause())
                                    : new UnexpectedException(error);
                            // Thrown only to be caught just below, so the promise is rejected with
                            // the wrapped FunctionCallException.
                            throw new FunctionCallException(function.name, functionName, codedError);
                        } catch (Throwable wrapped) {
                            // Once the promise has settled the failure can no longer be reported through it
                            if (promise.a.get()) {
                                // In this case the failure leaves invoke through the outer catch
                                // and sneakyThrow instead of going to the promise.
                                throw wrapped;
                            }
                            // The same three-way conversion as before, applied to what was caught,
                            // which is normally the FunctionCallException thrown just above.
                            promise.f(wrapped instanceof CodedException
                                    ? (CodedException) wrapped
                                    : wrapped instanceof UnspecifiedException
                                    ? new CodedException("ERR_UNSPECIFIED_ANDROID_EXCEPTION",
                                    wrapped.getMessage(), wrapped.getCause())
                                    : new UnexpectedException(wrapped));
                        }
                    }
                    // Kind 0 produces no value, so the result is Unit.
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // invoke declares no checked exceptions, so sneakyThrow lets a checked throwable
            // escape without wrapping; the throw keyword is only for the compiler, since
            // sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the argument itself, checked or not.
        throw (T) thrown;
    }
}
