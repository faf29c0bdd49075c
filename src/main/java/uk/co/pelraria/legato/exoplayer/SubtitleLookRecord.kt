package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Record

/** setSubtitleLook's options (the subtitle-look issue gives it its fields). */
class SubtitleLookRecord : Record
