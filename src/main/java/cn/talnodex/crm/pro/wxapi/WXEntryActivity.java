/*
 * Handles WeChat SDK callbacks by opening PaasReactIndexActivity. onCreate and onNewIntent pass
 * each intent to the SDK, which dispatches to onReq for requests coming from WeChat and to onResp
 * for answers to requests this app made. A show-message request forwards its extInfo directly. A
 * successful login sends the returned code to a token endpoint through NetworkUtil, and
 * AuthResultHandler turns the token response into an SSO payload once it arrives. The activity
 * finishes at the end of both onReq and onResp, so the handler keeps only a weak reference to it.
 */
package cn.talnodex.crm.pro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.talnodex.cloud.R;

import com.google.android.gms.common.util.Base64Utils;
import com.talnodex.hqpaas.rn.PaasReactIndexActivity;
import com.talnodex.hqpaas.rn.modules.ThirdPartyCommunicationModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import net.sourceforge.simcpux.uikit.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set up in onCreate with the app id resource, and reused by onNewIntent, which Android only
     * delivers after onCreate.
     */
    private IWXAPI wxApi;
    /**
     * One per activity instance. It is handed to NetworkUtil so the token response is processed by
     * AuthResultHandler.
     */
    private AuthResultHandler authResultHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.WECHAT_APP_ID), false);
        authResultHandler = new AuthResultHandler(this);
        // Failures while handling the launch intent are logged and end the activity, so onCreate
        // always completes.
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent() consistent with what the SDK parses next.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only message requests from WeChat are handled, and every other type is ignored before
        // finishing.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                onGetMessageCommand();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                openPaasWithExtInfo((ShowMessageFromWX.Req) baseReq);
                break;
            default:
                break;
        }
        // Reached for all request types, even when openPaasWithExtInfo has already finished the
        // activity.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;

        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        // No toast on success. For example, ERR_AUTH_DENIED shows the errcode_deny text and ends
        // the activity without any network call.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, getString(result), Toast.LENGTH_SHORT).show();
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A successful response that is not a login carries no code, so it just reaches
                // finish.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    String code = sendAuthResp.code;
                    // The request URL carries this app's id and the login code. The final 1
                    // matches the only case AuthResultHandler.handleMessage acts on.
                    NetworkUtil.sendWxAPI(authResultHandler, String.format("https://tc.cloud.example/tenancy/wechat/officialAccount/getTokenByCodeAndAppId?appId=%s&code=%s", getResources().getString(R.string.WECHAT_APP_ID), code), 1);
                }
                break;
            default:
                break;
        }
        // Finishing here does not wait for the token request, which is why the result goes through
        // a handler that holds the activity only weakly.
        finish();
    }

    private void onGetMessageCommand() {
    }

    /**
     * As a static class it keeps no hidden link to the activity. Through the weak reference, a
     * finished activity can be garbage-collected while the request is outstanding.
     */
    private static class AuthResultHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;

        public AuthResultHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WXEntryActivity activity = activityRef.get();
                    // When the activity is already gone, the response is discarded without opening
                    // anything.
                    if (activity == null) {
                        return;
                    }
                    String result = msg.getData().getString("result");
                    String path;
                    try {
                        JSONObject object = new JSONObject(result);
                        // A missing access_token makes getString throw JSONException. The catch
                        // below then shows the same failure toast as an empty token does.
                        if (TextUtils.isEmpty(object.getString("access_token"))) {
                            Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Produces {thirdPlatform: wechat, paths: [{action: SSO, baseInfo: <token
                        // response>}]}. The response is parsed again so that the complete object
                        // sits under baseInfo.
                        path = new JSONObject()
                                .put("thirdPlatform", "wechat")
                                .put("paths", new JSONArray()
                                        .put(new JSONObject()
                                                .put("action", "SSO")
                                                .put("baseInfo", new JSONObject(result))
                                        )
                                )
                                .toString();
                    } catch (JSONException e) {
                        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                    Intent intent = new Intent(activity, PaasReactIndexActivity.class);
                    // The JSON string is turned into UTF-8 bytes and Base64-encoded for the
                    // ROUTER_CENTER extra.
                    intent.putExtra(ThirdPartyCommunicationModule.ROUTER_CENTER, Base64Utils.encode(path.getBytes(StandardCharsets.UTF_8)));
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


    private void openPaasWithExtInfo(ShowMessageFromWX.Req request) {
        // The message's media object is cast to WXAppExtendObject. Its extInfo is passed to
        // ROUTER_CENTER unchanged, unlike the Base64-encoded login payload.
        WXAppExtendObject mediaObject = (WXAppExtendObject) request.message.mediaObject;
        Intent intent = new Intent(this, PaasReactIndexActivity.class);
        intent.putExtra(ThirdPartyCommunicationModule.ROUTER_CENTER, mediaObject.extInfo);
        startActivity(intent);
        finish();
    }
}
