/*
 * Plain data holder for an update: app name, upgrade text, download URL and a force flag, set
 * field by field through setters.
 */
package com.talnodex.Guanghua.update.bean;

public class UpdateAppInfo {

    /**
     * Static nested, so it can be created without an UpdateAppInfo instance; each field stays null
     * until its setter is called.
     */
    public static class UpdateInfo {
        private String lastForce;
        private String appname;
        private String upgradeinfo;
        private String updateurl;

        public void setLastForce(String lastForce) {
            this.lastForce = lastForce;
        }

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public String getUpgradeinfo() {
            return upgradeinfo;
        }

        public void setUpgradeinfo(String upgradeinfo) {
            this.upgradeinfo = upgradeinfo;
        }

        public String getUpdateurl() {
            return updateurl;
        }

        public void setUpdateurl(String updateurl) {
            this.updateurl = updateurl;
        }
    }
}
