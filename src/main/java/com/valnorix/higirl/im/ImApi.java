/*
 * Wraps IM-related server endpoints as static calls. Each builds a list of name/value parameters
 * and hands it, with an endpoint path and the caller's callback, to RequestHelper.get, so results
 * arrive only through that callback. Messaging, history, group, recent and unsubscribe calls add
 * channel_id "2" and source "mobbiz", the same pair defaultParams returns. The single-item detail
 * lookups send only their id. reportMessage is the one call that handles its own result, by
 * showing a toast.
 */
package com.valnorix.higirl.im;

import android.app.Activity;

import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.im.model.CouponResponse;
import com.valnorix.higirl.im.model.GoodsListResponse;
import com.valnorix.higirl.im.model.GroupInfoResponse;
import com.valnorix.higirl.im.model.ImageListResponse;
import com.valnorix.higirl.im.model.MessagePageResponse;
import com.valnorix.higirl.im.model.OperatingListResponse;
import com.valnorix.higirl.im.model.OrderResponse;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.im.model.ShareGoodsResponse;
import com.valnorix.higirl.im.model.EmptyResponse;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * IM接口的集合封装
 *
 */
public class ImApi {
    /**
     * This and the next four detail lookups each send one id parameter and pass the callback
     * through untouched. None of them adds the channel or source parameters.
     */
    public static void getImageDetail(Activity activity, String imageId, ApiCallback<ImageListResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("image_id", imageId));
        RequestHelper.get(activity, params, "image/Get_detail", callback);
    }

    public static void getGoodsSimpleDetail(Activity activity, String goodsId, ApiCallback<GoodsListResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("goods_id", goodsId));
        RequestHelper.get(activity, params, "goods/get_simple_detail", callback);
    }

    public static void getShowDetail(Activity activity, String showId, ApiCallback<ShareGoodsResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("show_id", showId));
        RequestHelper.get(activity, params, "show/get_detail", callback);
    }

    public static void getShopCouponInfo(Activity activity, String batchId, ApiCallback<CouponResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("batch_id", batchId));
        RequestHelper.get(activity, params, "shop_coupon/GetShopCouponInfoByBatchId", callback);
    }

    public static void getOrderDetail(Activity activity, String orderId, ApiCallback<OrderResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("order_id", orderId));
        RequestHelper.get(activity, params, "order/get_detail4IM", callback);
    }

    /**
     * Builds an im/publish request addressed to a group: group_id and messageId come from the
     * message, then msg.type selects one type label and one content field.
     */
    public static void publishGroupMessage(Activity activity, GroupChatMessage msg, ApiCallback<SendMessageResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", msg.groupId));
        params.add(new BasicNameValuePair("messageId", msg.requestId));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        // Each type code adds a label and one field. For example, type 11 sends type=higo_goods
        // with goodsId taken from msg.goodsId. A code not listed falls to default, and the request
        // is still sent without any type or content parameter.
        switch (msg.type) {
            case 1:
                params.add(new BasicNameValuePair("type", "text"));
                params.add(new BasicNameValuePair("text", msg.content));
                break;

            case 2:
                params.add(new BasicNameValuePair("type", "higo_img"));
                params.add(new BasicNameValuePair("imgId", msg.imageId));
                break;

            case 11:
                params.add(new BasicNameValuePair("type", "higo_goods"));
                params.add(new BasicNameValuePair("goodsId", msg.goodsId));
                break;

            case 15:
                params.add(new BasicNameValuePair("type", "higo_share"));
                params.add(new BasicNameValuePair("shareId", msg.showId));
                break;

            case 19:
                params.add(new BasicNameValuePair("type", "higo_life"));
                params.add(new BasicNameValuePair("lifeId", msg.lifeId));
                break;

            case 18:
                params.add(new BasicNameValuePair("type", "higo_coupon"));
                params.add(new BasicNameValuePair("couponId", msg.couponId));
                break;

            case 13:
                params.add(new BasicNameValuePair("type", "higo_ingroup"));
                params.add(new BasicNameValuePair("ingroup", msg.inGroup));
                break;

            case 16:
                params.add(new BasicNameValuePair("type", "higo_buy"));
                params.add(new BasicNameValuePair("buy", msg.buy));
                break;

            default:
                break;
        }

        RequestHelper.get(activity, params, "im/publish", callback);
    }

    /**
     * Uses the same endpoint as group publishing, but is addressed by to rather than group_id,
     * supports a different set of types, and takes messageId from localId.
     */
    public static void publishPrivateMessage(Activity activity, ChatMessage msg, ApiCallback<SendMessageResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Concatenation converts chatTo to text; a null reference would be sent as the text
        // null.
        params.add(new BasicNameValuePair("to", msg.chatTo + ""));
        params.add(new BasicNameValuePair("messageId", msg.localId));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        // Codes 1, 2, 11 and 18 use the same labels as for groups, while 8 and 9 exist only here.
        // Type 11 reads msg.cardGoodsId, whereas type 8 sends msg.goodsId as goodstagId. Other
        // codes, such as 15 or 19, send no type or content here.
        switch (msg.type) {
            case 1:
                params.add(new BasicNameValuePair("type", "text"));
                params.add(new BasicNameValuePair("text", msg.content));
                break;

            case 2:
                params.add(new BasicNameValuePair("type", "higo_img"));
                params.add(new BasicNameValuePair("imgId", msg.imageId));
                break;

            case 11:
                params.add(new BasicNameValuePair("type", "higo_goods"));
                params.add(new BasicNameValuePair("goodsId", msg.cardGoodsId));
                break;

            case 8:
                params.add(new BasicNameValuePair("type", "higo_goodstag"));
                params.add(new BasicNameValuePair("goodstagId", msg.goodsId));
                break;

            case 18:
                params.add(new BasicNameValuePair("type", "higo_coupon"));
                params.add(new BasicNameValuePair("couponId", msg.couponBatchId));
                break;

            case 9:
                params.add(new BasicNameValuePair("type", "higo_order"));
                params.add(new BasicNameValuePair("orderId", msg.orderId));
                break;

            default:
                break;
        }

        RequestHelper.get(activity, params, "im/publish", callback);
    }

    /**
     * Private and group history share one endpoint and differ only in sending to versus group_id.
     * nextId goes out unchanged as next_id.
     */
    public static void getPrivateHistory(Activity activity, String to, String nextId, ApiCallback<MessagePageResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("next_id", nextId));
        params.add(new BasicNameValuePair("to", to));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        RequestHelper.get(activity, params, "im/open_history_new", callback);
    }

    public static void getGroupHistory(Activity activity, String groupId, String nextId, ApiCallback<MessagePageResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("next_id", nextId));
        params.add(new BasicNameValuePair("group_id", groupId));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        RequestHelper.get(activity, params, "im/open_history_new", callback);
    }

    /**
     * countPerPage is already text and is sent as count.
     */
    public static void getGroupList(Activity activity, String nextId, String countPerPage, ApiCallback<GroupInfoResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("next_id", nextId));
        params.add(new BasicNameValuePair("count", countPerPage));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        RequestHelper.get(activity, params, "im/open_group_list", callback);
    }

    /**
     * offset is passed as text, while the int limit is converted with String.valueOf; for example,
     * 20 becomes "20".
     */
    public static void getRecentHiGo(Activity activity, String offset, int limit, ApiCallback<OperatingListResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("offset", offset));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        RequestHelper.get(activity, params, "im/open_higo_recently", callback);
    }

    /**
     * The peer id goes out under the key to, the same key private publishing uses.
     */
    public static void unsubscribe(Activity activity, String higoId, ApiCallback<EmptyResponse> callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("to", higoId));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));
        RequestHelper.get(activity, params, "im/unsubscribe", callback);
    }

    /**
     * Takes no Activity or callback: null is passed to RequestHelper, and the caller learns the
     * outcome only through a toast. No channel or source parameters are added.
     */
    public static void reportMessage(String reason, String reported, String msgId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("reason", reason));
        params.add(new BasicNameValuePair("reported", reported));
        params.add(new BasicNameValuePair("msg_id", msgId));

        RequestHelper.get(null, params, "im/open_report", new ApiCallback<CommonModel>() {
            @Override
            public void onComplete(CommonModel obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showShortToast("举报失败，请重试");
            }

            // Success requires a non-null response with code 0. A null response, a non-zero code
            // and an exception all show the same retry toast.
            public void handleResponse(CommonModel respone) {
                if (respone != null && respone.code == 0) {
                    AppToast.showShortToast("举报成功");
                } else {
                    AppToast.showShortToast("举报失败，请重试");
                }
            }
        });
    }

    /**
     * Builds a new list on each call, so a caller can append to it without affecting other
     * callers.
     */
    public static List<NameValuePair> defaultParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));
        return params;
    }
}
