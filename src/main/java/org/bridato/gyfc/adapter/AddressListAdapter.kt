/*
 * Binds Address items into item_address_list rows. Each row shows a tag only for the default
 * address, an area line joined from province, city, area and street, and a name-and-phone line.
 * Taps go to three callbacks passed to the constructor: the edit icon, the delete icon, and either
 * text line for choosing the address.
 */
package org.bridato.gyfc.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.Address
import org.bridato.gyfc.ext.gone
import org.bridato.gyfc.ext.visible

/**
 * Each callback receives the Address bound to the row that was tapped.
 */
class AddressListAdapter(private val editListener: (Address)->Unit,private val deleteListener: (Address)->Unit,private val choiceListener: (Address)->Unit) : IDelegateAdapter<Address>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = AddressListViewHolder(mInflater.inflate(R.layout.item_address_list, parent, false))

    /**
     * Returns false for every position and item.
     */
    override fun isTheViewType(position: Int, data: Address): Boolean {
        return false
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, data: Address) {
        // The cast relies on the holder coming from onCreateViewHolder here; a holder of any other
        // type throws ClassCastException.
        val holderAddressList = holder as AddressListAdapter.AddressListViewHolder
        // Both branches are needed because holders are recycled: a row reused after showing the
        // default address would otherwise keep its tag visible.
        if (data.isDefault){
            visible(holderAddressList.tvTag)
        }else{
            gone(holderAddressList.tvTag)
        }
        // Parts are joined with single spaces, e.g. province A, city B, area C and address D give
        // "A B C D".
        holderAddressList.tvAddressArea.text = data.provinceName+" "+data.cityName+" "+data.areaName+" "+data.address
        holderAddressList.tvNamePhone.text = data.name+" "+data.mobile

        // Listeners are set again on every bind, so each lambda captures the current item and not
        // the one from a recycled row.
        holderAddressList.ivAddress.setOnClickListener { editListener(data) }
        holderAddressList.ivDelete.setOnClickListener { deleteListener(data) }
        holderAddressList.tvAddressArea.setOnClickListener { choiceListener(data) }
        holderAddressList.tvNamePhone.setOnClickListener { choiceListener(data) }
        
    }

    class AddressListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTag = itemView.findViewById<TextView>(R.id.tv_tag)
        val tvAddressArea = itemView.findViewById<TextView>(R.id.tv_address_area)
        val tvNamePhone = itemView.findViewById<TextView>(R.id.tv_name_phone)
        val ivAddress = itemView.findViewById<ImageView>(R.id.iv_address)
        val ivDelete = itemView.findViewById<ImageView>(R.id.iv_delete)
    }

}
