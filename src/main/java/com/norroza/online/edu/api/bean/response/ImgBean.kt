/*
 * Carries an image Uri and file path through a Parcel; CREATOR rebuilds it with the Parcel
 * constructor, which reads fields in the order writeToParcel writes them.
 */
package com.norroza.online.edu.api.bean.response

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class ImgBean(var uri: Uri?, var path: String?) : Parcelable {
    /**
     * Reads uri, then path; this order must match writeToParcel, or the values land in the wrong
     * fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImgBean> {
        override fun createFromParcel(parcel: Parcel): ImgBean {
            return ImgBean(parcel)
        }

        override fun newArray(size: Int): Array<ImgBean?> {
            return arrayOfNulls(size)
        }
    }
}
