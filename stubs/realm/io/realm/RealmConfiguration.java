/*
 * Stand-in for Realm's RealmConfiguration (see Realm.java): the in-memory store has no file,
 * schema or migration, so the builder has nothing to keep.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Ignores the name, which in Realm sets the file name.
         */
        public Builder name(String name) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
