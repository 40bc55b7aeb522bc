// Stand-in for the third-party React Native package ReactVideoPackage (the video player view); the app only constructs it.
package com.brentvatne.react;

import stubs.NoModulesPackage;

public class ReactVideoPackage extends NoModulesPackage {
}
