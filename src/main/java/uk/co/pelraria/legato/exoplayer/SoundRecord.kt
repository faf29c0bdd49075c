package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Record

/** setSound's options (the sound issue gives it its fields). */
class SoundRecord : Record
