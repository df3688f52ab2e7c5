/*
 * Input checks for account forms: loginValidate needs the whole login to be ASCII letters, digits,
 * underscore or hyphen; emailValidate's pattern is anchored, so find acts as a full match;
 * isPasswordStrong needs two of three character kinds.
 */
package org.zalvario.games.backgammon.utils;

import java.util.regex.Pattern;

public class FormValidator {

	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
		    Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$", Pattern.CASE_INSENSITIVE);

	public boolean loginValidate(String login) {
		return login.matches("[a-zA-Z_0-9-]+");
	}
	
	public boolean emailValidate(String email) {        
        return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
    }

    /**
     * The kinds are digits, ASCII letters and anything else; "abc1" passes, "abcdef" and the empty
     * string fail.
     */
    public static boolean isPasswordStrong(String password) {
        boolean lat = false;
        boolean num = false;
        boolean spec = false;
        for (int i = 0; i < password.length(); i++) {
            if (password.charAt(i) >= '0'&&password.charAt(i) <= '9') {
                num=true;
            } else if (password.charAt(i) >= 'A'&&password.charAt(i) <= 'Z'||(password.charAt(i)>='a'&&password.charAt(i)<='z')) {
                lat = true;
            } else {
                spec = true;
            }
            if ((lat&&num)||(lat&&spec)||(num&&spec)) {
                break;
            }
        }
        if ((lat&&num)||(lat&&spec)||(num&&spec)) {
            return true;
        } else {
            return false;
        }
    }
}
