/*
 * Subclasses the AndroidX FileProvider without changing any of its behavior.
 */
package org.bridato.gyfc.util

import androidx.core.content.FileProvider

class MFileProvider : FileProvider()
