/*
 * Wraps ProvinceCityArea entries as picker wheel items that show each area's name, and keeps them
 * in one list shared through the companion object.
 */
package org.bridato.gyfc.bean

import top.defaults.view.PickerView

/**
 * 地区选择转轮item
 */
class ChoiceAreaItem(private val provinceCityArea: ProvinceCityArea) :
    PickerView.PickerItem {
    companion object {
        private val mData = ArrayList<ChoiceAreaItem>()
        /**
         * Clears and refills the shared list in input order, so a list obtained earlier from
         * getData shows the new items.
         */
        fun produceData(data: ArrayList<ProvinceCityArea>) {
            mData.clear()
            data.forEach {
                mData.add(ChoiceAreaItem(it))
            }
        }

        fun getData(): ArrayList<ChoiceAreaItem> {
            // Returns the shared list itself, not a copy.
            return mData
        }


    }

    override fun getText(): String {
        return provinceCityArea.name
    }

    fun getId(): Int {
        return provinceCityArea.id
    }


}
