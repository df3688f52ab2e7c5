package org.zalvario.games.backgammon.web.callback;

/**
 * An observer that carries the credentials of the request it answers: a name, e-mail and password,
 * or a sign-in token.
 */
public class CredentialsCallback<T> extends BaseObserver<T> {
    private String username;
    private String email;
    private String pass;
    private String token;

    public CredentialsCallback(String username, String email, String pass) {
        this.username = username;
        this.email = email;
        this.pass = pass;
    }

    public CredentialsCallback(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPass() {
        return pass;
    }

    public String getToken() {
        return token;
    }
}
