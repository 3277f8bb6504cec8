/*
 * Shows the signed-in user's real-name details in masked form, read from QmSDK.getUserInfo when
 * the view is built; the back icon goes to the user center.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.entity.UserInfo;

public class AuthInfoDialog extends MyBaseDialog {

    private TextView tvName;
    private TextView tvIdentify;
    private ImageView ivBack;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivBack) {
                toUserCenter();
            }
        }
    };

    public AuthInfoDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("dl_auth_info");
    }

    @Override
    public void onView(View view, Bundle savedInstanceState) {
        tvName = (TextView) findView("tvName");
        tvIdentify = (TextView) findView("tvIdentify");
        ivBack = (ImageView) findView("ivBack");
        ivBack.setOnClickListener(onClickListener);
        authInfoShow();
    }

    private void authInfoShow() {
        UserInfo userInfo = QmSDK.getUserInfo();
        // With no user, both labels keep the text from the layout.
        if(userInfo==null) {
            return;
        }
        // Each field has its own try, so if the name is missing or empty and substring throws, the
        // ID number is still shown.
        try {
            String name = userInfo.getIdcardName();
            // Keeps only the first character and adds two asterisks: 张三 becomes 张**.
            String trueName = name.substring(0,1)+"**";
            tvName.setText("真实姓名："+trueName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 身份证号只显示前两位
        try {
            String idcardNum = userInfo.getIdcardNum();
            // Replaces everything after the first two characters: 110105199001011234 becomes
            // 11****.
            String newidcardNum = idcardNum.replace(idcardNum.substring(2,idcardNum.length()),"****");
            tvIdentify.setText("身份证号码："+newidcardNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
