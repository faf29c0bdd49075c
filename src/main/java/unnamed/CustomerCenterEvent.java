/*
 * Event wrapping one EventPayload, built by deserialization with a bit mask of the fields that
 * were present. Equality and hashing use only that payload.
 */
package unnamed;

public final class CustomerCenterEvent extends EventBase {
   public static final CustomerCenterEventCompanion Companion = new CustomerCenterEventCompanion();
   public final EventPayload event;

   public CustomerCenterEvent(int seen1, EventPayload event) {
      // Bit 0 of seen1 records that event was decoded; seen1 of 0 reports the missing field
      // through throwMissingField with the serializer's descriptor, while 1 passes.
      if (1 != (seen1 & 1)) {
         CloseableUtils.throwMissingField(seen1, 1, CustomerCenterEventSerializer.descriptor);
      }

      super();
      this.event = event;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CustomerCenterEvent)) {
         return false;
      } else {
         CustomerCenterEvent that = (CustomerCenterEvent)other;
         if (!HashUtils.equal(this.event, that.event)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the payload alone, matching equals, which compares nothing else.
      return this.event.hashCode();
   }

   @Override
   public final String toString() {
      return "CustomerCenter(event=" + this.event + ")";
   }
}
