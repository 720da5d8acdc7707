/*
 * Builds a fully wired manager from an Android context. It opens the Realm store and wraps it in
 * the DB module, builds a Retrofit client whose RapApi implementation backs the REST module, and
 * gets the preferences helper from getInstance. Each call creates a new database service and a new
 * REST service, so each manager holds its own Realm instance.
 */
package com.fendaro.SelfRap.shared_data.manager.factory;

import android.content.Context;

import com.fendaro.SelfRap.shared_data.db.module.SelfRapDBModule;
import com.fendaro.SelfRap.shared_data.db.service.SelfRapDBService;
import com.fendaro.SelfRap.shared_data.manager.SelfRapManager;
import com.fendaro.SelfRap.shared_data.preferences.PreferencesHelper;
import com.fendaro.SelfRap.shared_data.rest.api.RapApi;
import com.fendaro.SelfRap.shared_data.rest.module.SelfRapRestModule;
import com.fendaro.SelfRap.shared_data.rest.service.SelfRapRestService;

public class ManagerFactory {

    public static SelfRapManager createManager(Context context) {
        // Opening the Realm store here binds that instance to the calling thread.
        SelfRapDBService dbService = new SelfRapDBService(context);
        SelfRapDBModule dbModule = new SelfRapDBModule(dbService);

        SelfRapRestService restService = new SelfRapRestService();
        SelfRapRestModule restModule = new SelfRapRestModule(restService.getRetrofit().create(RapApi.class));

        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(context);

        return new SelfRapManager(restModule, dbModule, preferencesHelper);
    }
}
