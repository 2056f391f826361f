/* Stand-in for the ad mediation SDK (com.ironsource.mediationsdk): only the members this project calls. Ad stand-in: no ad is ever ready, so the project's own ad source is used. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int errorCode;

    public IronSourceError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
