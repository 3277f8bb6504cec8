package com.welvitor.sdk.inter;

import android.content.Intent;

/**
 * 把游戏 Activity 的 onActivityResult 交给当前对话框
 */
public interface DialogForResult {
    void onDialogForResult(int requestCode, int resultCode, Intent data);
}
