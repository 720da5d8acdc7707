// Stand-in for Realm's io.realm.RealmConfiguration: the store file under the app's files directory.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final boolean deleteIfMigrationNeeded;

    RealmConfiguration(File file, boolean deleteIfMigrationNeeded) {
        this.file = file;
        this.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean deleteIfMigrationNeeded;

        /**
         * An empty or null name is accepted in this stub, unlike Realm, whose Builder.name throws
         * IllegalArgumentException.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, name), deleteIfMigrationNeeded);
        }
    }
}
