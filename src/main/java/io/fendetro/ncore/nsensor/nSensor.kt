/*
 * Declares nSensor, an empty singleton object in the sensor package.
 */
package io.fendetro.ncore.nsensor

object nSensor
