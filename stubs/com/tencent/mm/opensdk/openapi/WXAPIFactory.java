// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi.WXAPIFactory, vendor SDK on no
// registry) and the WeChat app behind it, a sign-in service. As WeChat does, it answers each request by
// starting the app's <package>.wxapi.WXEntryActivity; that activity hands its Intent to handleIntent,
// which gives the answer to the handler. A login request (SendAuth.Req) is answered with the WeChat openid
// of this device, read from the setting wechat_openid in the SharedPreferences file "signin_standin"
// (none set: ERR_AUTH_DENIED), and a new code; a share request (SendMessageToWX.Req) with ERR_OK and what
// was posted (scene, title, description, and the link's url or the image's path).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.UUID;

public class WXAPIFactory {
    public static final String EXTRA_TYPE = "wx_standin_type";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn(context);
    }

    private static final class StandIn implements IWXAPI {
        private final Context context;

        StandIn(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra("transaction", req.transaction);
            if (req instanceof SendAuth.Req) {
                String openId = context.getSharedPreferences("signin_standin", Context.MODE_PRIVATE)
                        .getString("wechat_openid", null);
                boolean signedIn = openId != null && openId.length() > 0;
                answer.putExtra("errCode", signedIn ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_AUTH_DENIED);
                answer.putExtra("openId", openId);
                answer.putExtra("code", signedIn ? UUID.randomUUID().toString() : null);
                answer.putExtra("state", ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
                answer.putExtra("scene", share.scene);
                answer.putExtra("title", share.message.title);
                answer.putExtra("description", share.message.description);
                if (share.message.mediaObject instanceof WXWebpageObject) {
                    answer.putExtra("url", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                } else if (share.message.mediaObject instanceof WXImageObject) {
                    answer.putExtra("imagePath", ((WXImageObject) share.message.mediaObject).imagePath);
                }
            } else {
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("code");
                auth.state = intent.getStringExtra("state");
                resp = auth;
            } else if (type == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.openId = intent.getStringExtra("openId");
            resp.transaction = intent.getStringExtra("transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
