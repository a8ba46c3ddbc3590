/*
 * Detects a hidden tap sequence on the items of a menu and toggles a stored qualification mode
 * flag after the user confirms it in a dialog. Setting menus gives each item id a zero tap counter
 * and fills a pending list in menu order. handleQualificationSequence feeds each tap to evaluate,
 * which consumes the pending list from its end, and resetQualificationSequence restores the list
 * after a wrong tap or a completed sequence. initialize must run first so the flag is loaded and
 * the storage exists when the dialog saves a toggled value.
 */
package com.e_i.presse.helpers.qualificationmode

import android.view.Menu
import androidx.fragment.app.FragmentManager
import com.e_i.presse.R
import com.e_i.presse.core.view.DialogFragmentBase
import com.e_i.presse.storage.preferences.QualificationModeStorage
import com.e_i.presse.view.common.MessageDialog

object QualificationModeHelper {

    /**
     * Item ids in menu order, used to refill pendingMenuIdList on reset.
     */
    private val menuIdList = mutableListOf<Int>()
    /**
     * Items still to be tapped; only its last element is accepted as the next tap.
     */
    private val pendingMenuIdList = mutableListOf<Int>()
    private val sequenceMap = hashMapOf<Int, Int>()
    private var qualificationModeStorage: QualificationModeStorage? = null
    var qualificationMode: Boolean? = null
        private set
    var menus: Menu? = null
        set(value) {
            menuIdList.clear()
            pendingMenuIdList.clear()
            sequenceMap.clear()
            if (value != null && value.size() > 0) {
                // Register every menu item in the sequence map
                for (i in 0 until value.size()) {
                    // Each menu id starts with a zero tap counter
                    sequenceMap[value.getItem(i).itemId] = 0
                    // add them to a list,
                    menuIdList.add(value.getItem(i).itemId)
                }
            }
            // save them to a pending list
            pendingMenuIdList.addAll(menuIdList)
            field = value
        }

    private fun evaluate(): Boolean {
        if (sequenceMap.containsKey(pendingMenuIdList.last())) {
            val sequenceNbr: Int? = sequenceMap[pendingMenuIdList.last()]
            // An item must be tapped as many times as the pending list is long: with items A, B,
            // C, tap C three times, then B twice, then A once.
            if (sequenceNbr == pendingMenuIdList.size) {
                pendingMenuIdList.removeAt(pendingMenuIdList.size - 1)
            } else if (sequenceMap[pendingMenuIdList.last()]!! > pendingMenuIdList.size) {
                resetQualificationSequence()
            }
        }
        // An empty pending list means the whole sequence was tapped, so state is reset before
        // reporting success.
        return if (pendingMenuIdList.size == 0) {
            resetQualificationSequence()
            true
        } else {
            false
        }
    }

    private fun resetQualificationSequence() {
        pendingMenuIdList.clear()
        pendingMenuIdList.addAll(menuIdList)

        sequenceMap.entries.forEach { mutableEntry ->
            mutableEntry.setValue(0)
        }
    }

    // Handles sequence logic; true is returned if the sequence is fulfilled
    fun handleQualificationSequence(menuId: Int): Boolean {
        // With no menu or an empty menu, taps never count.
        return if (menus != null && sequenceMap.size != 0) {
            // A tap on any item other than the current target restarts the whole sequence and
            // returns false.
            if (menuId == pendingMenuIdList.last()) {
                // Count the taps on this menu item
                val count = sequenceMap[menuId]
                sequenceMap[menuId] = count!! + 1
                return evaluate()
            } else {
                resetQualificationSequence()
                false
            }
        } else false
    }

    fun initialize(qualificationModeStorage: QualificationModeStorage) {
        this.qualificationModeStorage = qualificationModeStorage
        qualificationMode = this.qualificationModeStorage?.loadFromStorageSynchronized() as Boolean?
    }

    fun showQualificationModeDialog(fragmentManager: FragmentManager, titleId: Int, message: String) {
        // Ask for confirmation before toggling qualification mode
        val messageDialog = MessageDialog.newInstance(
            titleId,
            message,
            R.string.common_action_ok,
            R.string.common_action_cancel,
            object : MessageDialog.Listener {
            override fun userHasValidatedMessageDialog() {
                // A flag that was never stored (null) becomes true on the first confirmation.
                qualificationMode = qualificationMode?.not() ?: true
                qualificationModeStorage?.saveToStorage(qualificationMode)
            }

            override fun userHasDismissedDialog(dialog: DialogFragmentBase<*>?) {}
        })
        messageDialog.show(fragmentManager, "qualification_sequence")
    }
}
