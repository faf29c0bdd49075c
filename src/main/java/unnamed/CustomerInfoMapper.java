/*
 * Packs eleven small coroutine bodies into one two-argument function class, choosing the body by
 * the kind field and its input by the captured object. A caller builds an instance with a kind and
 * a captured value. invoke then calls create to copy both into a fresh instance bound to the given
 * completion, and runs invokeSuspend on it with Unit. Several kinds turn captured domain objects
 * (customer data, offerings, product lists) into nested maps of strings, numbers, booleans and
 * nulls. The others run a supplier, force a lazy value, close a stream, read bytes, return cached
 * column names, test paywall state or set a splash duration.
 */
package unnamed;

import android.net.Uri;

import expo.modules.splashscreen.SplashScreenOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CustomerInfoMapper extends CoroutineBase implements Function2 {
    /**
     * Selects the body in invoke, invokeSuspend and create: 0 to 9 each pick a case, and any other
     * value, such as the 10 that create uses for product lists, runs the trailing list conversion
     * in invokeSuspend.
     */
    public final int kind;
    /**
     * The only input of the body; its cast type depends on kind, so a kind paired with the wrong
     * object type fails with ClassCastException when the body runs.
     */
    public final Object captured;

    /**
     * Shortcut that always builds kind 5, whose captured value is read as a TypeCache.
     */
    public CustomerInfoMapper(go0 completion, TypeCache cache)
    {
        super(2, completion);
        this.kind = 5;
        this.captured = cache;
    }

    @Override
    public final Object invoke(Object obj, Object obj2)
    {
        // Every branch and the fall-through do the same thing: create wraps obj and obj2 into a
        // new instance, which is started with Unit, so the per-kind work lives only in
        // invokeSuspend and create.
        switch (this.kind)
        {
            case 0:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 3:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 4:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 5:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 6:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 7:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 8:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
            case 9:
            return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
        }
        return ((CustomerInfoMapper)create((aq0) obj, (go0) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        // Each branch first hands the resume value to LogMessages.throwOnFailure and then works
        // only from captured; whatever the branch returns is the body's result.
        switch (this.kind)
        {
            case 0:
            LogMessages.throwOnFailure(result);
            ((ThunkSupplier) this.captured).invoke();
            return Unit.INSTANCE;
            case 1:
            {
            LogMessages.throwOnFailure(result);
            // Builds the full customer map from entitlements, lazily derived sets and dates,
            // per-product date maps in ISO text and epoch milliseconds, non-subscription
            // transactions and subscriptions.
            rt0 customer = (rt0) this.captured;
            LazyValue latestExpiration = customer.p;
            Date originalPurchaseDate = customer.i;
            Map purchaseDates = customer.c;
            Map expirationDates = customer.b;
            Date requestDate = customer.d;
            Date firstSeen = customer.f;
            EntitlementSet entitlements = customer.a;
            Iterable allEntries = entitlements.all.entrySet();
            // Presizes from the entry count, or from 10 when sizeOrDefault cannot read one, never
            // below 16; LinkedHashMap keeps the keys in the source's iteration order.
            int allCapacity = MapSizing.capacityFor(CollectionUtils.sizeOrDefault(allEntries, 10));
            Map allEntitlements = new LinkedHashMap<>(allCapacity < 16 ? 16 : allCapacity);
            for (Map.Entry entry : (Iterable<Map.Entry>) allEntries)
            {
                allEntitlements.put(entry.getKey(), ProductConverters.entitlementInfoToMap((EntitlementRecord) entry.getValue()));
            }
            // Active entitlements go through the same converter as all entitlements, so an active
            // entitlement appears in both output maps.
            Iterable activeEntries = entitlements.active.entrySet();
            int activeCapacity = MapSizing.capacityFor(CollectionUtils.sizeOrDefault(activeEntries, 10));
            Map activeEntitlements = new LinkedHashMap<>(activeCapacity < 16 ? 16 : activeCapacity);
            for (Map.Entry entry : (Iterable<Map.Entry>) activeEntries)
            {
                activeEntitlements.put(entry.getKey(), ProductConverters.entitlementInfoToMap((EntitlementRecord) entry.getValue()));
            }
            // The verification result is sent as its enum constant name, not as the enum itself.
            Map entitlementsMap = MapFactory.mapOf(new Pair<>("all", allEntitlements), new Pair<>("active", activeEntitlements), new Pair<>("verification", entitlements.verification.name()));
            List activeSubscriptions = ListUtils.toList((Set) customer.n.getValue());
            List purchasedProductIds = ListUtils.toList((Set) customer.o.getValue());
            // Both the text and the millisecond form come from this lazy value; when it is null
            // both output keys carry null rather than being left out.
            Date latest = (Date) latestExpiration.getValue();
            String latestText;
            if (latest != null)
            {
                // reading the field loads DateFormatter
                LazyValue formatter = DateFormatter.isoFormat;
                latestText = IsoDateUtils.format(latest);
            }
            else
            {
                latestText = null;
            }
            Date latestAgain = (Date) latestExpiration.getValue();
            Long latestMillis;
            if (latestAgain != null)
            {
                LazyValue formatter = DateFormatter.isoFormat;
                latestMillis = latestAgain.getTime();
            }
            else
            {
                latestMillis = null;
            }
            // firstSeen and requestDate are formatted without a null check, unlike the expiration,
            // purchase and original purchase dates.
            String firstSeenText = DateFormatter.format(firstSeen);
            Long firstSeenMillis = firstSeen.getTime();
            String originalAppUserId = customer.g;
            String requestDateText = DateFormatter.format(requestDate);
            Long requestDateMillis = requestDate.getTime();
            // Each date map yields two outputs with the same keys in the same order; a null date
            // stays as a null value under its key, so a product with no expiry still appears.
            Map expirationTexts = new LinkedHashMap<>(MapSizing.capacityFor(expirationDates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) expirationDates.entrySet())
            {
                Object key = entry.getKey();
                Date date = (Date) entry.getValue();
                expirationTexts.put(key, date != null ? IsoDateUtils.format(date) : null);
            }
            Map expirationMillis = new LinkedHashMap<>(MapSizing.capacityFor(expirationDates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) expirationDates.entrySet())
            {
                Object key = entry.getKey();
                Date date = (Date) entry.getValue();
                expirationMillis.put(key, date != null ? Long.valueOf(date.getTime()) : null);
            }
            Map purchaseTexts = new LinkedHashMap<>(MapSizing.capacityFor(purchaseDates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) purchaseDates.entrySet())
            {
                Object key = entry.getKey();
                Date date = (Date) entry.getValue();
                purchaseTexts.put(key, date != null ? IsoDateUtils.format(date) : null);
            }
            Map purchaseMillis = new LinkedHashMap<>(MapSizing.capacityFor(purchaseDates.size()));
            for (Map.Entry entry : (Set<Map.Entry>) purchaseDates.entrySet())
            {
                Object key = entry.getKey();
                Date date = (Date) entry.getValue();
                purchaseMillis.put(key, date != null ? Long.valueOf(date.getTime()) : null);
            }
            Uri managementUrl = customer.h;
            // A missing management URL becomes null; otherwise its Uri string form is sent.
            String managementText = managementUrl != null ? managementUrl.toString() : null;
            String originalPurchaseText = originalPurchaseDate != null ? IsoDateUtils.format(originalPurchaseDate) : null;
            Long originalPurchaseMillis = originalPurchaseDate != null ? Long.valueOf(originalPurchaseDate.getTime()) : null;
            // Each transaction becomes one map in list order, carrying its id under two keys and
            // its product id under two keys, with the purchase date as both milliseconds and ISO
            // text.
            Iterable transactions = (List) customer.q.getValue();
            ArrayList transactionMaps = new ArrayList<>(CollectionUtils.sizeOrDefault(transactions, 10));
            Iterator iterator = transactions.iterator();
            while (iterator.hasNext())
            {
                TransactionRecord transaction = (TransactionRecord) iterator.next();
                String transactionId = transaction.transactionIdentifier;
                String productId = transaction.productIdentifier;
                Date purchaseDate = transaction.purchaseDate;
                transactionMaps.add(MapFactory.mapOf(
                    new Pair<>("transactionIdentifier", transactionId),
                    new Pair<>("revenueCatId", transactionId),
                    new Pair<>("productIdentifier", productId),
                    new Pair<>("productId", productId),
                    new Pair<>("purchaseDateMillis", DateFormatter.toMillis(purchaseDate)),
                    new Pair<>("purchaseDate", IsoDateUtils.format(purchaseDate))));
            }
            // Subscriptions keep the source map's keys; enum fields go by name, and nullable dates
            // and the URL become null when absent, while purchaseDate goes through
            // DateFormatter.format without a null check.
            Map subscriptions = (Map) customer.r.getValue();
            Map subscriptionMaps = new LinkedHashMap<>(MapSizing.capacityFor(subscriptions.size()));
            for (Map.Entry entry : (Set<Map.Entry>) subscriptions.entrySet())
            {
                Object key = entry.getKey();
                SubscriptionRecord subscription = (SubscriptionRecord) entry.getValue();
                Date original = subscription.originalPurchaseDate;
                Date expires = subscription.expiresDate;
                Date unsubscribed = subscription.unsubscribeDetectedAt;
                Date billingIssues = subscription.billingIssuesDetectedAt;
                Date gracePeriod = subscription.gracePeriodExpiresDate;
                Date refunded = subscription.refundedAt;
                Date autoResume = subscription.autoResumeDate;
                Uri subscriptionUrl = subscription.managementUrl;
                subscriptionMaps.put(key, MapFactory.mapOf(
                    new Pair<>("productIdentifier", subscription.productIdentifier),
                    new Pair<>("purchaseDate", DateFormatter.format(subscription.purchaseDate)),
                    new Pair<>("originalPurchaseDate", original != null ? IsoDateUtils.format(original) : null),
                    new Pair<>("expiresDate", expires != null ? IsoDateUtils.format(expires) : null),
                    new Pair<>("store", subscription.store.name()),
                    new Pair<>("unsubscribeDetectedAt", unsubscribed != null ? IsoDateUtils.format(unsubscribed) : null),
                    new Pair<>("isSandbox", subscription.isSandbox),
                    new Pair<>("billingIssuesDetectedAt", billingIssues != null ? IsoDateUtils.format(billingIssues) : null),
                    new Pair<>("gracePeriodExpiresDate", gracePeriod != null ? IsoDateUtils.format(gracePeriod) : null),
                    new Pair<>("ownershipType", subscription.ownershipType.name()),
                    new Pair<>("periodType", subscription.periodType.name()),
                    new Pair<>("refundedAt", refunded != null ? IsoDateUtils.format(refunded) : null),
                    new Pair<>("storeTransactionId", subscription.storeTransactionId),
                    new Pair<>("isActive", subscription.isActive),
                    new Pair<>("willRenew", subscription.willRenew),
                    new Pair<>("autoResumeDate", autoResume != null ? IsoDateUtils.format(autoResume) : null),
                    new Pair<>("displayName", subscription.displayName),
                    new Pair<>("managementURL", subscriptionUrl != null ? subscriptionUrl.toString() : null),
                    new Pair<>("productPlanIdentifier", subscription.productPlanIdentifier)));
            }
            // The top-level map always sends originalApplicationVersion as null.
            return MapFactory.mapOf(
                new Pair<>("entitlements", entitlementsMap),
                new Pair<>("activeSubscriptions", activeSubscriptions),
                new Pair<>("allPurchasedProductIdentifiers", purchasedProductIds),
                new Pair<>("latestExpirationDate", latestText),
                new Pair<>("latestExpirationDateMillis", latestMillis),
                new Pair<>("firstSeen", firstSeenText),
                new Pair<>("firstSeenMillis", firstSeenMillis),
                new Pair<>("originalAppUserId", originalAppUserId),
                new Pair<>("requestDate", requestDateText),
                new Pair<>("requestDateMillis", requestDateMillis),
                new Pair<>("allExpirationDates", expirationTexts),
                new Pair<>("allExpirationDatesMillis", expirationMillis),
                new Pair<>("allPurchaseDates", purchaseTexts),
                new Pair<>("allPurchaseDatesMillis", purchaseMillis),
                new Pair<>("originalApplicationVersion", null),
                new Pair<>("managementURL", managementText),
                new Pair<>("originalPurchaseDate", originalPurchaseText),
                new Pair<>("originalPurchaseDateMillis", originalPurchaseMillis),
                new Pair<>("nonSubscriptionTransactions", transactionMaps),
                new Pair<>("subscriptionsByProductIdentifier", subscriptionMaps));
            }
            // Forces the lazy value inside the holder only for its side effect; the value itself
            // is discarded and Unit returned.
            case 2:
            LogMessages.throwOnFailure(result);
            ((Lazy) ((LazyHolder) this.captured).lazy).getValue();
            return Unit.INSTANCE;
            // Closes the captured stream and returns Unit.
            case 3:
            LogMessages.throwOnFailure(result);
            ((StreamHolder) this.captured).close();
            return Unit.INSTANCE;
            case 4:
            {
            LogMessages.throwOnFailure(result);
            ByteSource source = (ByteSource) this.captured;
            byte[] bytes;
            // An empty source yields null, not an empty array; otherwise the reader is asked for
            // exactly its reported size.
            if (source.isEmpty())
            {
                bytes = null;
            }
            else
            {
                ByteReader reader = source.openReader();
                bytes = reader.readBytes(reader.size);
            }
            return bytes;
            }
            case 5:
            LogMessages.throwOnFailure(result);
            // Returns the TypeCache's columnNames field directly.
            return ((TypeCache)this.captured).columnNames;
            case 6:
            {
            LogMessages.throwOnFailure(result);
            // The offerings map holds every offering converted under its own key, plus current,
            // which is null when there is no current offering.
            OfferingsInfo source = (OfferingsInfo) this.captured;
            Map all = source.all;
            Map allMap = new LinkedHashMap<>(MapSizing.capacityFor(all.size()));
            for (Map.Entry entry : (Set<Map.Entry>) all.entrySet())
            {
                allMap.put(entry.getKey(), ConverterFactory.offeringInfoToMap((OfferingInfo) entry.getValue()));
            }
            Pair allPair = new Pair<>("all", allMap);
            OfferingInfo current = source.current;
            Map currentMap = current != null ? ConverterFactory.offeringInfoToMap(current) : null;
            return MapFactory.mapOf(allPair, new Pair<>("current", currentMap));
            }
            case 7:
            LogMessages.throwOnFailure(result);
            // Converts a single offering with the same converter used for each entry of the
            // offerings map.
            return ConverterFactory.offeringInfoToMap((OfferingInfo) this.captured);
            case 8:
            {
            LogMessages.throwOnFailure(result);
            PaywallState state = (PaywallState) this.captured;
            // True only when the state is active and its config has an offering; the &&
            // short-circuits, so an inactive state never calls getOffering.
            return state.active && state.config.getOffering() != null;
            }
            case 9:
            {
            LogMessages.throwOnFailure(result);
            // reading the flag loads SplashConfig before the duration is set
            boolean splashEnabled = SplashConfig.enabled;
            SplashScreenOptions duration = (SplashScreenOptions) this.captured;
            // Writes the duration into the static SplashConfig field, so every later reader of
            // that field sees it.
            SplashConfig.duration = duration.getDuration();
            return Unit.INSTANCE;
            }
        }
        LogMessages.throwOnFailure(result);
        // Any kind outside 0 to 9 lands here and reads captured as a list of products, converting
        // each one in order into a map.
        Iterable products = (List) this.captured;
        // Presized to the list size when sizeOrDefault can read it, else 10.
        ArrayList productMaps = new ArrayList<>(CollectionUtils.sizeOrDefault(products, 10));
        for (ProductInfo product : (Iterable<ProductInfo>) products)
        {
            productMaps.add(ProductConverters.productInfoToMap(product));
        }
        return productMaps;
    }

    @Override
    public final go0 create(Object obj, go0 completion)
    {
        // Rebuilds an instance of the same kind with the same captured value and the new
        // completion; obj is not used.
        switch (this.kind)
        {
            case 0:
            return new CustomerInfoMapper(0, completion, (ThunkSupplier) this.captured);
            case 1:
            return new CustomerInfoMapper(1, completion, (rt0) this.captured);
            case 2:
            return new CustomerInfoMapper(2, completion, (LazyHolder) this.captured);
            case 3:
            return new CustomerInfoMapper(3, completion, (StreamHolder) this.captured);
            case 4:
            return new CustomerInfoMapper(4, completion, (ByteSource) this.captured);
            case 5:
            // Kind 5 goes through the two-argument constructor, which fixes kind at 5.
            return new CustomerInfoMapper(completion, (TypeCache) this.captured);
            case 6:
            return new CustomerInfoMapper(6, completion, (OfferingsInfo) this.captured);
            case 7:
            return new CustomerInfoMapper(7, completion, (OfferingInfo) this.captured);
            case 8:
            return new CustomerInfoMapper(8, completion, (PaywallState) this.captured);
            case 9:
            return new CustomerInfoMapper(9, completion, (SplashScreenOptions) this.captured);
        }
        // Any other kind becomes kind 10, which invokeSuspend handles as a product list.
        return new CustomerInfoMapper(10, completion, (List) this.captured);
    }

    /**
     * General constructor; the caller must pair kind with a captured object of the type that kind
     * casts to.
     */
    public CustomerInfoMapper(int kind, go0 completion, Object captured)
    {
        super(2, completion);
        this.kind = kind;
        this.captured = captured;
    }
}
