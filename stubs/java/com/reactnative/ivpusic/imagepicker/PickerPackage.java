// Stand-in for the third-party React Native package PickerPackage (the crop image picker); the app only constructs it.
package com.reactnative.ivpusic.imagepicker;

import stubs.NoModulesPackage;

public class PickerPackage extends NoModulesPackage {
}
