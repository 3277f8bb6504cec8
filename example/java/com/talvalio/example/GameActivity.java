/*
 * Stands in for the host game's activity. onCreate creates the plug-in, gives it the application
 * context and then this activity, and only after both builds the activity wrapper and calls its
 * onCreate. Each later lifecycle callback first runs the framework's handling through super, then
 * passes the same arguments to the wrapper, so the wrapper sees events in the order the activity
 * gets them. The plugin field is public so game code, such as ExampleGame, can call login on it
 * and read its login data.
 */
package com.talvalio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talvalio.dingdingmao.OppoPluginActivity;
import com.talvalio.dingdingmao.OppoSdkEnginePlugin;

/**
 * The game's activity, doing the host's part: it loads the channel plug-in, initialises it and
 * forwards its lifecycle to the plug-in's activity wrapper.
 */
public class GameActivity extends Activity {

    /** The loaded plug-in, for the game's calls (login, pay, uploadRole, onExit ...). */
    public OppoSdkEnginePlugin plugin;
    /**
     * Assigned only in onCreate, and every other lifecycle method dereferences it; this relies on
     * the Android lifecycle always calling onCreate before those callbacks.
     */
    private OppoPluginActivity pluginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = new OppoSdkEnginePlugin();
        // Application-level init runs before activity-level init, and the wrapper is built only
        // after both, so it is created around a plug-in that already holds both contexts.
        plugin.initApplication(getApplicationContext());
        plugin.initActivity(this);
        pluginActivity = new OppoPluginActivity(this);
        pluginActivity.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pluginActivity.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pluginActivity.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginActivity.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginActivity.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginActivity.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pluginActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pluginActivity.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pluginActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pluginActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework's method is onRequestPermissionsResult, but the wrapper's own method is
        // what is called here, with the same three arguments.
        pluginActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
