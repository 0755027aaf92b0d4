// Stand-in for the Facebook SDK (facebook-login): the result of a Facebook login.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final Set<String> recentlyGrantedPermissions;

    /**
     * Drops the token and the denied set, which the SDK's result also returns.
     */
    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
