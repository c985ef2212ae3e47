package com.belvator.mobile.network.pojo;

/**
 * Body and reply of API.loginUser: login and password go out as JSON; the reply carries the
 * session, "-1" when the login failed.
 */
public class PojoUserLogin {

    private String login;
    private String password;
    private String session;

    public PojoUserLogin(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getSession() {
        return session;
    }
}
