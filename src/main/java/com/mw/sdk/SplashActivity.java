/*
 * Shows a splash layout looked up by name and fades its image in over two seconds. When the fade
 * ends, it starts the game activity named by a class-name string and finishes itself.
 */
package com.mw.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图布局
        int viewID = getResources().getIdentifier("mw_splash",
                "layout", getPackageName());
        setContentView(viewID);
        playSplashAnimation();
    }

    private void playSplashAnimation() {
        // Fades from invisible to opaque; with a repeat count of 0 it plays once, so REVERSE has
        // no effect.
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setRepeatMode(Animation.REVERSE);
        aa.setRepeatCount(0);
        aa.setDuration(2000);
        // 找到动画元素
        int imgId = getResources().getIdentifier("mw_splash_img",
                "id", getPackageName());
        ImageView imageView = (ImageView) findViewById(imgId);
        // 缺省使用图片
        if (imageView == null) {
            int layoutId = getResources().getIdentifier("mw_splash_layout",
                    "layout", getPackageName());
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(layoutId, null);
            setContentView(layout);
            imageView = (ImageView) layout.getChildAt(0);
        }
        imageView.setAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the 2000 ms fade is the only event used; start and repeat are left
                // empty.
                startGameActivity();
            }
        });
    }

    private void startGameActivity() {
        try {
            String activity = "{MWSDK_Game_Activity}";
            // The activity class is resolved by name through reflection. If lookup fails, the
            // exception is printed and the splash stays on screen without finishing.
            Class<?> cls = Class.forName(activity);
            Intent intent = new Intent(this, cls);
            startActivity(intent);
            // Finishing after the launch keeps the splash out of the back stack, so Back from the
            // game does not return to it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
