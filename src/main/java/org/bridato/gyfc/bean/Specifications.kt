package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * A goods specification. No field of it is read.
 */
class Specifications : Serializable
