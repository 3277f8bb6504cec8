/*
 * Checks the splash screen under Robolectric. After creation, its image must carry a 2-second
 * alpha animation and no activity may have been started. After the activity is made visible, the
 * fade must have run from 0 to 1, exactly one activity (the game's) must have been started, and
 * the splash must be finishing.
 */
package com.mw.sdk;

import android.content.Intent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.talvalio.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Samples the animation's alpha at a given clock time by filling a new Transformation, without
     * drawing anything.
     */
    private static float alphaAt(Animation animation, long time) {
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        return t.getAlpha();
    }

    @Test
    public void fadesInThenOpensTheGame() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        ImageView image = splash.findViewById(splash.getResources().getIdentifier("mw_splash_img", "id", splash.getPackageName()));
        Animation animation = image.getAnimation();
        assertTrue(animation instanceof AlphaAnimation);
        assertEquals(2000, animation.getDuration());
        // Creation alone must not open the game yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Shown, the image is drawn frame by frame (Robolectric moves the clock on each frame)
        // until the fade ends; then the game's activity opens and the splash closes.
        controller.start().resume().visible();
        assertTrue(animation.hasEnded());
        long start = animation.getStartTime();
        assertEquals(0f, alphaAt(animation, start), 0.01f);
        // At half of the 2000 ms duration the alpha is 0.5, within 0.01.
        assertEquals(0.5f, alphaAt(animation, start + 1000), 0.01f);
        assertEquals(1f, alphaAt(animation, start + 2000), 0.01f);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the intent it returns, so a null on the second call
        // means only one activity was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
