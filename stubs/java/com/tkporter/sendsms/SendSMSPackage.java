// Stand-in for the third-party React Native package SendSMSPackage (sending SMS); the app only constructs it.
package com.tkporter.sendsms;

import stubs.NoModulesPackage;

public class SendSMSPackage extends NoModulesPackage {
    private static final SendSMSPackage INSTANCE = new SendSMSPackage();

    public static SendSMSPackage getInstance() {
        return INSTANCE;
    }
}
