package org.bridato.gyfc.widget.simplechoice

/**
 * Hears the done and cancel buttons of a picker dialog; the dialog passes itself so the caller
 * can read what was picked.
 */
interface ActionListener {
    fun onDoneClick(fragment: BaseDialogFragment?)
    fun onCancelClick(fragment: BaseDialogFragment?)
}
