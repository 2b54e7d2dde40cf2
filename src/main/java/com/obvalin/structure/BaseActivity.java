package com.obvalin.structure;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;
import com.obvalin.utility.Utils;

/**
 * Base of the app's screens: onCreate calls init(0), then render(savedInstanceState). A subclass
 * either overrides init to set its layout through super.init(layoutId), or sets it itself.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init and render, so getDirectory works in either. render runs after init so
        // the layout's views already exist.
        Utils.init(this);
        init(0);
        render(savedInstanceState);
    }

    protected void init(int layoutResourceId) {
        if (layoutResourceId != 0) setContentView(layoutResourceId);
    }

    protected void render(Bundle savedInstanceState) {
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }
}
