/*
 * Holds the privacy dialog's text as constant single-element arrays, one array for each block of
 * text around the link and the address.
 */
package helpers;

/**
 * The privacy dialog shows element 0 of each part: the first above the ad provider's link, the
 * second above the support address.
 */
public class PrivacyPolicyText {
    /**
     * The consecutive literals are joined at compile time into one string, so element 0 is a
     * single paragraph.
     */
    public static final String[] FIRST_PART = {
            "This app collects no personal data. Pictures stay on the device unless you save or "
                    + "share them yourself. The app keeps two settings on the device: whether "
                    + "the terms were accepted and whether the ads were removed. After the "
                    + "terms are accepted, the app shows ads from an ad network, which may use "
                    + "device data as its own policy says:"
    };

    public static final String[] SECOND_PART = {
            "For questions about privacy, write to:"
    };
}
