package com.norroza.online.edu.view.fragment.student_care

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIFragment

/**
 * Only inflates fragment_screen_capture. No reference to the view is kept, and onActivityCreated
 * adds nothing beyond the base call.
 */
class ScreenCaptureFragment : UIFragment(){

    private val mTAG = javaClass.name

    /**
     * These orientations are in degrees. The two SparseIntArray tables start empty.
     */
    private val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
    private val SENSOR_ORIENTATION_INVERSE_DEGREES = 270
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()
    private val TAG = "Camera2VideoFragment"
    private val REQUEST_VIDEO_PERMISSIONS = 1
    private val FRAGMENT_DIALOG = "dialog"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screen_capture, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }




}
