/*
 * Produces a thumbnail image for sharing, as both a Bitmap and PNG bytes, and delivers it through
 * a Callback. The source is chosen in this order: a network URL loaded through the Fresco
 * pipeline, then a local file path, then a drawable id, then the launcher icon. Every path that
 * runs converts the bitmap with bmpToByteArray, which shrinks it to thumbnail size.
 */
package com.telbenex.supplier.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telbenex.supplier.R;

import java.io.ByteArrayOutputStream;

class ShareUtil {

    /**
     * The callback may run before this returns or later from the image pipeline, so callers must
     * not assume either.
     */
    static void getImageBytes(final Context context, final ShareData shareData, final Callback callback) {
         getImageBitmap(context, shareData, callback);
    }

    private static void getImageBitmap(final Context context, final ShareData shareData, final Callback callback) {
        // A null shareData ends here, and the callback is never called.
        if (shareData != null) {
            if (!TextUtils.isEmpty(shareData.getImageUrl())) {
                getBitmapFromNetwork(context, shareData.getImageUrl(), callback);
            } else {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(shareData.getImagePath())) {
                    bitmap = getBitmapFromLocal(shareData.getImagePath());
                }
                if (bitmap == null) {
                    int drawableId = shareData.getDrawableId();
                    // Zero means no drawable was set, so the launcher icon is used.
                    if (drawableId == 0) {
                        drawableId = R.mipmap.ic_launcher;
                    }
                    bitmap = getBitmapFromResources(context, drawableId);
                }
                // The bitmap is decoded here, so it is recycled after conversion. Because
                // arguments are evaluated first, the callback receives an already recycled bitmap
                // and should use only the bytes.
                callback.resourceReady(bitmap, bmpToByteArray(bitmap, true));
            }
        }
    }

    private static Bitmap getBitmapFromLocal(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Always returns null; the image arrives only through the callback. CallerThreadExecutor runs
     * the subscriber on whichever thread delivers the result.
     */
    private static Bitmap getBitmapFromNetwork(final Context context, String url, final Callback callback) {
        try {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // A null result or any failure falls back to the launcher icon, so the
                    // callback still fires once. The pipeline's cache owns its bitmap, so it is
                    // not recycled here.
                    if (bitmap == null) {
                        bitmap = ShareUtil.getBitmapFromResources(context, R.mipmap.ic_launcher);
                    }
                    callback.resourceReady(bitmap, ShareUtil.bmpToByteArray(bitmap, false));
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    Bitmap bitmap =  ShareUtil.getBitmapFromResources(context, R.mipmap.ic_launcher);
                    callback.resourceReady(bitmap, ShareUtil.bmpToByteArray(bitmap, true));
                }
            }, CallerThreadExecutor.getInstance());
        } catch (Exception e) {
            // Errors while building or starting the request fall back to the launcher icon at
            // once.
            Bitmap bitmap = getBitmapFromResources(context, R.mipmap.ic_launcher);
            callback.resourceReady(bitmap, bmpToByteArray(bitmap, true));
        }
        return null;
    }

    private static Bitmap getBitmapFromResources(Context context, int drawableId) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The image is first scaled to at
     * most 100 px a side, which keeps it under WeChat's 64 KB thumbnail limit. When needRecycle
     * is true, bmp must not be used after this call.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // For a 400 by 200 image the scale is 100/400 = 0.25, which gives 100 by 50. A 60 by 40
        // image gives min(1, 100/60) = 1 and stays unchanged.
        float scale = Math.min(1f, 100f / Math.max(bmp.getWidth(), bmp.getHeight()));
        // Each side is kept at least 1, so a 2000 by 5 image scaled by 0.05 gives a height of
        // round(0.25) = 0, which is raised to 1.
        Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                Math.max(1, Math.round(bmp.getHeight() * scale)), true)
                .compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives the bitmap and its thumbnail PNG bytes, once for each call that reaches a source.
     */
    public interface Callback {
        void resourceReady(Bitmap imageBitmap, byte[] imageByte);
    }
}
