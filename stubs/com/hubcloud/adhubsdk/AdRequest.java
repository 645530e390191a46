// Stand-in for the AdHub ad SDK's request (carries nothing here).
package com.hubcloud.adhubsdk;

public final class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
