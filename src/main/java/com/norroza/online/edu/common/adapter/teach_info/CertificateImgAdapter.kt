/*
 * Lists certificate image paths as rows that show only the file name, each with a delete button
 * whose visibility the owner sets. A tap on a row sends its position and path to one
 * CertificateImgClickListener. A tap on delete sends the position with the literal "del", so the
 * listener tells the two apart by the data string. The backing list is the caller's ArrayList,
 * which clear and addData change in place.
 */
package com.norroza.online.edu.common.adapter.teach_info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R

class CertificateImgAdapter(private val mDataList: ArrayList<String>) :
    RecyclerView.Adapter<CertificateImgAdapter.ViewHolder>() {
    private var mListener: CertificateImgClickListener? = null
    /**
     * Holds a View visibility constant that is applied as-is to every row's delete button; it
     * stays GONE until setEditable is called.
     */
    private var editable = View.GONE

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_t_certificate, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(mListener: CertificateImgClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        // Rebinds all rows so that rows already on screen pick up the new visibility.
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, so changes made through it do not notify the adapter.
     */
    fun getDataList(): ArrayList<String> {
        return mDataList
    }

    /**
     * Empties the list without notifying; a later addData, which calls notifyDataSetChanged,
     * refreshes the rows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<String>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tvName)
        private val see: TextView = view.findViewById(R.id.tvSee)
        private val del: TextView = view.findViewById(R.id.tvDel)
        fun setData(data: String, listener: CertificateImgClickListener?) {
            // Shows the text after the last slash: "certs/2/a.jpg" gives "a.jpg", and a path with
            // no slash is shown whole.
            name.text = data.split("/").last()
            del.visibility = editable
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }

            del.setOnClickListener {
                // adapterPosition is read at click time, so it gives the row's current position
                // rather than its position at bind.
                listener?.onItemClicked(adapterPosition, "del")
            }
        }
    }

    interface CertificateImgClickListener {
        fun onItemClicked(pos: Int, data: String)
    }
}
