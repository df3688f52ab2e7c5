package org.zalvario.games.backgammon.web.callback;

import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.web.service.SessionService;

public class LoginCallback extends CredentialsCallback<UserProfile> {

    public LoginCallback(String email, String login,
                         String password) {
        super(email, login, password);
    }

    public LoginCallback(String login) {
        super(login);
    }

    @Override
    public void onNext(UserProfile userProfile) {
        // The base handling runs first, then the received profile becomes the session's user
        // profile.
        super.onNext(userProfile);
        SessionService.get().setUserProfile(userProfile);
    }
}
