package com.zaldatec.unicages;

import android.app.Activity;
import android.os.Bundle;

import com.zaldatec.unicages.application.NavigatorController;

/**
 * Intent target of NavigatorController.navigateMain; it hands over to the login screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigatorController.instance.navigateAccess(this);
        finish();
    }
}
