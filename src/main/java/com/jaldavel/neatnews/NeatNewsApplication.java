/*
 * Sets up the app's Realm with the current schema version and migration when the process starts,
 * then loads the edition, so DataManager's language and country are set before any screen or
 * request reads them.
 */
package com.jaldavel.neatnews;

import android.app.Application;
import android.content.Context;

import com.jaldavel.neatnews.data.DataManager;
import com.jaldavel.neatnews.data.model.migration.RealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class NeatNewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initRealm(this);
        DataManager.sharedInstance().loadEdition(this);
    }

    /**
     * Also called by NotifyService, which an alarm can start before any activity has run.
     */
    public static void initRealm(Context context) {
        Realm.init(context);
        // Every later Realm.getDefaultInstance call in the app opens with this schema version and
        // migration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(RealmMigration.CURRENT_VERSION)
                .migration(new RealmMigration())
                .build());
    }
}
