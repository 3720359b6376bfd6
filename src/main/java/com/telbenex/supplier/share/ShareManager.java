/*
 * Routes a ShareData to a share channel chosen by its scene type. Channels are created only when
 * first needed and cached per type for the life of this manager.
 */
package com.telbenex.supplier.share;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

public class ShareManager {

    private SparseArrayCompat<IShare> mShareServices = new SparseArrayCompat<>();
    private Context mContext;

    public ShareManager(Context context) {
        mContext = context;
    }

    public void share(ShareData shareData) {
        if (shareData == null) {
            throw new NullPointerException();
        }
        // Routing uses the scene type, not the share type; an unknown scene type throws from
        // getShareService.
        getShareService(shareData.getSceneType()).doShare(shareData);
    }

    public IShare getShareService(int type) {
        IShare share = mShareServices.get(type);
        if (share == null) {
            switch (type) {
                // 1: 好友, 2: 朋友圈
                case 1:
                // Scenes 1 and 2 both use WeChatShare, but each key gets its own instance, so
                // sharing to both registers with WeChat twice.
                case 2:
                    share = new WeChatShare(mContext);
                    mShareServices.put(type, share);
                    break;
                default:
                    throw new RuntimeException("Unknown type!");
            }
        }
        return share;
    }

    public static ShareData makeShareData(String title, String description, String imageUrl, String targetUrl, int sceneType, int shareType) {
        return new ShareData.Builder()
                .setTitle(title)
                .setDescription(description)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setSceneType(sceneType)
                .setShareType(shareType)
                .build();
    }
}
