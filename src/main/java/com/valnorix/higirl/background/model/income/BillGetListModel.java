/*
 * Holds a paged bill list result. The code and message fields report the outcome. Data adds the
 * total, size and p values plus a list of BillInfo rows, and each row nests its SKUs and an
 * Express receiver block. Each field is public and tagged with @JsonField carrying its key. The
 * nested classes are non-static, so creating one needs an enclosing BillGetListModel instance.
 */
package com.valnorix.higirl.background.model.income;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.OrderDataNewModel;

import java.util.List;

public class BillGetListModel {

    @JsonField(value = "code")
    public int code;//返回码

    @JsonField(value = "message")
    public String message;//返回码描述

    @JsonField(value = "data")
    public Data data;//返回的具体数据


    public class Data{
        /**
         * Being ints, total and size read 0 when unset, while the String and List fields read
         * null.
         */
        @JsonField(value = "total")
        public int total;

        @JsonField(value = "size")
        public int size;

        @JsonField(value = "p")
        public String p;

        /**
         * Starts null, so code that reads it needs a null check before iterating.
         */
        @JsonField(value = "list")
        public List<BillInfo> list;
    }


    /**
     * Every value in a row is a String, amounts, times and counts included, so numeric or date
     * work needs parsing first.
     */
    public class BillInfo{
        @JsonField(value = "order_id")
        public String order_id;//String 订单id

        @JsonField(value = "order_sn")
        public String order_sn;//String 订单号

        @JsonField(value = "status_desc")
        public String status_desc;//String 订单状态描述

        @JsonField(value = "order_ctime")
        public String order_ctime;//String 创建时间

        @JsonField(value = "order_amount")
        public String order_amount;//String 订单金额

        @JsonField(value = "incomming")
        public String incomming;//String 收入

        /**
         * Typed by the Sku class nested in OrderDataNewModel, so a change there changes the shape
         * of this row too.
         */
        @JsonField(value = "skus")
        public List<OrderDataNewModel.Sku> skus;

        @JsonField(value = "commision")
        public String commision;//String 佣金

        @JsonField(value = "pay_id")
        public String pay_id;//String 支付方式id

        @JsonField(value = "shop_account_id")
        public String shop_account_id;//String 买手id

        @JsonField(value = "buyer_id")
        public String buyer_id;//String 买家用户id

        @JsonField(value = "shop_id")
        public String shop_id;//String shop id

        @JsonField(value = "shipping_incomming")
        public String shipping_incomming;//String 运费收入

        @JsonField(value = "duty")
        public String duty;//String 关税

        @JsonField(value = "shipping_fee")
        public String shipping_fee;//String 运费

        @JsonField(value = "total_quality")
        public String total_quality;//String 订单总数

        @JsonField(value = "total_incomming")
        public String total_incomming;//String 商品收入（交易金额总价）

        @JsonField(value = "order_mtime")
        public String order_mtime;//String 订单更新时间

        @JsonField(value = "total_quality_unit")
        public String total_quality_unit;//String 商品单位

        @JsonField(value = "express_id")
        public String express_id;

        @JsonField(value = "express")
        public Express express;

    }


    /**
     * Receiver block held per BillInfo; each of its three strings is null when unset.
     */
    public class Express{
        @JsonField(value = "receiver_name")
        public String receiver_name;

        @JsonField(value = "receiver_mobile")
        public String receiver_mobile;

        @JsonField(value = "receiver_address")
        public String receiver_address;

    }

}
