/*
 * Value object holding the cancellation, privacy and user agreement values and a versions string,
 * with getters and setters only.
 */
package com.norvizo.watchfield.common;

public class ProtocolVO {

    private String cancelledAgreement;
    private String privacyAgreement;
    private String userAgreement;
    /**
     * A string; no version comparison logic lives in this class.
     */
    private String versions;

    public String getCancelledAgreement() {
        return cancelledAgreement;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public String getVersions() {
        return versions;
    }

    public void setCancelledAgreement(String cancelledAgreement) {
        this.cancelledAgreement = cancelledAgreement;
    }

    public void setPrivacyAgreement(String privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }
}
