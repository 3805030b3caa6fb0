package com.norroza.online.edu.widget.aliyun

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import unnamed.SurfaceHostView

/**
 * TextureView that the player draws into: it creates a Surface for the texture and reports its
 * creation, size changes and destruction through the SurfaceCallback.
 */
class TextureRenderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr), SurfaceHostView, TextureView.SurfaceTextureListener {

    private var callback: SurfaceHostView.SurfaceCallback? = null
    private var surface: Surface? = null

    init {
        surfaceTextureListener = this
    }

    override fun setSurfaceCallback(cb: SurfaceHostView.SurfaceCallback?) {
        callback = cb
        // The texture may already be there when the callback arrives.
        surface?.let { cb?.onSurfaceCreate(it) }
    }

    override fun getView(): View = this

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        callback?.onSurfaceCreate(surface)
        callback?.onSurfaceChanged(width, height)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        callback?.onSurfaceChanged(width, height)
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        callback?.onSurfaceDestroyed()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
