// Stand-in for the third-party React Native package RNGoogleSigninPackage (Google sign-in); the app only constructs it.
package co.apptailor.googlesignin;

import stubs.NoModulesPackage;

public class RNGoogleSigninPackage extends NoModulesPackage {
}
