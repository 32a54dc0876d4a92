/*
 * Models the update-check reply sketched in the class comment: a text flag hasNewVersion plus a
 * nested VersionInfo holding change log, publish date, system, version and package path. Version
 * is Serializable. All text fields start as empty strings, while latestVersion starts as null
 * until it is set.
 */
package com.zaldara.improvehexampoints.bean;

import java.io.Serializable;

/**
 *
 {"hasNewVersion" : "true", "latestVersion" : {"changeLog": "",
 "publishDate": "", "system" : "", "version": "","pkgPath": "",}
 }
 */
public class Version implements Serializable {
    /**
     * Held as a String, not a boolean, so callers compare its text, e.g.
     * "true".equals(getHasNewVersion()).
     */
    private String hasNewVersion = "";
    /**
     * Null until setLatestVersion runs, so getLatestVersion can return null and toString then
     * prints latestVersion=null.
     */
    private VersionInfo latestVersion;

    public String getHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(String hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(VersionInfo latestVersion) {
        this.latestVersion = latestVersion;
    }

    @Override
    public String toString() {
        return "Version{" +
                "hasNewVersion='" + hasNewVersion + '\'' +
                ", latestVersion=" + latestVersion +
                '}';
    }

    /**
     * Declared as a non-static inner class, so each instance holds a reference to an enclosing
     * Version and outside code must create it through one, as version.new VersionInfo().
     */
    public class VersionInfo{
        private String changeLog = "";
        private String publishDate = "";
        private String system = "";
        private String version = "";
        private String pkgPath = "";

        public String getChangeLog() {
            return changeLog;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public void setPublishDate(String publishDate) {
            this.publishDate = publishDate;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPkgPath() {
            return pkgPath;
        }

        public void setPkgPath(String pkgPath) {
            this.pkgPath = pkgPath;
        }

        @Override
        public String toString() {
            // Joins all five fields; with the empty-string defaults each one prints as ''.
            return "VersionInfo{" +
                    "changeLog='" + changeLog + '\'' +
                    ", publishDate='" + publishDate + '\'' +
                    ", system='" + system + '\'' +
                    ", version='" + version + '\'' +
                    ", pkgPath='" + pkgPath + '\'' +
                    '}';
        }
    }
}
