/*
 * Stores two strings in a private preferences file named "splash" so they survive restarts. Each
 * getter returns "" for a value never saved.
 */
package splash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the launch image and the company logo that JS saved, across restarts.
 */
public class SplashRepository {

    private static final String KEY_MOBILE_START_PAGE = "mobileStartPage";
    private static final String KEY_ENT_LOGO = "entLogo";

    private final SharedPreferences mPreferences;

    public SplashRepository(Context context) {
        // Every instance opens the same file, so one instance's saves are seen by the others.
        mPreferences = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    public String getMobileStartPage() {
        return mPreferences.getString(KEY_MOBILE_START_PAGE, "");
    }

    public String getEntLogo() {
        return mPreferences.getString(KEY_ENT_LOGO, "");
    }

    public void saveMobileStartPage(String mobileStartPage) {
        // apply updates memory at once and writes to disk in the background. A null value removes
        // the key, so the getter then returns "".
        mPreferences.edit().putString(KEY_MOBILE_START_PAGE, mobileStartPage).apply();
    }

    public void saveEntLogo(String entLogo) {
        mPreferences.edit().putString(KEY_ENT_LOGO, entLogo).apply();
    }
}
