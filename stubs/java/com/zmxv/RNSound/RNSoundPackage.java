// Stand-in for the third-party React Native package RNSoundPackage (sound playback); the app only constructs it.
package com.zmxv.RNSound;

import stubs.NoModulesPackage;

public class RNSoundPackage extends NoModulesPackage {
}
