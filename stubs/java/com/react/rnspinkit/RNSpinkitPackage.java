// Stand-in for the third-party React Native package RNSpinkitPackage (spinner views); the app only constructs it.
package com.react.rnspinkit;

import stubs.NoModulesPackage;

public class RNSpinkitPackage extends NoModulesPackage {
}
