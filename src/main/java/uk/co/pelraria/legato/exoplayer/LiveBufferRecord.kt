package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Record

/** setLiveBuffer's options (the live ring's issue gives it its fields). */
class LiveBufferRecord : Record
