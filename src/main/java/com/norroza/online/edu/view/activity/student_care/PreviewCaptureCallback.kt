package com.norroza.online.edu.view.activity.student_care

import android.hardware.camera2.CameraCaptureSession

/**
 * Capture callback of the repeating preview request in RecorderActivity. The preview needs no
 * per-frame handling, so the base callbacks are kept as they are.
 */
class PreviewCaptureCallback : CameraCaptureSession.CaptureCallback()
