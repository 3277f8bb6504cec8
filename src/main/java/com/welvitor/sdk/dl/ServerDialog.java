/*
 * Shows the customer-service panel: the contact text from SDKConfig, a back button that returns to
 * the user center, and an online link that closes this panel and opens MoorWebCenterDialog.
 * getInstance builds a new dialog on each call, so nothing is shared between openings.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.sdk.SDKConfig;

/**
 * 客服中心：显示游戏配置里的联系方式，可进入在线客服
 */
public class ServerDialog extends MyBaseDialog {
    ImageView iv_back;

    public static ServerDialog getInstance(Activity act) {
        return new ServerDialog(act);
    }

    public ServerDialog(Activity act) {
        super(act);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("dl_server");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        TextView tv_contact = (TextView) findView("tv_contact");
        // The text is read from SDKConfig each time the view is built, so the panel shows the
        // contact value current at that moment.
        tv_contact.setText(SDKConfig.getContact());
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUserCenter();
            }
        });
        findView("tv_online").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                new MoorWebCenterDialog(act).show();
            }
        });
    }
}
