package com.daltemex.sdk.upi.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A payment handed to UPIAppChooserActivity as a Parcelable extra; only its amount is read.
 */
class Payment(val amount: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(amount)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Payment> {
        override fun createFromParcel(parcel: Parcel) = Payment(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Payment>(size)
    }
}
