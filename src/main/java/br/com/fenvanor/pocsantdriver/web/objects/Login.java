/*
 * A read-only holder of the login answer. user stays null when the JSON carries no driver.
 */
package br.com.fenvanor.pocsantdriver.web.objects;

import br.com.fenvanor.pocsantdriver.models.User;

/**
 * Answer of drivers/v2/login: success, and the driver when it succeeded.
 */
public class Login {

    private boolean success;
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public User getUser() {
        return user;
    }
}
