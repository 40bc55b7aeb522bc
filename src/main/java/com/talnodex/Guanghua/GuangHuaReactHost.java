/*
 * React Native host for the app. It keeps developer support off and lists the packages whose
 * native modules and view managers React Native loads, among them GrowingIOPackage for the
 * analytics bridge. The constructor is package-private, so only code in this package can create
 * the host.
 */
package com.talnodex.Guanghua;

import android.app.Application;

import cn.jpush.reactnativejpush.JPushPackage;
import cn.qiuxiang.react.amap3d.AMap3DPackage;

import co.apptailor.googlesignin.RNGoogleSigninPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.growingio.plugin.rnsdk.rnPackge.GrowingIOPackage;
import com.talnodex.Guanghua.react.TalnodexPackage;
import com.talnodex.social.SocialPackage;
import com.imagepicker.ImagePickerPackage;
import com.react.rnspinkit.RNSpinkitPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.tkporter.sendsms.SendSMSPackage;
import com.zmxv.RNSound.RNSoundPackage;

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

public class GuangHuaReactHost extends ReactNativeHost {

    GuangHuaReactHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // Fixed to false, so developer support stays off regardless of build type.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Packages are handed to React Native in this order, with MainReactPackage supplying the
        // core modules first. SendSMSPackage is obtained from its getInstance method rather than
        // constructed, and JPushPackage takes two boolean flags whose meaning is defined by that
        // library.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new ImagePickerPackage(),
                new LinearGradientPackage(),
                new RNSpinkitPackage(),
                new SocialPackage(),
                new TalnodexPackage(),
                new ReactNativeContacts(),
                new RNSoundPackage(),
                new PickerPackage(),
                new JPushPackage(true, true),
                new RNGoogleSigninPackage(),
                new GrowingIOPackage(),
                new RNFetchBlobPackage(),
                SendSMSPackage.getInstance(),
                new RNCameraPackage(),
                new LottiePackage(),
                new AMap3DPackage(),
                new ReactVideoPackage(),
                new OrientationPackage()
        );
    }
}
