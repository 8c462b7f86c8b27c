// Stand-in for the MoPub ad service (not served here): why a banner failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}
