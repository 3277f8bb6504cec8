/*
 * Shows a vertical list of coupons that notifyData rebuilds from scratch, inflating one row per
 * coupon marked as selected, usable or unusable. The setters only store values, so notifyData must
 * run after them for changes to appear. A row is clickable only when its coupon is flagged usable
 * and its threshold does not exceed the pay amount; a click records the row index and hands the
 * coupon to the listener.
 */
package com.welvitor.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.sdk.entity.Coupon;
import com.welvitor.sdk.utils.AFResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券下拉列表：每行一张券，可用的券点选后回调
 */
public class CouponListView extends LinearLayout {
    private List<Coupon> couponList = new ArrayList<>();
    private String payAmount = "0";
    /**
     * -1 means no row is selected. The value is set by setCheckitem or by a row click and is
     * compared with row indexes in notifyData.
     */
    private int checkitem = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Coupon coupon);
    }

    public CouponListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setCouponData(List<Coupon> couponList) {
        this.couponList = couponList;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public void setCheckitem(int checkitem) {
        this.checkitem = checkitem;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //按数据重建每一行
    public void notifyData() {
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < couponList.size(); i++) {
            final int position = i;
            final Coupon coupon = couponList.get(i);
            // Rows are inflated with attachToRoot false and then added explicitly at the end of
            // the loop, in list order.
            View item = LayoutInflater.from(context).inflate(AFResourceUtil.getLayoutId(context, "qm_coupon_item"), this, false);
            ((TextView) item.findViewById(AFResourceUtil.getId(context, "tv_price"))).setText(coupon.getPrice() + "元");
            ((TextView) item.findViewById(AFResourceUtil.getId(context, "tv_full_price"))).setText("满" + coupon.getFull_price() + "可用");
            // Example: with pay amount 68, a coupon flagged "1" with full price 50 is usable, and
            // one with full price 100 is not. A non-numeric full price or pay amount makes
            // parseDouble throw out of notifyData.
            TextView tv_use = (TextView) item.findViewById(AFResourceUtil.getId(context, "tv_use"));
            // 满额条件按订单金额判断
            boolean usable = "1".equals(coupon.getIs_use())
                    && Double.parseDouble(coupon.getFull_price()) <= Double.parseDouble(payAmount);
            // The selected row shows 已选 whatever its usability, but it gets a click handler only
            // when usable.
            if (i == checkitem) {
                tv_use.setText("已选");
                item.setBackgroundColor(Color.parseColor("#fff1e0"));
            } else {
                tv_use.setText(usable ? "使用" : "不可用");
            }
            if (usable) {
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click only records the index and calls the listener; rows keep their
                        // labels and colours until notifyData runs again.
                        checkitem = position;
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(coupon);
                        }
                    }
                });
            }
            addView(item);
        }
    }
}
