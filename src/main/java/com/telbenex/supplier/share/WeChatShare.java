/*
 * Sends a ShareData to WeChat as a text or web-page message, to a chat when the scene type is 1
 * and to the timeline otherwise. The constructor registers the app with the WeChat SDK. onShare
 * then checks that the client is installed and that the timeline is supported, and the send runs
 * through doInBackground. Web-page shares wait for ShareUtil to supply a thumbnail before the
 * request is sent.
 */
package com.telbenex.supplier.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.telbenex.supplier.R;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

class WeChatShare extends BaseShareService {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI mWxApi;

    WeChatShare(Context context) {
        super(context);
        // Registering here means mWxApi exists before any share is attempted.
        regToWx();
    }

    private void regToWx() {
        mWxApi = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    @Override
    protected void onShare(ShareData shareData) {
        // Without the WeChat client nothing is sent, and the user only sees a toast.
        if (isClientInstalled()) {
            send(shareData);
        } else {
            Toast.makeText(mContext, R.string.share_no_wecaht, Toast.LENGTH_SHORT).show();
        }
    }

    private void send(final ShareData shareData) {
        // 朋友圈分享要求的最低微信API版本
        if(shareData.getSceneType()==2 && mWxApi.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT ){
            // Timeline shares on a WeChat build below the required API level stop here with a
            // toast.
            Toast.makeText(mContext, R.string.share_not_support_timeline, Toast.LENGTH_SHORT).show();
        } else {
            doInBackground(new Runnable() {
                @Override
                public void run() {
                    sendToWX(shareData);
                }
            });
        }
    }

    public boolean isClientInstalled() {
        return mWxApi != null && mWxApi.isWXAppInstalled();
    }


    private void sendToWX(final ShareData shareData) {
        // Share types other than 1 and 3 are ignored without any message.
        switch (shareData.getShareType()) {
            // 1: 文本
            case 1:
                shareTextMessage(shareData);
                break;
            // 3: 网页
            case 3:
                shareWebPageMessage(shareData);
                break;
            default:
                break;
        }
    }

    private void shareTextMessage(final ShareData shareData) {
        WXTextObject textObject = new WXTextObject();
        // With description Hi and target URL u, the text is Hi, a newline, then u; a null part is
        // written as the word null.
        textObject.text = shareData.getDescription() + "\n" + shareData.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = textObject.text;
        sendRequest(msg, shareData.getSceneType());
    }

    private void shareWebPageMessage(final ShareData shareData) {
        WXWebpageObject webPageObject = new WXWebpageObject();
        webPageObject.webpageUrl = shareData.getTargetUrl();
        final WXMediaMessage msg =  new WXMediaMessage(webPageObject);
        ShareUtil.getImageBytes(mContext, shareData, new ShareUtil.Callback() {
            @Override
            public void resourceReady(Bitmap imageBitmap, byte[] imageByte) {
                msg.thumbData = imageByte;
                // Chats get both title and description, while the timeline gets only a title,
                // which is filled with the description.
                if (shareData.getSceneType() == 1) {
                    msg.title = shareData.getTitle();
                    msg.description = shareData.getDescription();
                } else {
                    msg.title = shareData.getDescription();
                }
                sendRequest(msg, shareData.getSceneType());
            }
        });
    }


    private void sendRequest(WXMediaMessage msg, int sceneType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction label.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any scene type other than 1 goes to the timeline.
        req.scene = sceneType == 1 ? SendMessageToWX
                .Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWxApi.sendReq(req);
    }

}
