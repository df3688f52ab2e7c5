/*
 * Builds a login callback from either a login, email and password or a token. After the parent
 * handles each delivered profile, it is stored as the session's user profile.
 */
package org.zalvario.games.backgammon.web.callback;

import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.web.service.SessionService;

public class LoginCallback extends CredentialsCallback<UserProfile> {

    public LoginCallback(String login, String email,
                         String password) {
        super(login, email, password);
    }

    public LoginCallback(String token) {
        super(token);
    }

    @Override
    public void onNext(UserProfile userProfile) {
        super.onNext(userProfile);
        SessionService.get().setUserProfile(userProfile);
    }
}
