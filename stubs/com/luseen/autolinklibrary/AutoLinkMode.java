// Stand-in for the auto-link text view library (not served here): the kinds of links it finds.
package com.luseen.autolinklibrary;

/**
 * Lacks the library's mention, phone, email and custom modes.
 */
public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_URL
}
