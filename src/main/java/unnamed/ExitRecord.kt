package unnamed

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

// One process exit as `take` hands it to JavaScript.
class ExitRecord(
  @Field val timestampMs: Long,
  @Field val kind: String,
  @Field val exitCode: Int,
  @Field val reason: String?,
  @Field val isMainProcess: Boolean,
) : Record
