/*
 * Hands a downloaded package to the system installer and records in preferences when the user
 * refuses the update prompt. It keeps no state of its own: the view is used only to register this
 * presenter.
 */
package com.belnelia.tvliveremote.pages.update;

import android.content.Intent;
import android.net.Uri;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;

import java.io.File;

public class UpdatePresenter implements UpdateContract.Presenter {

    private static final String TAG = "UpdatePresenter";

    public UpdatePresenter(UpdateContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void install(File file) {
        // A null or missing file is only logged, and no installer is started.
        if (file == null || !file.exists()) {
            LogUtil.d(TAG, "update file missing: " + file);
            return;
        }
        // the installer runs as another app: it must be able to read the file
        file.getParentFile().setReadable(true, false);
        // Passing false as ownerOnly grants the permission to everyone. The execute bit on the
        // directory lets another app reach the file inside it.
        file.getParentFile().setExecutable(true, false);
        file.setReadable(true, false);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Android package MIME type lets the system route this file intent to its installer.
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        BaseApplication.getContext().startActivity(install);
    }

    @Override
    public void cancelByUser() {
        // Stored as true under cancel_by_user. Nothing in this class resets it.
        SPUtil.putBoolean("cancel_by_user", true);
    }
}
