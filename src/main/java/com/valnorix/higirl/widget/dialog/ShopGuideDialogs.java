/*
 * Shows the dialog for one numbered step of the shop-opening guide, and the confirm handler of
 * each dialog launches the screen for that step. Stages 1, 2, 3, 6 and 7 use SettleDownDialog and
 * stage 10 uses AlertDialogs; any other value shows nothing. The handlers for stages 2, 3, 6 and 7
 * finish the calling activity after launching, unless that activity is the main activity. Stages 7
 * and 10 also save the next stage number, 8 or 11, through AppPrefs.setSettleDown. The data map is
 * read only for stage 2.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.income.ActivityBankCard;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIdentify;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.web.WebIntents;

import java.util.List;
import java.util.Map;

/**
 * 开店指引显示的对话框
 */
public class ShopGuideDialogs {

    /**
     * @param activity activity
     * @param data     不同阶段所需的数据
     */
    public static void showGuide(final int stage, final Activity activity, Map<String, ?> data) {
        // Values with no case, such as 4, 5, 8 or 9, fall through the switch and show no dialog.
        switch (stage) {
            case 1://注册商家：去设置
                SettleDownDialog.create("", R.drawable.settledown_welcome, "欢迎入驻HIGO！",
                        "下面请按照提示完成3步设置", "完成后会有专属顾问1对1指导您开店", "",
                        "去设置", activity, new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isLeft) {
                                // The isLeft flag is ignored, so any confirm opens the shop info
                                // screen without finishing the caller.
                                activity.startActivity(ShopInfoActivity.createIntent(activity));
                            }
                        });
                break;
            case 2://完成设置：去看看新手指导
                // For stage 2 the map must be non-null, or this get throws. An avatar value that
                // is not a String is treated the same as a missing one.
                Object avatarValue = data.get("avatar");
                String avatar = avatarValue instanceof String ? (String) avatarValue : null;
                if (TextUtils.isEmpty(avatar)) {
                    // Falls back to the logged-in account's avatar, which requires HiGirl to hold
                    // a non-null account.
                    Account account = HiGirl.getInstance().getAccount();
                    avatar = account.avatar;
                }

                // An empty avatar is passed on as "" rather than null.
                SettleDownDialog.create(TextUtils.isEmpty(avatar) ? "" : avatar, R.drawable.settledown_setttings, "群圈设置成功", "有任何问题可以随时到“不会玩”寻找帮助", "", "", "去看看",
                        activity, new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isLeft) {
                                String uri = AppPrefs.getNewbieGuideStep1();
                                activity.startActivity(WebIntents.createIntent(activity, uri, "新手指导", 2));
                                // The check compares the fully qualified class name. The main
                                // activity stays in the back stack, and any other caller is
                                // finished once the guide page is started.
                                if (!activity.getClass().getName().equals("com.valnorix.higirl.ui.main.MainActivity")) {
                                    activity.finish();
                                }
                            }
                        });
                break;
            case 3://准备好商品：去群圈
                SettleDownDialog.create("", R.drawable.settledown_sendgoods, "查看商品", "您的商品会发布在群圈里", "让所有粉丝看到", "", "去群圈",
                        activity, new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isLeft) {
                                // Stage 3 needs at least one encounter on the account. With none,
                                // only the toast in the else branch is shown.
                                List<Encounter> encounters = Account.getAccount().encounters;
                                if (encounters != null && encounters.size() != 0) {
                                    HomeIndexShopBaseModel favor = GroupInfoCache.loadGroupInfo();
                                    String groupId;
                                    // The cached group info takes precedence. If the cache holds
                                    // group_id "g1", that id is used even when the first encounter
                                    // has a different higoGroupId.
                                    if (favor != null && favor.data != null) {
                                        groupId = favor.data.group_id;
                                    } else {
                                        groupId = encounters.get(0).higoGroupId;
                                    }
                                    // If the chosen id is empty, nothing is launched, no toast is
                                    // shown and the caller is not finished.
                                    if (!TextUtils.isEmpty(groupId)) {
                                        Intent intent = new Intent(activity, ActivityGroupChat.class);
                                        intent.putExtra("group_id", groupId);
                                        activity.startActivity(intent);
                                        if (!activity.getClass().getName().equals("com.valnorix.higirl.ui.main.MainActivity")) {
                                            activity.finish();
                                        }
                                    }
                                } else {
                                    AppToast.showShortToast("请先创建群~");
                                }
                            }
                        });
                break;
            case 6:
                SettleDownDialog.create("", R.drawable.settledown_sendgoods, "请完成商家认证", "最后请您完成HIGO商家认证", "认证通过后，您才能开始上新商品。", "",
                        "去认证", activity, new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isLeft) {
                                List<Encounter> encounters = Account.getAccount().encounters;
                                if (encounters != null && encounters.size() != 0) {
                                    HomeIndexShopBaseModel favor = GroupInfoCache.loadGroupInfo();
                                    // Unlike stage 3, the id is passed on here whether or not it
                                    // is empty.
                                    String groupId = null;
                                    if (favor != null && favor.data != null) {
                                        groupId = favor.data.group_id;
                                    } else {
                                        groupId = encounters.get(0).higoGroupId;
                                    }
                                    // Request code 1001 is the value the calling activity receives
                                    // back in onActivityResult for this launch.
                                    ActivityBuyerIdentify.startForResult(activity, groupId, 1001);
                                    if (!activity.getClass().getName().equals("com.valnorix.higirl.ui.main.MainActivity")) {
                                        activity.finish();
                                    }
                                } else {
                                    AppToast.showShortToast("请先创建群~");
                                }
                            }
                        });
                break;
            case 7:
                SettleDownDialog.create("", R.drawable.settledown_identify_complete, "请等待审核结果", "非常感谢您的配合！我们会在24小时内完成审核",
                        "审核通过后，您才能开始上新商品。", "遇到任何问题请进入设置－联系运营顾问", "好的", activity,
                        new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isLeft) {
                                ActivityNewShopSetting.start(activity);
                                // The saved stage moves to 8 right after the shop settings screen
                                // is started.
                                AppPrefs.setSettleDown(8);
                                if (!activity.getClass().getName().equals("com.valnorix.higirl.ui.main.MainActivity")) {
                                    activity.finish();
                                }
                            }
                        });
                break;
            case 10://第一笔订单：提醒及时备货，同时绑定银行卡
                // Only the left option acts on the dialog; choosing the other option just closes
                // it and leaves the saved stage as it was.
                AlertDialogs.showAlert("", "恭喜您产生第一笔订单，请及时操作备货，同时绑定银行卡", activity, new AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean leftOption) {
                        if (leftOption) {
                            // The stage is saved as 11 before the bank card screen opens.
                            AppPrefs.setSettleDown(11);
                            Intent intent = new Intent(activity, ActivityBankCard.class);
                            activity.startActivity(intent);
                        }
                    }
                }, false);
                break;
        }
    }


}
