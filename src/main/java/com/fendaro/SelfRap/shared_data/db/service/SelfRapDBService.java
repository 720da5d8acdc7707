/*
 * Initialises Realm for the given context, makes a configuration for the file "rap.realm" the
 * default, and opens one instance that getRealm hands out every time. Stored data is deleted
 * instead of migrated whenever the schema no longer matches.
 */
package com.fendaro.SelfRap.shared_data.db.service;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SelfRapDBService {

    private final Realm mRealm;

    public SelfRapDBService(Context context) {
        Realm.init(context);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("rap.realm")
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(realmConfiguration);
        mRealm = Realm.getDefaultInstance();
    }

    public Realm getRealm() {
        return mRealm;
    }
}
