package com.tordara.ocr.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordara.ocr.data.Config;
import com.tordara.ocr.ui.utils.share.ShareContentType;

import java.io.File;

/**
 * Sends an exported file to WeChat (through its SDK), to QQ, or to any app through the system
 * share sheet.
 */
public class ShareUtils {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static IWXAPI api;

    /**
     * Sends the file at path to a WeChat chat; name is its title there.
     */
    public static void sharFileToWeChatByApi(Context context, String path, String name) {
        // Created before the install check, so even a failed attempt leaves api set for unregToWx
        // to release.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Config.APP_ID, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(Config.APP_ID);
        WXFileObject fileObject = new WXFileObject();
        fileObject.setFilePath(path);
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = name;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request its own transaction string.
        req.transaction = "file" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession targets a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Releases the WeChat connection made by sharFileToWeChatByApi, if any.
     */
    public static void unregToWx(Context context) {
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
    }

    public static void onShareFileToQQFriends(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ShareContentType.FILE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setPackage(QQ_PACKAGE);
        // Without this check, startActivity would throw ActivityNotFoundException when no activity
        // in that package accepts the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "您还没有安装QQ", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    public static void shareFileToAll(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(ShareContentType.FILE);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // createChooser shows the app list each time instead of reusing a default handler.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
