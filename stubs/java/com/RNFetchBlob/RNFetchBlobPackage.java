// Stand-in for the third-party React Native package RNFetchBlobPackage (file fetch and blob storage); the app only constructs it.
package com.RNFetchBlob;

import stubs.NoModulesPackage;

public class RNFetchBlobPackage extends NoModulesPackage {
}
