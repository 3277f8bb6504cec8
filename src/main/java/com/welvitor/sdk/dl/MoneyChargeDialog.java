/*
 * Shows a top-up dialog in which the user picks one of four preset amounts in a grid and a payment
 * channel, then posts a deposit order and opens whatever payment screen the server's reply asks
 * for. The grid adapter and the two choose methods share clickTemp and paytype, and onClick reads
 * both when the confirm view is tapped to fill mOrderInfo. toCreateOrder sends the order through
 * NewThread and, on success, branches on the returned type. WeChat or Alipay H5 pages go to
 * MyPayActivity or to an external scheme intent, while ali_app runs the Alipay PayTask on its own
 * thread and posts the result to MyHandler. Click listeners exist only after onView has run.
 */
package com.welvitor.sdk.dl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.activity.MyPayActivity;
import com.welvitor.sdk.entity.OrderInfo;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.net.DataInterface;
import com.welvitor.sdk.net.ForResult;
import com.welvitor.sdk.net.NewThread;
import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.LogUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyChargeDialog extends MyBaseDialog implements View.OnClickListener {
    ImageView iv_close,iv_wx_check,iv_ali_check;
    LinearLayout llt_code;
    TextView tv_account,tv_fmoney,tv_wx,tv_ali;
    RelativeLayout rlt_ok;
    GridView gridview_item;
    private View llt_ali,llt_wx;
    /**
     * Preset amounts shown by the grid. clickTemp indexes this array, and onClick parses the
     * chosen entry as a double, so each entry must be numeric. An entry of zero or less makes the
     * confirm tap return without sending anything.
     */
    private String [] amounts = {"10","1000","3000","5000"};
    /**
     * Index into amounts of the selected preset, starting at the first one.
     * GridAdapter.setSeclection writes it, getView reads it for highlighting, and onClick reads it
     * for the order amount.
     */
    int clickTemp = 0;
    /**
     * onClick sends "wechat" only for 1 and maps any other value to "ali".
     */
    int paytype = 1; //支付类型1微信 2支付宝
    /**
     * Reused across confirm taps; each tap overwrites type and pay amount before the order is
     * sent.
     */
    private OrderInfo mOrderInfo = new OrderInfo();
    private double mUsedFMoney = 0;
    /**
     * Read once, when the dialog object is built, so a login that happens later is not seen here.
     * iniData and onClick both stop when it is null.
     */
    private UserInfo user =QmSDK.getUserInfo();
    public MoneyChargeDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return findXmlId("qm_fragment_money_charge");
    }

    @Override
    protected void onView(View view, Bundle savedInstanceState) {
        iv_wx_check = (ImageView) findView("iv_wx_check");
        iv_ali_check = (ImageView) findView("iv_ali_check");
        iv_close = (ImageView) findView("iv_close");
        tv_account = (TextView) findView("tv_account");
        tv_fmoney = (TextView) findView("tv_fmoney");
        rlt_ok = (RelativeLayout) findView("rlt_ok");
        gridview_item = (GridView) findView("gridview");
        tv_wx = (TextView) findView("tv_wx");
        tv_ali = (TextView) findView("tv_ali");
        llt_ali = findView("llt_ali");
        llt_wx = findView("llt_wx");
        llt_code = (LinearLayout) findView("llt_code");
        llt_code.setOnClickListener(this);
        llt_ali.setOnClickListener(this);
        llt_wx.setOnClickListener(this);
        rlt_ok.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iniData(view);
    }
    /**
     * Fills the account and balance labels and attaches the grid adapter. With no user it only
     * shows the re-login toast and returns, so the grid stays empty. The balance string is parsed
     * as a double and shown with two decimals, e.g. "12.5" becomes "12.50"; a non-numeric balance
     * throws NumberFormatException.
     */
    private void iniData(View view){
        if (user == null) {
            Toast.makeText(act,"请重新登录",Toast.LENGTH_SHORT).show();
            return ;
        }
        tv_account.setText("账号:"+user.getAccount());
        DecimalFormat df = new DecimalFormat("0.00");
        String format = df.format(Double.parseDouble(user.getFmoney()));
        tv_fmoney.setText(format);
        GridAdapter gridAdapter = new GridAdapter();
        gridview_item.setAdapter(gridAdapter);
    }

    /**
     * Adapter over amounts. Click handling lives on each row's llt_o view and changes the shared
     * clickTemp, then redraws the grid.
     */
    class GridAdapter extends BaseAdapter{
        public void setSeclection(int position) {
            clickTemp = position;
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final  int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, ignoring convertView, so the listener and
            // highlight are rebuilt from clickTemp each time.
            View view = LayoutInflater.from(act).inflate(AFResourceUtil.getLayoutId(act,"qm_gridview_item"), null);
            ImageView iv_coint = (ImageView) findViewByName(view,"iv_coint");
            TextView tv_1 = (TextView) findViewByName(view,"tv_1");
            TextView tv_2 = (TextView) findViewByName(view,"tv_2");
            // The same number is used for both labels, e.g. entry "10" shows "10元 " and "(10梦币)".
            tv_1.setText(amounts[position]+"元 ");
            tv_2.setText("("+amounts[position]+"梦币)");
            LinearLayout llt_o = (LinearLayout) findViewByName(view,"llt_o");
            llt_o.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSeclection(position);
                    // Position 3 is the last preset, "5000". Picking it forces Alipay and hides
                    // the WeChat option. Any other pick shows WeChat again but leaves paytype as
                    // it was.
                    if(position ==3){
                        //选中支付宝 显示支付宝支付
                        chooseAlipay();
                        llt_wx.setVisibility(View.GONE);
                    }else{
                        llt_wx.setVisibility(View.VISIBLE);
                    }
                    // Redraws every row so the highlight moves to the new clickTemp.
                    notifyDataSetChanged();
                }
            });
            // The selected row gets coint_in and color db1313; every other row gets coint_out and
            // edit_hint.
            if (clickTemp == position) {
                iv_coint.setBackgroundResource(AFResourceUtil.getDrawableId(act,"coint_in"));
                tv_1.setTextColor(act.getResources().getColor(
                        AFResourceUtil.getColorId(act,"db1313")));
            } else {
                iv_coint.setBackgroundResource(AFResourceUtil.getDrawableId(act,"coint_out"));
                tv_1.setTextColor(act.getResources().getColor(
                        AFResourceUtil.getColorId(act,"edit_hint")));
            }
            return view;
        }
    }

    /**
     * Sets paytype 1 and swaps the channel styles: WeChat gets the active background, its own text
     * color and the visible check, while Alipay gets the grey background and the hint color.
     * chooseAlipay is the mirror image with paytype 2.
     */
    public void chooseWeixin(){
        paytype = 1;
        llt_wx.setBackgroundResource(AFResourceUtil.getDrawableId(act,"edti_bg"));
        int wx_tv = AFResourceUtil.getColorId(act, "wx_tv");
        int color_wx = act.getResources().getColor(wx_tv);
        tv_wx.setTextColor(color_wx);

        llt_ali.setBackgroundResource(AFResourceUtil.getDrawableId(act,"edtihui_bg"));
        int color_Editext_hint = AFResourceUtil.getColorId(act, "edit_hint");
        int color_hint = act.getResources().getColor(color_Editext_hint);
        tv_ali.setTextColor(color_hint);
        iv_wx_check.setVisibility(View.VISIBLE);
        iv_ali_check.setVisibility(View.GONE);
    }

    public void chooseAlipay(){
        paytype = 2;
        llt_wx.setBackgroundResource(AFResourceUtil.getDrawableId(act,"edtihui_bg"));
        int color_Editext_hint = AFResourceUtil.getColorId(act, "edit_hint");
        int color_hint = act.getResources().getColor(color_Editext_hint);
        tv_wx.setTextColor(color_hint);

        llt_ali.setBackgroundResource(AFResourceUtil.getDrawableId(act,"edti_bg"));
        int ali_tv = AFResourceUtil.getColorId(act, "ali_tv");
        int color_ali = act.getResources().getColor(ali_tv);
        tv_ali.setTextColor(color_ali);
        iv_wx_check.setVisibility(View.GONE);
        iv_ali_check.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View v) {
        if (v == iv_close) {
            dismissDialog();
            new UserCenterDialog(act).show();
        }
        if (v == llt_wx) { //微信支付
            chooseWeixin();
        }
        if (v == llt_ali) {
            chooseAlipay();
        }
        // Confirm builds the order from the current selection. Example: clickTemp 1 and paytype 2
        // give type "ali" and pay amount "1000.00".
        if (v == rlt_ok) {
            if (user == null) {
                showToats("请重新登录");
                return;
            }
            double money = Double.parseDouble(amounts[clickTemp]);
            if (money <= 0){
                return;
            }
            if(paytype ==1){
                mOrderInfo.setType("wechat");
            }else{
                mOrderInfo.setType("ali");
            }
            DecimalFormat df = new DecimalFormat("0.00");
            String format = df.format(money);
            mOrderInfo.setPayAmount(format);
            toCreateOrder(mOrderInfo);
        }
        if (v == llt_code) {

        }
    }

    /**
     * Posts orderInfo to the api/deposit order endpoint, with the body built by
     * DataInterface.createOrderFmoney. On success, data is parsed as JSON and its type field picks
     * the payment route. A JSON parse failure is only printed, and a type that matches no branch
     * does nothing. onError shows the server's message as a toast.
     */
    private void toCreateOrder(final OrderInfo orderInfo) {
        NewThread thread = new NewThread();
        thread.excute4Post(act, DataInterface.getOrderApi("api/deposit"), new ForResult() {
            @Override
            public void beginOnNetWork(String requestUrl) {

            }

            @Override
            public void onSuccess(String response, final String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.optString("type");
                    LogUtil.d("type==",type);
                    //根据支付方式，开启相应的支付页面
                    if (type.equals("wechat_h5")){
                        String mweb_url = jsonObject.optString("mweb_url");
                        if(TextUtils.isEmpty(mweb_url)){
                            //微信h5页面
                            String payUrl = jsonObject.optString("pay_url");
                            if(payUrl.startsWith("weixin://")){
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(payUrl));
                                    act.startActivityForResult(intent,8001);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    showToats("请检查是否已安装微信客户端");
                                }
                            }
                        }else{
                            String reference = jsonObject.optString("reference");
                            Intent intent = new Intent(act,MyPayActivity.class);
                            intent.putExtra("url",mweb_url);
                            intent.putExtra("reference",reference);
                            intent.putExtra("type",type);
                            act.startActivityForResult(intent,8001);
                        }
                    }
                    if (type.equals("ali_h5")){
                        String result = jsonObject.optString("result");
                        if(type.equals("ali_h5")){
                            if(TextUtils.isEmpty(result)){
                                //支付宝h5页面
                                String payUrl = jsonObject.optString("pay_url");
                                if(payUrl.startsWith("alipays://")){
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(payUrl));
                                        act.startActivityForResult(intent,8001);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        showToats("请检查是否已安装支付宝客户端");
                                    }
                                }else{
                                    Intent intent = new Intent(act, MyPayActivity.class);
                                    intent.putExtra("url", payUrl);
                                    intent.putExtra("type", "nowpay_h5");
                                    act.startActivityForResult(intent,8001);
                                }
                            } else{
                                Intent intent = new Intent(act, MyPayActivity.class);
                                intent.putExtra("url", result);
                                intent.putExtra("type", type);
                                act.startActivityForResult(intent,8001);
                            }
                        }
                    }
                    // For ali_app, result holds the order string for the Alipay SDK. PayTask.pay
                    // blocks until payment ends, so it runs on a separate thread, and its returned
                    // string is handed to handler under SDK_PAY_FLAG; the true argument asks the
                    // SDK to show its loading view.
                    if (type.equals("ali_app")){
                       final String res = jsonObject.optString("result");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PayTask alipay = new PayTask(act);
                                    String result = alipay.pay(res, true);
                                    Message msg = handler.obtainMessage();
                                    msg.what = SDK_PAY_FLAG;
                                    Bundle b = new Bundle();
                                    b.putString("data",result);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                showToats(errorMessage);
            }
        }, DataInterface.createOrderFmoney(act,orderInfo));
    }
    /**
     * 支付宝支付业务
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Built with no looper argument, so it binds to the thread that creates the dialog, and
     * messages from the pay thread are handled there.
     */
    private MyHandler handler = new MyHandler();
    @SuppressLint("HandlerLeak") private class MyHandler extends Handler {
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The PayTask result string that the pay thread stored under the "data" key.
            String result = msg.getData().getString("data");
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    }
}
