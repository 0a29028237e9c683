// Stand-in for the Facebook SDK's login manager (a sign-in service): the stand-in keeps no
// session, so logging out has nothing to end.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
