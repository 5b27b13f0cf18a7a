package com.fenvato;

import android.app.Application;

import com.fenvato.utils.AppUtils;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wl.jhm.R;

import org.xutils.x;

/**
 * Sets up xUtils, the image loader and the server address, and holds the one user of the app,
 * restored from the last login.
 */
public class HBWLApplication extends Application {

    private final User loginUser = new User();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        AppUtils.setApplication(this);
        HttpUtils.SERVERURL = getString(R.string.server_url);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        loginUser.getKeepLogin(this);
    }

    public User getLoginUser() {
        return loginUser;
    }
}
