/*
 * Upgrades an existing Realm database, step by step, to the current model schema, working on the
 * dynamic schema by field name. Each step is a separate if rather than an else-if, and each one
 * bumps the local version. An old database therefore falls through every later step in turn: a
 * database at version 1 runs the steps for 1, 2 and 3. equals and hashCode make all instances of
 * the class interchangeable.
 */
package com.jaldavel.neatnews.data.model.migration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class RealmMigration implements io.realm.RealmMigration {
    /**
     * Version the schema reaches once the step for version 3 has run.
     */
    public static final int CURRENT_VERSION = 4;

    @Override
    public void migrate(DynamicRealm realm, long version, long newVersion) {

        final RealmSchema schema = realm.getSchema();
        // Version 0 gets a required notification flag on every topic, turned on for topics already
        // stored. It also gets a new table of notification times, keyed by id and indexed by
        // topicId.
        if (version == 0) {
            schema.get("Topic")
                    .addField("isNotificationEnabled", boolean.class, FieldAttribute.REQUIRED)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("isNotificationEnabled", true);
                        }
                    });
            schema.create("TopicNotification")
                    .addField("id", String.class).addPrimaryKey("id")
                    .addField("createdAt", Date.class)
                    .addField("hour", int.class)
                    .addField("min", int.class)
                    .addField("vibrate", boolean.class)
                    .addField("topicId", String.class).addIndex("topicId");
            version++;
        } if (version == 1) {
            // The new Article table links to the existing Source table, so Source must already be
            // in the schema when this step runs.
            schema.create("Article")
                    .addField("id", String.class).addPrimaryKey("id")
                    .addRealmObjectField("source", schema.get("Source"))
                    .addField("author", String.class)
                    .addField("title", String.class)
                    .addField("description", String.class)
                    .addField("url", String.class)
                    .addField("urlToImage", String.class)
                    .addField("publishedAt", String.class)
                    .addField("compareDate", Date.class).addIndex("title").addIndex("author");
            version++;
        } if (version == 2) {
            // Existing topics get the new category column, set explicitly to null.
            schema.get("Topic")
                    .addField("category", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("category", null);
                        }
                    });
            version++;
        } if (version == 3) {
            // Swaps in a fresh nullable column under the same name, carrying each topic's
            // category across.
            schema.get("Topic")
                    .addField("new_category", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("new_category", obj.getString("category"));
                        }
                    })
                    .removeField("category")
                    .renameField("new_category", "category");
        }
    }

    /**
     * Any two instances compare equal and share one constant hash code, so configurations built
     * with separate migration objects still match when Realm compares them.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RealmMigration;
    }

    @Override
    public int hashCode() {
        return CURRENT_VERSION;
    }
}
