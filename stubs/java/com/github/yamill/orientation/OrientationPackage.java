// Stand-in for the third-party React Native package OrientationPackage (screen orientation lock); the app only constructs it.
package com.github.yamill.orientation;

import stubs.NoModulesPackage;

public class OrientationPackage extends NoModulesPackage {
}
