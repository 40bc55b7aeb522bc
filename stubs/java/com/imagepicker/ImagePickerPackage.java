// Stand-in for the third-party React Native package ImagePickerPackage (the camera and gallery image picker); the app only constructs it.
package com.imagepicker;

import stubs.NoModulesPackage;

public class ImagePickerPackage extends NoModulesPackage {
}
