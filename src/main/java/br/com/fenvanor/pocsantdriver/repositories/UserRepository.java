/*
 * Stores the signed-in user in the default Realm database. loginUser sets the logged flag on the
 * record with a matching id, or creates a new record when none exists. getLoggedUser returns the
 * first record whose flag is set.
 */
package br.com.fenvanor.pocsantdriver.repositories;

import br.com.fenvanor.pocsantdriver.models.User;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Calendar;

public class UserRepository {

    public static void loginUser(User user) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<User> userRealmQuery = realm.where(User.class);
        User realmUser = userRealmQuery.equalTo("id", user.getId()).findFirst();

        realm.beginTransaction();
        // An existing user only gets its logged flag set; the stored email and last login time
        // stay unchanged.
        if (realmUser != null) {
            realmUser.setLogged(true);
            realm.commitTransaction();
        } else {
            User userRealm = realm.createObject(User.class);
            userRealm.setId(user.getId());
            userRealm.setEmail(user.getEmail());
            userRealm.setLogged(true);

            // Only newly created records receive a last login time, which is taken from the
            // current clock.
            Calendar cal = Calendar.getInstance();

            userRealm.setLastLoginAt(cal.getTime());

            realm.commitTransaction();
        }
    }

    public static User getLoggedUser() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<User> userRealmQuery = realm.where(User.class);
        // Returns null when no user is flagged as logged in.
        User realmUser = userRealmQuery.equalTo("logged", true).findFirst();

        return realmUser;
    }

}
