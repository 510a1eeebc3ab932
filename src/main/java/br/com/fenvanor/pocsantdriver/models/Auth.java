/*
 * Keeps user state in static members shared across the app. check tests the field set through
 * setUser for a non-null email, while getUser reads UserRepository and never reads that field.
 */
package br.com.fenvanor.pocsantdriver.models;

import br.com.fenvanor.pocsantdriver.repositories.UserRepository;

public class Auth {

    private static User user;

    public Auth() { }

    public static User getUser () {
        return UserRepository.getLoggedUser();
    }

    public static void setUser(User user) {
        Auth.user = user;
    }

    public static Boolean check() {
        if (user != null && user.getEmail() != null) {
            return true;
        }

        return false;
    }

}
