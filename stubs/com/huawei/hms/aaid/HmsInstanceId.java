// Stand-in for Huawei's push service (not served here): only the members this app calls.
// The token is this install's own id for the app id, made once and kept, as the service's is.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences mPreferences;

    private HmsInstanceId(Context context) {
        mPreferences = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocks, so it is called off the main thread. */
    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || !"HCM".equals(scope)) {
            throw new ApiException("invalid app id or scope");
        }
        String token = mPreferences.getString(appId, null);
        if (token == null) {
            // The stub makes the token on the device as 32 hex characters with no network call,
            // whereas Huawei's service gets it from its servers.
            token = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString(appId, token).apply();
        }
        return token;
    }
}
