// Stand-in for the third-party React Native package RNCameraPackage (the camera view); the app only constructs it.
package org.reactnative.camera;

import stubs.NoModulesPackage;

public class RNCameraPackage extends NoModulesPackage {
}
