/*
 * Entry screen that asks for storage write permission on Android 6.0 and later, then forwards to
 * the configured start page and finishes. afterPermission reads LAUNCHER_PAGE from Constant. A
 * value containing "//" is loaded as a URL in WebFragment without an action bar. Any other value
 * is treated as a fully qualified activity class name.
 */
package com.quarelor.app.hybridapp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.tool.FragmentUtil;

public class LauncherActivity extends BaseAppActivity {

    @Override
    protected void initLayout() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    // If ZZXJFW_INSTALL_BLACK_TYPE is not 1, forwarding waits for
                    // onRequestPermissionsResult. If it is 1, the loop breaks and the start page
                    // opens at once while the request is still pending.
                    this.requestPermissions(permissions, 1002);
                    if (Constant.getValue("ZZXJFW_INSTALL_BLACK_TYPE", 0) != 1)
                        return;
                    break;
                }
            }
        }

        afterPermission();
    }

    public void afterPermission(){
        String page = Constant.getValue("LAUNCHER_PAGE");
        if (page.contains("//")) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionBar", 0);
            bundle.putString("url", page);
            FragmentUtil.navigateToInNewActivity(this, WebFragment.class, bundle);
        } else {
            try {
                Intent intent = new Intent(LauncherActivity.this, Class.forName(page));
                startActivity(intent);
            } catch (ClassNotFoundException e) {
				e.printStackTrace();
            }
        }
        // The launcher closes even when the class lookup failed, in which case no other screen is
        // opened.
        LauncherActivity.this.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards whether the permission was granted or denied. The isFinishing check skips a
        // second forward when initView already called afterPermission.
        if (requestCode == 1002 && !isFinishing()) {
            afterPermission();
        }
    }
}
