/*
 * Plain Exception subclass that carries a message and no cause.
 */
package uk.co.pelraria.legato.exoplayer.guide

class GuideSqlException(message: String) : Exception(message)
