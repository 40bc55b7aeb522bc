// Stand-in for the third-party React Native package ReactNativeContacts (the contacts reader); the app only constructs it.
package com.rt2zz.reactnativecontacts;

import stubs.NoModulesPackage;

public class ReactNativeContacts extends NoModulesPackage {
}
