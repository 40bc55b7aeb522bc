// Stand-in for the third-party React Native package LinearGradientPackage (the linear-gradient view); the app only constructs it.
package com.BV.LinearGradient;

import stubs.NoModulesPackage;

public class LinearGradientPackage extends NoModulesPackage {
}
