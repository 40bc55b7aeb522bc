// Stand-in for the third-party React Native package AMap3DPackage (AMap 3D map views); the app only constructs it.
package cn.qiuxiang.react.amap3d;

import stubs.NoModulesPackage;

public class AMap3DPackage extends NoModulesPackage {
}
