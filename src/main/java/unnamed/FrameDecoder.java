package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Decodes frames of an animation one frame at a time.
 */
public interface FrameDecoder {

    /**
     * An interface for fetching and storing temporary objects that can be quickly recycled.
     */
    interface BufferPool {

        /**
         * Obtain a Bitmap with at least the given dimensions and the given config.
         */
        @NonNull
        Bitmap obtainBitmap(int width, int height, @NonNull Bitmap.Config config);

        /**
         * Release a Bitmap for reuse if possible.
         */
        void releaseBitmap(@NonNull Bitmap bitmap);

        /**
         * Obtain a byte array in any size greater than or equal to the given size.
         */
        @NonNull
        byte[] obtainByteArray(int size);

        /**
         * Release a byte array to be reused.
         */
        void releaseByteArray(@NonNull byte[] bytes);

        /**
         * Obtain a int array in any size greater than or equal to the given size.
         */
        @NonNull
        int[] obtainIntArray(int size);

        /**
         * Release a int array to be reused.
         */
        void releaseIntArray(@NonNull int[] bytes);
    }

    /**
     * Returns the total number of frames.
     */
    int getFrameCount();

    /**
     * Returns the index of the current frame.
     */
    int getCurrentFrameIndex();

    /**
     * Returns the width in pixels.
     */
    int getWidth();

    /**
     * Returns the height in pixels.
     */
    int getHeight();

    /**
     * Sets the preferred config to use with {@link #getNextFrame()} to decode image data.
     *
     * @param config
     */
    void setPreferredConfig(@NonNull Bitmap.Config config);

    /**
     * 调用此方法让图片前进一帧
     */
    void advance();

    /**
     * Returns the data buffer.
     */
    @NonNull
    ByteBuffer getData();

    /**
     * Return the next frame.
     */
    @Nullable
    Bitmap getNextFrame();

    /**
     * Clears as much memory as possible.
     */
    void clear();

    /**
     * Release the internal bitmap.
     */
    void recycle();
}
