/*
 * Carries a single success flag, false by default, read through isIsSuccess and set through
 * setIsSuccess.
 */
package com.norvizo.watchfield.common;

public class ResultVO {

    private boolean isSuccess;


    public boolean isIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
