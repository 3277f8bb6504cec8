/*
 * Shows a customer-service chat inside a dialog. It loads the stored messages into a list, sends
 * text (with emoji), images, files and card messages through the chat SDK, and reloads the list
 * when broadcasts report new messages. onView sets up the views, registers two broadcast
 * receivers, installs the picker result callback, fills the emoji grid, shows the first page and
 * asks for peers to open a session. Receivers and the pull-to-load thread only post codes to a
 * Handler, so list changes run on that handler's thread. onStop leaves the SDK and unregisters the
 * receivers that onView registered.
 */
package com.welvitor.sdk.dl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.moor.imkf.IMChat;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.IMMessage;
import com.moor.imkf.http.HttpManager;
import com.moor.imkf.http.HttpResponseListener;
import com.moor.imkf.listener.ChatListener;
import com.moor.imkf.listener.GetPeersListener;
import com.moor.imkf.listener.OnConvertManualListener;
import com.moor.imkf.listener.OnSessionBeginListener;
import com.moor.imkf.model.entity.ChatEmoji;
import com.moor.imkf.model.entity.FlowBean;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.model.entity.Peer;
import com.moor.imkf.tcpservice.service.TcpManager;
import com.moor.imkf.utils.LogUtils;
import com.moor.imkf.utils.MoorUtils;
import com.moor.imkf.utils.NullUtil;
import com.welvitor.sdk.QmSDK;
import com.welvitor.sdk.inter.DialogForResult;
import com.welvitor.sdk.kefu.ChatAdapter;
import com.welvitor.sdk.kefu.ChatListView;
import com.welvitor.sdk.kefu.FaceAdapter;
import com.welvitor.sdk.kefu.FaceConversionUtil;
import com.welvitor.sdk.kefu.FileUtilsKF;
import com.welvitor.sdk.utils.FileUtils;
import com.welvitor.sdk.utils.AFResourceUtil;
import com.welvitor.sdk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KefuCenterDialog extends MyBaseDialog {

    KF_Pingjia_Dialog kf_pinfjia_dl;

    private static KefuCenterDialog instance;

    /**
     * Request codes for the album and file pickers; initResult's callback switches on them to tell
     * the two results apart.
     */
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    private static final int PICK_FILE_ACTIVITY_REQUEST_CODE = 300;

    /**
     * Handler message codes. MyHandle acts on HANDLER_MSG, HANDLER_MSG_MORE, HANDLER_INVESTIGATE
     * and HANDLER_CLIAM; the online and offline codes that KeFuStatusReceiver posts are only
     * logged.
     */
    private static final int HANDLER_MSG = 1;
    private static final int HANDLER_MSG_MORE = 2;
    private static final int HANDLER_INVESTIGATE = 0x444; //满意度评价
    private static final int HANDLER_ONLINE = 0x222;
    private static final int HANDLER_OFFNLINE = 0x333;
    private static final int HANDLER_CLIAM = 0x666;

    /**
     * Raw result of the latest getMessages call, in the SDK's order. updateMessage and
     * JZMoreMessage copy it in reverse into descFromToMessage for display.
     */
    private List<FromToMessage> fromToMessage;
    /**
     * Backing list for every ChatAdapter made here. Sends append to it before the SDK call
     * returns, and each reload clears and refills it in place.
     */
    private List<FromToMessage> descFromToMessage = new ArrayList<FromToMessage>();// 倒序后的结果
    /**
     * Gate for pull-to-load. It goes false when a load is scheduled and back to true at the end of
     * JZMoreMessage, so further pulls in between are ignored.
     */
    private Boolean JZflag = true;
    MsgReceiver msgReceiver;
    KeFuStatusReceiver keFuStatusReceiver;
    private ChatAdapter chatAdapter;
    private String picFileFullName;// 要发送的照片的本地完整路径
    /**
     * Next page for JZMoreMessage to request. It starts at 2 because updateMessage always loads
     * page 1, and it goes up by one after each load-more.
     */
    private int page = 2;

    /**
     * Set from the "isInvestigate" field of the checkIsAppraised response for the current session.
     */
    private boolean isInvestigate = true;
    /**
     * Session id read from the "_id" field of the chat session response; checkIsAppraised is then
     * called with it.
     */
    private String id;
    /**
     * Set to true by checkConverstaion when the session response carries a data object.
     */
    private boolean convesationIsLive = true;

    // 控件
    ImageView iv_back;
    RelativeLayout rlt_ok;
    ImageView iv_image, iv_file, iv_emoji;
    EditText et_text;
    private ChatListView mChatList;

    public KefuCenterDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        // Resolves the layout by resource name rather than by a generated R constant.
        return findXmlId("kefu_center_activity");
    }

    /**
     * Row inflated in initView. JZMoreMessage removes it from the list if one is attached, and its
     * measured height becomes the top offset there.
     */
    private View header;
    private int height;
    /**
     * Created when the dialog is constructed, so messages are handled on the looper of the
     * constructing thread.
     */
    private Handler handler = new MyHandle();

    @Override
    protected void onView(View contentView, Bundle savedInstanceState) {
        // initView must run first because every later step uses the views it looks up.
        // updateMessage also needs mChatList, and startChatActivityForPeer dismisses prodialog
        // when the peer lookup returns.
        initView();
        initReceive();
        initResult();
        initEmojiViewPager();
        updateMessage();
        startChatActivityForPeer();
    }

    GridView gv_emojis;

    private void initView() {
        iv_back = (ImageView) findView("iv_back");
        iv_back.setOnClickListener(clickListener);
        rlt_ok = (RelativeLayout) findView("rlt_ok");
        rlt_ok.setOnClickListener(clickListener);
        iv_image = (ImageView) findView("iv_image");
        iv_image.setOnClickListener(clickListener);
        et_text = (EditText) findView("et_text");
        iv_emoji = (ImageView) findView("iv_emoji");
        iv_emoji.setOnClickListener(clickListener);
        iv_file = (ImageView) findView("iv_file");
        iv_file.setOnClickListener(clickListener);

        // 列表控件
        mChatList = (ChatListView) findView("chat_list");
        // 刷新数据的监听器
        mChatList.setOnRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void toRefresh() {
                // Lets only one load-more run at a time; JZMoreMessage resets the flag when it
                // finishes.
                if (JZflag) {
                    JZflag = false;
                    // Waits 300 ms on a worker thread, then posts HANDLER_MSG_MORE, so
                    // JZMoreMessage itself runs on the handler's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(300);
                                handler.sendEmptyMessage(HANDLER_MSG_MORE);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        });

        // The row is measured with UNSPECIFIED specs, which gives its natural height before it is
        // attached anywhere; that height is kept in height.
        header = View.inflate(act, AFResourceUtil.getLayoutId(act, "kf_chatlist_header"), null);
        // 测量头部高度
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(w, h);
        height = header.getMeasuredHeight();
        gv_emojis = (GridView) findView("gv_emojis");
    }

    /**
     * @描述:更新聊天记录
     */
    public void updateMessage() {
        // Always reloads page 1 and builds a new adapter over descFromToMessage. The list is
        // reversed from the SDK order into display order before it is shown.
        fromToMessage = IMChatManager.getInstance().getMessages(1);
        descFromToMessage.clear();
        for (int i = fromToMessage.size() - 1; i >= 0; i--) {
            descFromToMessage.add(fromToMessage.get(i));
        }
        // When the SDK says the loaded count reaches the end of history, the list's dismiss is
        // called.
        if (IMChatManager.getInstance().isReachEndMessage(descFromToMessage.size())) {
            mChatList.dismiss();
        }
        chatAdapter = new ChatAdapter(act, descFromToMessage);
        mChatList.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        // Selecting a position past the last row scrolls the list to the newest message.
        mChatList.setSelection(fromToMessage.size() + 1);

        // Clears the SDK's unread counter once the messages have been shown.
        IMChatManager.getInstance().resetMsgUnReadCount();
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back closes the dialog with both dismiss calls before moving to the user center.
            if (v == iv_back) {
                KefuCenterDialog.this.dismissDialog();
                KefuCenterDialog.this.dismiss();
                toUserCenter();
            }
            // Sending hides the emoji grid first. Empty text only shows a toast.
            if (v == rlt_ok) {  // 发送信息
                gv_emojis.setVisibility(View.GONE);
                String text = et_text.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    showToats("请反馈您的问题");
                } else {
                    // Treated as offline only when the network check fails and the TCP status is
                    // BREAK. The status is then moved to NONET and nothing is sent. With the
                    // network down but TCP not at BREAK, the send goes ahead.
                    if (!MoorUtils.isNetWorkConnected(IMChatManager.getInstance().getAppContext())
                            && TcpManager.TcpStatus.BREAK.equals(TcpManager.getInstance(IMChatManager.getInstance().getAppContext()).getTcpStatus())) {
                        Toast.makeText(act, "检测到您网络异常啦~", Toast.LENGTH_SHORT).show();
                        LogUtils.aTag("第四个地方break");
                        TcpManager.getInstance(IMChatManager.getInstance().getAppContext()).setTcpStatus(TcpManager.TcpStatus.NONET);
                    } else {
                        // While the SDK's isFinishWhenReConnect flag is set, the text is not sent
                        // and the input is left as it is.
                        if (!IMChatManager.getInstance().isFinishWhenReConnect) {
                            sendTextMsg(text);
                        }
                    }
                }
            }
            if (v == iv_image) {
                openAlbum();
            }
            if (v == iv_file) {
                openFile();
            }
            // The emoji button toggles the grid between VISIBLE and GONE.
            if (v == iv_emoji) {
                if (gv_emojis.getVisibility() == View.VISIBLE) {
                    gv_emojis.setVisibility(View.GONE);
                } else {
                    gv_emojis.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * @描述:初始化表情
     */
    private void initEmojiViewPager() {
        // The grid and its click handler index the same shared emoji list by position, so the grid
        // order must match that list.
        FaceAdapter adapter = new FaceAdapter(act, FaceConversionUtil.getInstace().emojis);
        gv_emojis.setAdapter(adapter);
        gv_emojis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatEmoji emoji = FaceConversionUtil.getInstace()
                        .emojis.get(position);
                // Entries with an empty character are skipped. Others are turned into a span by
                // addFace and appended after the current input text.
                if (!TextUtils.isEmpty(emoji.getCharacter())) {
                    SpannableString spannableString = FaceConversionUtil.getInstace().addFace(act,
                            emoji.getId(), emoji.getCharacter(), et_text);
                    et_text.append(spannableString);
                }
            }
        });
    }

    /**
     * 监听滑动 加载更多
     */
    public void JZMoreMessage() {
        // Refills descFromToMessage in place, so notifying the existing adapter is enough and no
        // new adapter is needed.
        fromToMessage = IMChatManager.getInstance().getMessages(page);
        descFromToMessage.clear();
        for (int i = fromToMessage.size() - 1; i >= 0; i--) {
            descFromToMessage.add(fromToMessage.get(i));
        }
        chatAdapter.notifyDataSetChanged();
        // The measured header is removed from the list before the scroll position is set.
        if (mChatList.getHeaderViewsCount() > 0) {
            mChatList.removeHeaderView(header);
        }
        if (IMChatManager.getInstance().isReachEndMessage(descFromToMessage.size())) {
            // Keeps the row that was on top before loading in view, counting 15 rows per earlier
            // page. With page = 2 and 30 messages returned, the end branch selects row 30 - 15 = 15
            // and the other branch selects row 16. Either way the header height is the top offset.
            mChatList.setSelectionFromTop(fromToMessage.size() - (page - 1) * 15, height);
            mChatList.dismiss();
        } else {
            mChatList.setSelectionFromTop(fromToMessage.size() - (page - 1) * 15 + 1, height);
        }
        // Re-enables pull-to-refresh. page advances only after the position math above, which needs
        // the page just loaded.
        mChatList.onRefreshFinished();
        JZflag = true;
        page++;
    }

    /**
     * @描述:初始化广播
     */
    public void initReceive() {
        // Every broadcast on this action makes MsgReceiver post HANDLER_MSG, which leads to a full
        // reload through updateMessage.
        IntentFilter filter = new IntentFilter("com.m7.imkfsdk.msgreceiver");
        msgReceiver = new MsgReceiver();
        act.registerReceiver(msgReceiver, filter);

        // The status receiver is registered for all of these actions, but KeFuStatusReceiver only
        // forwards investigate, cliam, online and offline.
        IntentFilter filter_status = new IntentFilter();
        filter_status.addAction("action_robot");
        filter_status.addAction("action_online");
        filter_status.addAction("action_offline");
        filter_status.addAction("action_cliam");
        filter_status.addAction("action_investigate");
        filter_status.addAction("action_queuenum");
        filter_status.addAction("action_leavemsg");
        filter_status.addAction("action_finish");
        filter_status.addAction("action_userinfo");
        filter_status.addAction("vipAssignFail");
        filter_status.addAction("cancelRobotAccess");
        filter_status.addAction("action_withdraw");
        filter_status.addAction("action_writing");
        filter_status.addAction("robotSwitchAction");
        filter_status.addAction("action_tcp");
        filter_status.addAction("action_zxmsg");
        keFuStatusReceiver = new KeFuStatusReceiver();
        act.registerReceiver(keFuStatusReceiver, filter_status);

    }

    /**
     * @描述:弹出满意度界面
     */
    private void sendInvestigate() {
        // Shows the rating dialog through its own getInstance rather than through the
        // kf_pinfjia_dl field.
        KF_Pingjia_Dialog.getInstance(act).show();
    }

    /**
     * @描述:检查当前会话是否存活
     */
    private void checkConverstaion() {
        // Asks for the current chat session. A response with a data object marks the session live,
        // stores its _id and then checks whether that session has already been rated. Failed
        // requests change nothing.
        HttpManager.getChatSession(new HttpResponseListener() {
            @Override
            public void onSuccess(String result) {
                LogUtils.eTag("huihua", result);
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    if (jsonObject != null) {
                        convesationIsLive = true;
                        id = jsonObject.getString("_id");
                        // isZXResply is true only when replyMsgCount is present and above zero.
                        // For example, 3 gives true, while 0 or a missing field gives false.
                        if (jsonObject.has("replyMsgCount")) {
                            if (jsonObject.getInt("replyMsgCount") > 0) {
                                isZXResply = true;
                            } else {
                                isZXResply = false;
                            }
                        } else {
                            isZXResply = false;
                        }

                        HttpManager.checkIsAppraised(id, new HttpResponseListener() {
                            @Override
                            public void onSuccess(String result) {
                                // A parse error here is shown as a toast. A parse error in the
                                // outer response is only printed.
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    isInvestigate = jsonObject.getBoolean("isInvestigate");
                                } catch (JSONException e) {
                                    showToats(e.toString());
                                }
                                LogUtils.eTag("piangjia", result);
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    } else {
                        convesationIsLive = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    //开启会话
    private void beginSession(String skillID) {
        // Once the session has begun, it immediately asks to switch to a human agent. If no agent
        // is online, a toast asks the user to leave a message.
        IMChatManager.getInstance().beginSession(skillID, new OnSessionBeginListener() {
            @Override
            public void onSuccess() {
                LogUtils.aTag("beginSession", "beginSession  onSuccess");
                /**
                 * 转接人工客服
                 */
                IMChatManager.getInstance().convertManual(new OnConvertManualListener() {
                    @Override
                    public void onLine() {
                        LogUtils.aTag("convertManual", "convertManual  onLine 有客服在");
                    }

                    @Override
                    public void offLine() {
                        showToats("当前客服不在线，请留言");
                        LogUtils.aTag("convertManual", "offLine/当前没有客服在线");
                    }

                });

                /**
                 * 是否需要显示底部快速按钮功能
                 */
                if (IMChatManager.getInstance().isShowBottomList()) {
                    if (IMChatManager.getInstance().getBottomList() != null) {
                        try {
                            JSONArray bottomList = IMChatManager.getInstance().getBottomList();
                            for (int i = 0; i < bottomList.length(); i++) {
                                JSONObject obj = bottomList.getJSONObject(i);
                                FlowBean bean = new FlowBean();
                                bean.setButton(obj.getString("button"));
                                bean.setText(obj.getString("text"));
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }

            @Override
            public void onFailed() {
                // If the session fails to begin, the SDK's show-bottom-list flag is turned off.
                IMChatManager.getInstance().setIsShowBottomList(false);
            }
        });
    }

    //用户会话开始
    private void startChatActivityForPeer() {
        IMChatManager.getInstance().getPeers(new GetPeersListener() {
            @Override
            public void onSuccess(List<Peer> list) {
                // A session is begun only when exactly one peer is returned; with zero or several
                // peers none is begun. prodialog is dismissed in every case, success or failure.
                if (list.size() == 1) {
                    //如果只有一个选项直接会话
                    beginSession(list.get(0).getId());
                }
                prodialog.dismiss();
            }

            @Override
            public void onFailed() {
                prodialog.dismiss();
            }
        });
    }

    /**
     * 发送文本消息
     */
    public void sendTextMsg(String user_input_text) {
        // Appends the new message locally, scrolls to it and clears the input before sending.
        // Success and failure both call updateMessage, which replaces the local list with the
        // SDK's stored messages.
        LogUtils.aTag("send", user_input_text);
        FromToMessage fromToMessage = IMMessage.createTxtMessage(user_input_text);
        descFromToMessage.add(fromToMessage);
        chatAdapter.notifyDataSetChanged();
        mChatList.setSelection(descFromToMessage.size());
        et_text.setText("");
        IMChat.getInstance().sendMessage(fromToMessage, new ChatListener() {
            @Override
            public void onSuccess() {
                updateMessage();
                LogUtils.aTag("convertManual", "sendMessage/消息发送成功");
            }

            @Override
            public void onFailed() {
                LogUtils.aTag("convertManual", "sendMessage/消息发送失败");
                updateMessage();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * 发送卡片消息
     */
    public void sendMsg(FromToMessage cardMessage) {
        // Builds a card message by hand, taking only cardInfo from the argument. The current
        // user's id is used as both sender and notify target, and the session id comes from
        // IMChat.
        FromToMessage CardInfoMessage = new FromToMessage();
        CardInfoMessage.userType = "0";
        CardInfoMessage.message = "";
        CardInfoMessage.msgType = "cardInfo";
        CardInfoMessage.when = System.currentTimeMillis();
        CardInfoMessage.sessionId = IMChat.getInstance().getSessionId();
        CardInfoMessage.tonotify = IMChat.getInstance().get_id();
        CardInfoMessage.type = "User";
        CardInfoMessage.from = IMChat.getInstance().get_id();
        CardInfoMessage.cardInfo = cardMessage.cardInfo;
        // As in sendTextMsg, the card appears before the send finishes and is replaced by the
        // reload in either callback.
        descFromToMessage.add(CardInfoMessage);
        chatAdapter.notifyDataSetChanged();
        mChatList.setSelection(descFromToMessage.size());
        et_text.setText("");
        IMChat.getInstance().sendMessage(CardInfoMessage, new ChatListener() {
            @Override
            public void onSuccess() {
                updateMessage();
            }

            @Override
            public void onFailed() {
                updateMessage();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * @描述:开启相册
     */
    public void openAlbum() {
        // The dialog starts the picker on the host activity, so the result comes back through the
        // DialogForResult callback set in initResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        act.startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * @描述:开启文件选择器
     */
    private void openFile() {
        // Accepts any MIME type but only openable content. The size limit and path check are
        // applied when the result arrives.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, PICK_FILE_ACTIVITY_REQUEST_CODE);
    }

    private void initResult() {
        // Registers with QmSDK the handler for picker results, and matches each result on the two
        // request codes. Results that are not RESULT_OK are ignored.
        QmSDK.getInstance().setDialogForResult(new DialogForResult() {
            @Override
            public void onDialogForResult(int requstCode, int resultCode, Intent data) {
                switch (requstCode) {
                    case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                        if (resultCode == Activity.RESULT_OK) {
                            /*
                                点击相册后 调这里
                             */
                            Uri uri = data.getData();
                            // A null URI is logged and nothing is sent; otherwise the image goes
                            // through the same local-append-then-send flow as text.
                            if (uri != null) {
                                picFileFullName = FileUtils.getPath(act, uri);
                                Log.d("发送图片消息了", "图片的本地路径是：" + picFileFullName);
                                FromToMessage pushMessage = IMMessage.createImageMessage(picFileFullName);


                                ArrayList<FromToMessage> lf = new ArrayList<>();
                                lf.add(pushMessage);
                                descFromToMessage.addAll(lf);
                                chatAdapter.notifyDataSetChanged();
                                mChatList.setSelection(descFromToMessage.size());
                                IMChat.getInstance().sendMessage(pushMessage, new ChatListener() {
                                    @Override
                                    public void onSuccess() {
                                        updateMessage();
                                    }

                                    @Override
                                    public void onFailed() {
                                        updateMessage();
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                    }
                                });
                            } else {
                                Log.e(Tag, "从相册获取图片失败");
                            }
                        }
                        break;
                    case PICK_FILE_ACTIVITY_REQUEST_CODE:
                        if (resultCode == Activity.RESULT_OK) {
                            Uri uri = data.getData();
                            String path = FileUtils.getPath(act, uri);
                            // Paths that FileUtils.getPath cannot resolve are rejected as unsupported.
                            if (NullUtil.checkNULL(path)) {
                                File file = new File(path);
                                // A path that does not point to an existing file is ignored
                                // without a message.
                                if (file.exists()) {
                                    long length = file.length();
                                    // Size in MiB. For example, 25,165,824 bytes gives 24.0 and is
                                    // rejected, while exactly 20 MiB passes because the test is
                                    // strictly greater than 20.
                                    double eLength = (double) length / 1024 / 1024;
                                    if (eLength > 20) {
                                        Toast.makeText(act, "上传文件不能大于20MB", Toast.LENGTH_SHORT).show();
                                    } else {
                                        String fileSize = FileUtilsKF.formatFileLength(length);
                                        // The file name is the text after the last '/', or the
                                        // whole path if there is no '/'.
                                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                                        FromToMessage pushMessage = IMMessage.createFileMessage(path, fileName, fileSize);


                                        ArrayList<FromToMessage> lf = new ArrayList<>();
                                        lf.add(pushMessage);
                                        descFromToMessage.addAll(lf);
                                        chatAdapter.notifyDataSetChanged();
                                        mChatList.setSelection(descFromToMessage.size());
                                        IMChat.getInstance().sendMessage(pushMessage, new ChatListener() {
                                            @Override
                                            public void onSuccess() {
                                                updateMessage();
                                            }

                                            @Override
                                            public void onFailed() {
                                                updateMessage();
                                            }

                                            @Override
                                            public void onProgress(int progress) {
                                                // Each progress callback reloads the whole list, as
                                                // success and failure do.
                                                updateMessage();
                                            }
                                        });
                                    }
                                }
                            } else {
                                Toast.makeText(act, "暂不支持此类文件", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });

    }

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }


    /**
     * 重发
     *
     * @param postion
     */
    public void resendMsg(FromToMessage fromToMessage, final int postion) {
        // Resending is skipped while isFinishWhenReConnect is set. Otherwise the message is
        // resent, and every callback, including progress, reloads the list.
        if (!IMChatManager.getInstance().isFinishWhenReConnect) {
            IMChat.getInstance().reSendMessage(fromToMessage, new ChatListener() {
                @Override
                public void onSuccess() {
                    updateMessage();
                }

                @Override
                public void onFailed() {
                    updateMessage();
                }

                @Override
                public void onProgress(int progress) {
                    updateMessage();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.d("KefuCenterDialog", "onStop");
        // Leaves the SDK before the receivers are unregistered. Both receivers must have been
        // registered by onView, or unregisterReceiver throws.
        IMChatManager.getInstance().quitSDk();
        act.unregisterReceiver(msgReceiver);
        act.unregisterReceiver(keFuStatusReceiver);
    }


    /**
     * @描述:消息广播接收器
     */
    class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only posts a code, so the reload runs on the handler's thread rather than inside
            // onReceive.
            handler.sendEmptyMessage(HANDLER_MSG);
        }
    }

    /**
     * @描述:客服状态广播接收器
     */
    class KeFuStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps four status actions to handler codes. The other actions registered in
            // initReceive are received but not acted on.
            String action = intent.getAction();
            if ("action_investigate".equals(action)) {
                handler.sendEmptyMessage(HANDLER_INVESTIGATE);
            } else if ("action_cliam".equals(action)) {
                handler.sendEmptyMessage(HANDLER_CLIAM);
            } else if ("action_online".equals(action)) {
                handler.sendEmptyMessage(HANDLER_ONLINE);
            } else if ("action_offline".equals(action)) {
                handler.sendEmptyMessage(HANDLER_OFFNLINE);
            }

        }
    }


    /**
     * Set only in checkConverstaion from the session's replyMsgCount.
     */
    private boolean isZXResply = false;

    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every code is logged before dispatch, including the online and offline codes that
            // have no branch below.
            LogUtil.d("kefu", "msg.what======" + msg.what);
            if (msg.what == HANDLER_MSG) {
                updateMessage();
            } else if (msg.what == HANDLER_MSG_MORE) {
                JZMoreMessage();
            } else if (msg.what == HANDLER_INVESTIGATE) {
                LogUtil.d("KefuCenterDialog", "HANDLER_INVESTIGATE  sendInvestigate");
                sendInvestigate();
            } else if (msg.what == HANDLER_CLIAM) {
                checkConverstaion();
            }

        }
    }
}
