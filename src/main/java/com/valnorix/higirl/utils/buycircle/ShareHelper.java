/*
 * Builds an ACTION_SEND intent aimed at one sharing app and starts it. Every public method reduces
 * to shareToApp, either through shareToWeChatApp, which picks WeChat's chat or moments screen, or
 * directly for the QQ and Qzone packages. The text extra carries title, content and link joined by
 * line breaks. A bitmap, when given, is first written to the device's media store and attached as
 * a stream. The helper keeps no state, so a new instance per share or a shared one behaves the
 * same.
 */
package com.valnorix.higirl.utils.buycircle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.AppToast;

/**
 * Shares a page (title, text, link and a picture) to WeChat or QQ by handing it to the app with
 * the system's share intent. The callers' names for the targets:
 * <ul>
 * <li>a WeChat chat (session): shareToWeChat, shareToSessionWithView, shareToSessionWithBitmap,
 * shareToWeChatSession;</li>
 * <li>WeChat moments (timeline): shareToWeixin, shareToTimelineWithView,
 * shareToTimelineWithBitmap, shareToWeChatTimeline;</li>
 * <li>a QQ chat: shareToQQ, shareToQQ2;</li>
 * <li>Qzone: shareToQzone, shareToQzone2.</li>
 * </ul>
 * When the target app is not installed a toast says so and nothing else happens.
 */
public class ShareHelper {

    /**
     * WeChat is addressed by an explicit component, one of the two screens below. QQ and Qzone are
     * addressed by package only and let the system choose the screen.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    public ShareHelper() {
    }

    // ---- WeChat chat

    public void shareToWeChat(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(false, title, content, image, url);
    }

    public void shareToWeChat(String title, String content, int imageRes, String url) {
        // BitmapFactory returns null when the resource can't be decoded as a bitmap. The share
        // then goes out as text only.
        shareToWeChatApp(false, title, content, decodeResource(imageRes), url);
    }

    public void shareToSessionWithView(String title, String content, ImageView image, String url) {
        // Only a BitmapDrawable gives a picture. Other drawables, or an empty view, share text
        // only.
        shareToWeChatApp(false, title, content, bitmapOf(image), url);
    }

    public void shareToSessionWithBitmap(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(false, title, content, image, url);
    }

    public void shareToWeChatSession(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(false, title, content, image, url);
    }

    // ---- WeChat moments

    public void shareToWeixin(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(true, title, content, image, url);
    }

    public void shareToWeixin(String title, String content, int imageRes, String url) {
        shareToWeChatApp(true, title, content, decodeResource(imageRes), url);
    }

    public void shareToTimelineWithView(String title, String content, ImageView image, String url) {
        shareToWeChatApp(true, title, content, bitmapOf(image), url);
    }

    public void shareToTimelineWithBitmap(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(true, title, content, image, url);
    }

    public void shareToWeChatTimeline(String title, String content, Bitmap image, String url) {
        shareToWeChatApp(true, title, content, image, url);
    }

    // ---- QQ chat (the picture is given by its URL, which QQ shows with the link)

    public void shareToQQ(Activity activity, String title, String content, String imageUrl, String url) {
        // QQ shares never carry a bitmap, so their intent always stays text/plain.
        shareToApp(activity, QQ_PACKAGE, null, "QQ", title, content, null, url);
    }

    public void shareToQQ2(Activity activity, String title, String content, String imageUrl, String url) {
        shareToQQ(activity, title, content, imageUrl, url);
    }

    // ---- Qzone

    public void shareToQzone(Activity activity, String title, String content, String imageUrl, String url) {
        shareToApp(activity, QZONE_PACKAGE, null, "QQ空间", title, content, null, url);
    }

    public void shareToQzone2(Activity activity, String title, String content, String imageUrl, String url) {
        shareToQzone(activity, title, content, imageUrl, url);
    }

    // ----

    private void shareToWeChatApp(boolean timeline, String title, String content, Bitmap image, String url) {
        // WeChat shares always start from the application context. shareToApp adds
        // FLAG_ACTIVITY_NEW_TASK below for that reason.
        shareToApp(HiGirl.getInstance(), WECHAT_PACKAGE, timeline ? WECHAT_TIMELINE_UI : WECHAT_SESSION_UI,
                "微信", title, content, image, url);
    }

    /**
     * Starts the share screen of the target app with the text (title, content and link, one a
     * line) and, when there is one, the picture.
     */
    private void shareToApp(Context context, String packageName, String activityName, String appName,
                            String title, String content, Bitmap image, String url) {
        // QQ callers may pass a null activity. The application context takes its place, and the
        // new-task flag is then added below.
        if (context == null) {
            context = HiGirl.getInstance();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component opens one fixed screen of WeChat. A package alone lets the system
        // pick among that app's ACTION_SEND screens.
        if (activityName != null) {
            intent.setComponent(new ComponentName(packageName, activityName));
        } else {
            intent.setPackage(packageName);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        // For example, title "A", null content and url "u" give "A\nu". Empty parts add no blank
        // lines.
        intent.putExtra(Intent.EXTRA_TEXT, joinText(title, content, url));
        intent.setType("text/plain");
        // The check runs while the type is still text/plain and before the picture is inserted. A
        // missing app shows the toast and leaves nothing in the media store.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            AppToast.showShortToast("你还没有安装" + appName + "哦");
            return;
        }
        if (image != null) {
            // insertImage saves the bitmap as a new image in the shared media store, so it stays
            // in the user's gallery after the share. The title names it, falling back to "share".
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image,
                    title == null ? "share" : title, content);
            // A null URI means the save failed. The share then goes on as plain text instead of
            // being dropped.
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                intent.setType("image/*");
            }
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, which is why the
            // application-context path always gets this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String joinText(String title, String content, String url) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{title, content, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Takes the bitmap the view already shows and does not redraw the view. Any non-bitmap
     * drawable gives null.
     */
    private static Bitmap bitmapOf(ImageView view) {
        if (view == null) {
            return null;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private static Bitmap decodeResource(int resId) {
        // Uses the application's resources, so it works without a caller context.
        return BitmapFactory.decodeResource(HiGirl.getInstance().getResources(), resId);
    }
}
