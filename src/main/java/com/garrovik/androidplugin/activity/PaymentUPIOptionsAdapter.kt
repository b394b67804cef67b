/*
 * Shows each UpiModel as a RecyclerView row inflated from item_upi_app, with its icon and name.
 * When a row is tapped, its model is passed back through the caller's UpiOptionClick listener.
 * Rows are read from upiList by position.
 */
package com.garrovik.androidplugin.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrovik.androidplugin.R

class PaymentUPIOptionsAdapter(
    private val upiList: ArrayList<UpiModel>,
    private val upiOptionClick: UpiOptionClick
) :
    RecyclerView.Adapter<PaymentUPIOptionsAdapter.UpiOptionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiOptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upi_app, parent, false)
        return UpiOptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: UpiOptionViewHolder, position: Int) {
        val upiModel = upiList.get(position)
        holder.imageView.setImageDrawable(upiModel.appIcon)
        holder.textView.text = upiModel.appName
        // Rebinding replaces the listener, so a recycled holder always reports its current
        // position's model.
        holder.itemView.setOnClickListener { upiOptionClick.onClickUpiAppOptions(upiModel) }
    }

    override fun getItemCount(): Int {
        return upiList.size
    }

    class UpiOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.img)
        val textView: TextView = itemView.findViewById(R.id.text)
    }

    interface UpiOptionClick {
        fun onClickUpiAppOptions(upiModel: UpiModel)
    }
}
