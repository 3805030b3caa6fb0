/*
 * Wraps one private preferences file in a lazily created singleton whose store and shared editor
 * sit in static fields. Each write stages values and calls apply, which saves them in the
 * background; reads return fixed defaults for absent keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norroza.online.edu.api.bean.response.UserBean;
import com.norroza.online.edu.base.MyApplication;

public class PrefsCache {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static PrefsCache instance;

    private PrefsCache(Context ctx) {
        prefs = ctx.getSharedPreferences("shf_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Not synchronized, and it needs the application instance to exist before the first call.
     */
    public static PrefsCache getInstance(){
        if(instance == null){
            instance = new PrefsCache(MyApplication.Companion.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public long getLong(String key) {
        // Absent keys give -1, here and in getInt, so a stored -1 looks the same as a missing key.
        return prefs.getLong(key, -1);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    /**
     * All four values go out in one apply, so they are written together.
     */
    public void saveCategory(int cateId, int majorId, int subId,String name) {
        editor.putInt("cateId", cateId);
        editor.putInt("majorId", majorId);
        editor.putInt("subId", subId);
        editor.putString("name",name);
        editor.apply();
    }



    public void saveUser(UserBean user) {
        // Drops any stored pwd, so getUser then returns an empty password unless pwd is written
        // again by key.
        editor.remove("pwd");
        editor.putString("user", user.getUserName());
        editor.apply();
    }

    public UserBean getUser() {
        return new UserBean(prefs.getString("user", ""), prefs.getString("pwd", ""));
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        // Wipes every key in the file, including user and category data.
        editor.clear();
        editor.apply();
    }

}
