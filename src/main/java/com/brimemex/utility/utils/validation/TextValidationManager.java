package com.brimemex.utility.utils.validation;

/**
 * Checks on user-entered text.
 */
public class TextValidationManager {

    /**
     * Strong means at least one letter and one digit, e.g. "abc12"; length is checked elsewhere.
     */
    public static boolean isPasswordStrong(String password) {
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            hasLetter |= Character.isLetter(c);
            hasDigit |= Character.isDigit(c);
        }
        return hasLetter && hasDigit;
    }
}
