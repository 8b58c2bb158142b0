package com.renvozo.kankan.tools;

/**
 * Pairs a numeric code with its message text; both fields can be changed after construction.
 */
final class IntStringPair {
    int code;

    String message;

    /**
     * Instantiates a new int string pair.
     *
     * @param code
     *            the code
     * @param message
     *            the message
     */
    IntStringPair(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
