/*
 * Holds the terms dialog's text as a constant single-element array, whose element is joined from
 * literals into one paragraph.
 */
package helpers;

/**
 * The terms dialog shows element 0.
 */
public class TermsText {
    /**
     * The text says ads start only after acceptance, which the billing tests check through the
     * banner layout.
     */
    public static final String[] TEXT = {
            "This app lets children draw, colour and save their pictures. It is free and shows "
                    + "ads from an ad network; the ads start only after these terms are "
                    + "accepted, and they can be removed by a purchase in the app. By tapping "
                    + "Accept you agree to use the app as it is, for drawing. Questions and "
                    + "feedback are welcome at the address below."
    };
}
