// Stand-in for the third-party React Native package JPushPackage (JPush push notifications); the app only constructs it.
package cn.jpush.reactnativejpush;

import stubs.NoModulesPackage;

public class JPushPackage extends NoModulesPackage {
    public JPushPackage(boolean shutdownToast, boolean shutdownLog) {
    }
}
