// Stand-in for the third-party React Native package LottiePackage (Lottie animation views); the app only constructs it.
package com.airbnb.android.react.lottie;

import stubs.NoModulesPackage;

public class LottiePackage extends NoModulesPackage {
}
