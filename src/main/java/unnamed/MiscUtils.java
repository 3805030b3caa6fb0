/*
 * Standalone helpers for bytes and small system actions: encoding a bitmap to PNG bytes,
 * downloading a URL into memory, opening an app-store page and drawing distinct random integers.
 * downloadBytes passes its connection stream straight to readStreamBytes. readStreamBytes returns
 * null whenever reading fails, including when no stream was obtained. openMarket reports failure
 * through ToastUtils.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norroza.online.edu.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MiscUtils {

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩位图
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling comes after compression because compress needs the pixels; once recycled, the
        // caller's bitmap cannot be drawn or compressed again.
        if (recycle) {
            bitmap.recycle();
        }
        //创建分配字节数组
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }


    //根据链接下载数据
    public static byte[] downloadBytes(String url) {
        InputStream is = null;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            // Only a 200 response yields a stream; any other code or a connection error leaves is
            // null, and readStreamBytes then throws inside its try and returns null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readStreamBytes(is);
    }


    //将inputStream转换为字节数组
    public static byte[] readStreamBytes(InputStream inputStream) {
        byte[] data;
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            int len = 0;
            // Reads one byte per call until -1 and never closes the input stream itself.
            while ((len = inputStream.read()) != -1) {
                outSteam.write(len);
            }
            data = outSteam.toByteArray();
            outSteam.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Boolean openMarket(Context context, String packageName, String marketPackage) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A non-empty marketPackage pins the intent to that store app; otherwise the system picks
        // any app that handles market URIs.
        if (marketPackage != null && !marketPackage.isEmpty()) {
            goToMarket.setPackage(marketPackage);
        }
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showResToast(R.string.market_err);
        }

        return false;
    }


    public static ArrayList<Integer> randomUniqueNumbers(int min, int max, int count) {
        ArrayList<Integer> resultList = new ArrayList<>();
        while (resultList.size() < count) {
            // Math.random() lies in [0,1), so the value spans min..max inclusive; with min 1 and
            // max 3, 1 plus a value in [0,3) truncates to 1, 2 or 3.
            int number = (int) (min + Math.random() * (max - min + 1));
            // Duplicates are drawn again, so count must not exceed max - min + 1 or the loop never
            // ends; contains is a linear scan of the list.
            if (!resultList.contains(number)) {
                resultList.add(number);
            }
        }
        LogUtil.error("getRandomNum" ,resultList.toString());
        return resultList;
    }

}
