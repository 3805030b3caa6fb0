/*
 * Shows one string as a rounded image inside a view inflated from item_home_img.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norroza.online.edu.R;

public class HomeImageHolder implements ViewBinder<String> {

    /**
     * Set by createView and read by bindView, so each holder serves a single inflated view.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // Inflated without a parent. createView must run before bindView, which uses the
        // ImageView saved here.
        View root = LayoutInflater.from(context).inflate(R.layout.item_home_img,null);
        imageView = (ImageView) root.findViewById(R.id.image);
        return root;
    }

    @Override
    public void bindView(Context context, int position, String data) {
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoader2.loadRoundedImage(context,imageView,data);
    }
}
