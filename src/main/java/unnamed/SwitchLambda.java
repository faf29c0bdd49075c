/*
 * Implements one single-argument callback that holds many unrelated behaviours and picks one by
 * the integer kind fixed at construction. Each branch casts the argument passed to invoke, and the
 * one captured object, to the types that branch expects, so the code that creates an instance must
 * pair each kind with a matching captured object. Most branches pass billing errors or query
 * results on to callbacks, start billing queries, or log. Others store entitlement mappings,
 * decode remote config JSON, build descriptor text, or resolve a bridge promise. Side-effect
 * branches return Unit.INSTANCE, while the decoding and text branches return their value.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.CancellationSignal;

import com.facebook.react.bridge.Promise;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SwitchLambda extends LambdaBase implements Function1 {
    /**
     * Shared state for the chosen branch. Its runtime type must match what the selected case casts
     * it to, or invoke throws ClassCastException.
     */
    public final Object captured;
    /**
     * Selects the switch branch in invoke. Values 0 to 25 have their own case, and any other value
     * falls to the default remote config decoder.
     */
    public final int kind;

    public SwitchLambda(int i, Object captured) {
        super(1);
        this.kind = i;
        this.captured = captured;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The repeated getClass() calls in the branches below call a method on the argument, so a
        // null argument throws NullPointerException before any callback runs.
        switch (this.kind) {
            case 0: {
                Request request = (Request) obj;
                request.getClass();
                Fetcher fetcher = (Fetcher) this.captured;
                // Loads from the first entry of the fetcher's URL list; what happens on an empty
                // list depends on ListUtils.first.
                String url = (String) ListUtils.first(fetcher.urls);
                fetcher.load(request, url);
                return Unit.INSTANCE;
            }
            case 1: {
                BillingError billingError = (BillingError) obj;
                billingError.getClass();
                ErrorListener listener = ((ListenerHolder) this.captured).getListener();
                // A missing listener is allowed; the error is then silently dropped.
                if (listener != null) {
                    listener.onError(billingError);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                BillingError backendError = (BillingError) obj;
                backendError.getClass();
                ((ReceiptErrorCallback) this.captured)
                        .invoke(new BillingError(BillingErrorCode.InvalidReceiptError,
                        "Couldn't get Amazon receipt data from RevenueCat backend. Error: " + backendError));
                return Unit.INSTANCE;
            }
            case 3: {
                BillingError error = (BillingError) obj;
                BillingRequest billingRequest = (BillingRequest) this.captured;
                // Unlike most branches there is no null check: a null error means success and
                // completes the request, while a non-null error goes to the request's onError.
                if (error == null) {
                    billingRequest.complete();
                } else {
                    billingRequest.onError.invoke(error);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ((BillingError) obj).getClass();
                ((ResultCallback) this.captured).invoke(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            case 5: {
                Boolean cleared = (Boolean) obj;
                LogLevel logLevel = LogLevel.DEBUG;
                LogHandler handler = LogMessages.handler;
                // Logs only when the configured minimum level orders at or before DEBUG. The
                // completion callback below runs whether or not anything was logged, and the
                // Boolean argument does not affect it.
                if (LogConfig.minLevel.compareTo(logLevel) <= 0) {
                    LogUtils.log(logLevel, new StringBuilder("[Purchases] - "), handler, "Block store cached UserID cleared if any");
                }
                ((CompletionCallback) this.captured).invoke();
                return Unit.INSTANCE;
            }
            case 6: {
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                Object item = null;
                try {
                    JsonFormat format = JsonFormats.DEFAULT;
                    // Converts the raw bytes to text first, because decodeString works on a
                    // string.
                    String text = RegionMatcher.decodeToString(bytes);
                    format.getClass();
                    item = format.decodeString(RemoteConfigItem.Companion.serializer(), text);
                } catch (JsonDecodingException e) {
                    LogMessages.handler.error("Failed to parse remote config blob for item '" + ((String) this.captured) + "' as JSON.", e);
                }
                return item;
            }
            case 7: {
                Throwable cause = (Throwable) obj;
                ((CancellationSignal) this.captured).cancel();
                return Unit.INSTANCE;
            }
            case 8: {
                ((IOException) obj).getClass();
                CacheState cacheState = (CacheState) this.captured;
                byte[] emptyBytes = IoUtil.EMPTY_BYTES;
                // Records that an I/O error occurred on the shared cache state instead of
                // rethrowing it.
                cacheState.hasErrors = true;
                return Unit.INSTANCE;
            }
            case 9: {
                Payload payload = (Payload) obj;
                payload.getClass();
                ((PayloadCallback) this.captured).invoke(Results.create(payload, ResultOptions.DEFAULT));
                return Unit.INSTANCE;
            }
            case 10: {
                ((EventToken) obj).getClass();
                throw null;
            }
            case 11: {
                RetryAlarm retryAlarm = (RetryAlarm) obj;
                retryAlarm.getClass();
                // A fresh flag for this call, passed into the deferred event along with the
                // request.
                AtomicBoolean hasResponded = new AtomicBoolean(false);
                BillingRequest connectRequest = (BillingRequest) this.captured;
                DeferredEvent deferred = new DeferredEvent(hasResponded, 6, connectRequest);
                // If executeAsync returns null, the task did not start, so an error result is
                // built, logged and delivered straight to the deferred event. Otherwise the result
                // arrives later through the callable task or the timeout runnable.
                if (RetryAlarm.executeAsync(new CallableTask(retryAlarm, deferred), 30000L, new TimeoutRunnable(retryAlarm, 21, deferred), retryAlarm.getHandler(), retryAlarm.getExecutor()) == null) {
                    BillingResponse errorBillingResult = retryAlarm.createErrorResult();
                    retryAlarm.logBillingEvent(25, 13, errorBillingResult);
                    deferred.onResult(errorBillingResult, null);
                }
                return Unit.INSTANCE;
            }
            case 12: {
                ListReceiver receiver = (ListReceiver) obj;
                receiver.getClass();
                // Hands the provider's list object itself to the receiver; the getClass() call
                // fails fast if that list is null.
                List list = (List) ((ListProvider) this.captured).list;
                list.getClass();
                receiver.list = list;
                return Unit.INSTANCE;
            }
            case 13: {
                BillingError billingError = (BillingError) obj;
                billingError.getClass();
                ((ErrorCallback) this.captured).invoke(billingError);
                return Unit.INSTANCE;
            }
            case 14: {
                EntitlementMappings mappings = (EntitlementMappings) obj;
                mappings.getClass();
                PreferencesCache cache = (PreferencesCache) ((MappingsUpdater) this.captured).cache;
                // The nested synchronized block below locks the same cache again, which Java
                // monitors allow because they are reentrant. Both writes use apply(), so
                // SharedPreferences persists them asynchronously as two separate edits, first the
                // mappings JSON and then the timestamp in milliseconds.
                synchronized (cache) {
                    JSONObject json = mappings.toJson();
                    ((SharedPreferences) cache.preferences).edit().putString((String) ((LazyValue) cache.mappingsKey).getValue(), json.toString())
                            .apply();
                    synchronized (cache) {
                        Date now = new Date();
                        ((SharedPreferences) cache.preferences).edit().putLong((String) ((LazyValue) cache.mappingsTimestampKey).getValue(), now.getTime())
                                .apply();
                    }
                }
                LogLevel logLevel = LogLevel.DEBUG;
                LogHandler handler = LogMessages.handler;
                if (LogConfig.minLevel.compareTo(logLevel) <= 0) {
                    LogUtils.log(logLevel, new StringBuilder("[Purchases] - "), handler,
                            "Successfully updated product entitlement mappings.");
                }
                return Unit.INSTANCE;
            }
            case 15: {
                int intValue = ((Number) obj).intValue();
                PluginDescriptor descriptor = (PluginDescriptor) this.captured;
                // Builds a line of the form name colon serial name for one element. For example,
                // index 0 with element name "id" whose descriptor has serial name "kotlin.String"
                // gives "id: kotlin.String". An index outside elementNames throws
                // ArrayIndexOutOfBoundsException.
                return descriptor.elementNames[intValue] + ": " + descriptor.getElementDescriptor(intValue).getSerialName();
            }
            case 16: {
                BillingError billingError = (BillingError) obj;
                billingError.getClass();
                ((SwitchLambda) this.captured).invoke(billingError);
                return Unit.INSTANCE;
            }
            case 17: {
                ((BillingError) obj).getClass();
                ((FailureCallback) this.captured).invoke();
                return Unit.INSTANCE;
            }
            case 18: {
                // Starts as the empty list so the failure map, and a success with no extra
                // rewards, both report an empty moreRewards.
                Iterable iterable = EmptyLists.EMPTY;
                RewardVerificationResult rewardVerificationResult = (RewardVerificationResult) obj;
                rewardVerificationResult.getClass();
                PromiseSource promiseSource = ((RewardRequest) this.captured).promise;
                RewardOutcome outcome = rewardVerificationResult.outcome;
                // A reward counts only when the outcome is a VerifiedReward carrying a non-null
                // reward; any other outcome type is reported as a failure.
                VerifiedReward verifiedReward = outcome instanceof VerifiedReward ? (VerifiedReward) outcome : null;
                Reward reward = verifiedReward != null ? verifiedReward.reward : null;
                Map resultMap;
                // Example: with no reward the map is {failed: true, moreRewards: []}. With one
                // reward and two extra rewards it is {failed: false, reward: {...}, moreRewards:
                // [{...}, {...}]}.
                if (reward == null) {
                    Pair[] pairArr = new Pair[2];
                    pairArr[0] = new Pair<>("failed", Boolean.TRUE);
                    pairArr[1] = new Pair<>("moreRewards", iterable);
                    resultMap = MapUtils.mapOf(pairArr);
                } else {
                    Pair[] pairArr2 = new Pair[3];
                    pairArr2[0] = new Pair<>("failed", Boolean.FALSE);
                    pairArr2[1] = new Pair<>("reward", RewardMapper.toMap(reward));
                    VerifiedReward verifiedReward2 = null;
                    if (outcome instanceof VerifiedReward) {
                        verifiedReward2 = (VerifiedReward) outcome;
                    }
                    if (verifiedReward2 != null) {
                        iterable = verifiedReward2.moreRewards;
                    }
                    // Presizes the list from the iterable's size, with 10 passed as the fallback.
                    ArrayList arrayList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(iterable, 10));
                    for (Reward extraReward : (Iterable<Reward>) iterable) {
                        arrayList.add(RewardMapper.toMap(extraReward));
                    }
                    pairArr2[2] = new Pair<>("moreRewards", arrayList);
                    resultMap = MapUtils.mapOf(pairArr2);
                }
                ((Promise) ((PromiseWrapper) promiseSource).promise).resolve(MapConverter.toWritableMap(resultMap));
                return Unit.INSTANCE;
            }
            case 19: {
                BillingError incoming = (BillingError) obj;
                incoming.getClass();
                // Logs the error before passing it to the purchase flow's onError, so the log
                // entry comes first.
                ErrorLogger.log(incoming);
                ((PurchaseFlow) this.captured).onError.invoke(incoming);
                return Unit.INSTANCE;
            }
            case 20: {
                RetryAlarm on = (RetryAlarm) obj;
                on.getClass();
                AtomicBoolean hasResponded = new AtomicBoolean(false);
                BillingRequest historyRequest = (BillingRequest) this.captured;
                HistoryParams historyParams = (HistoryParams) historyRequest.params;
                historyParams.dateProvider.getClass();
                Date now = new Date();
                // Returns null for a product type it cannot map, which leads to the error path
                // below.
                QueryParams queryParams = HashUtils.toQueryParams(historyParams.productType);
                // Acts as a marker: non-null means the query was started, and null means the
                // product type was rejected.
                Unit unit;
                if (queryParams != null) {
                    on.queryAsync(queryParams, new HistoryListener(hasResponded, historyRequest, now, 6));
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }
                if (unit == null) {
                    // Names the operation in the message and delivers an error response with code
                    // 5 to the request, so the caller still gets a result.
                    LogMessages.handler.error(String.format("Invalid product type passed to %s.",
                            Arrays.copyOf(new Object[]{"queryPurchaseHistory"}, 1)), null);
                    BillingResponseBuilder errorBuilder = BillingResponse.newBuilder();
                    errorBuilder.responseCode = 5;
                    BillingRequest.deliverResult(historyRequest, errorBuilder.build(), null, null, 12);
                }
                return Unit.INSTANCE;
            }
            case 21: {
                RetryAlarm on = (RetryAlarm) obj;
                on.getClass();
                BillingRequest purchasesRequest = (BillingRequest) this.captured;
                PurchasesParams purchasesParams = (PurchasesParams) purchasesRequest.params;
                QueryParams queryParams = HashUtils.toQueryParams(purchasesParams.productType);
                Unit unit;
                if (queryParams != null) {
                    String productType = purchasesParams.productType;
                    // The purchases query receives its own nested callback, built from this
                    // class's sibling lambda type with the same request.
                    PurchasesLambda histories = new PurchasesLambda(21, purchasesRequest);
                    AtomicBoolean responded = new AtomicBoolean(false);
                    purchasesParams.dateProvider.getClass();
                    Date now = new Date();
                    on.queryAsync(queryParams, new PurchasesListener(responded, purchasesRequest, productType, now, histories));
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }
                if (unit == null) {
                    LogMessages.handler.error(String.format("Invalid product type passed to %s.",
                            Arrays.copyOf(new Object[]{"queryPurchasesByType"}, 1)), null);
                    BillingResponseBuilder errorBuilder = BillingResponse.newBuilder();
                    errorBuilder.responseCode = 5;
                    // Unlike the history branch, the error path here passes EmptyResults.EMPTY in
                    // place of null for the results argument.
                    BillingRequest.deliverResult(purchasesRequest, errorBuilder.build(), EmptyResults.EMPTY, null, 12);
                }
                return Unit.INSTANCE;
            }
            case 22: {
                int intValue = ((Number) obj).intValue();
                ClassDescriptorImpl descriptor = (ClassDescriptorImpl) this.captured;
                // Same text as case 15, but it reads the element descriptor straight from the
                // array rather than through getElementDescriptor.
                return descriptor.elementNames[intValue] + ": " + descriptor.elementDescriptors[intValue].getSerialName();
            }
            case 23: {
                Map map = (Map) obj;
                map.getClass();
                ((MapCallback) this.captured).invoke(map);
                return Unit.INSTANCE;
            }
            case 24: {
                BillingError billingError = (BillingError) obj;
                billingError.getClass();
                ((ErrorDispatcher) this.captured).dispatch(billingError, Boolean.FALSE, EmptyLists.EMPTY);
                return Unit.INSTANCE;
            }
            case 25: {
                BillingError billingError = (BillingError) obj;
                billingError.getClass();
                LogIntent intent = LogIntent.RC_ERROR;
                // The message is built lazily and only turned into text in a branch that actually
                // logs.
                LogMessageLambda message = new LogMessageLambda(intent, billingError, 7);
                // The intent is fixed to RC_ERROR, so the branch taken is always the one
                // LogIntentMappings assigns to that ordinal. Error branches log unconditionally,
                // while debug, info and warn branches log only when the configured minimum level
                // allows.
                switch (LogIntentMappings.$SwitchMap$unnamed$LogIntent[intent.ordinal()]) {
                    case 1: {
                        LogLevel level = LogLevel.DEBUG;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 2:
                        LogMessages.handler.error((String) message.invoke(), null);
                        break;
                    case 3: {
                        LogLevel level = LogLevel.WARN;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 4: {
                        LogLevel level = LogLevel.INFO;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 5: {
                        LogLevel level = LogLevel.DEBUG;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 6:
                        LogMessages.handler.error((String) message.invoke(), null);
                        break;
                    case 7: {
                        LogLevel level = LogLevel.INFO;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.info(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 8: {
                        LogLevel level = LogLevel.DEBUG;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 9: {
                        LogLevel level = LogLevel.DEBUG;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.debug(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 10: {
                        LogLevel level = LogLevel.WARN;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 11: {
                        LogLevel level = LogLevel.WARN;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 12:
                        LogMessages.handler.error((String) message.invoke(), null);
                        break;
                    case 13: {
                        LogLevel level = LogLevel.WARN;
                        LogHandler handler = LogMessages.handler;
                        if (LogConfig.minLevel.compareTo(level) <= 0) {
                            handler.warn(LogFormat.prefix(level, new StringBuilder("[Purchases] - ")), (String) message.invoke());
                        }
                        break;
                    }
                    case 14:
                        LogMessages.handler.error((String) message.invoke(), null);
                        break;
                    // A mapping value outside 1 to 14 logs nothing, and the callback below still
                    // runs.
                    default:
                        break;
                }
                ((ErrorLogCallback) this.captured).invoke(billingError);
                return Unit.INSTANCE;
            }
            default: {
                JsonTree manifest = (JsonTree) obj;
                manifest.getClass();
                Object merged = null;
                try {
                    JsonFormat format = JsonFormats.DEFAULT;
                    format.getClass();
                    merged = format.decodeElement(MergedRemoteConfig.Companion.serializer(), manifest);
                } catch (JsonDecodingException e2) {
                    ConfigTopic topic = (ConfigTopic) this.captured;
                    LogMessages.handler.error("Failed to decode merged remote config blobs from topic '" + topic.getName() + "' as JSON.", e2);
                }
                return merged;
            }
        }
    }
}
