/*
 * Carries the outcome of handling one package as a JSON message: the package UUID, a SUCCESS or
 * FAILED status and free-text detail. Jackson builds it through the annotated constructor, and the
 * setters let any field be changed afterwards.
 */
package com.galdalor.cxp.provisioning.messaging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Reply {

    private String packageUuid;
    private Status status;
    private String detail;

    @JsonCreator
    public Reply(@JsonProperty("packageUuid") String packageUuid,
                 @JsonProperty("status") Status status,
                 @JsonProperty("detail") String detail) {
        this.packageUuid = packageUuid;
        this.status = status;
        this.detail = detail;
    }

    public String getPackageUuid() {
        return packageUuid;
    }

    public void setPackageUuid(String packageUuid) {
        this.packageUuid = packageUuid;
    }

    public Status getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * There are only two outcomes, so callers branch on SUCCESS versus FAILED.
     */
    public enum Status {
        SUCCESS, FAILED
    }

}
