/*
 * Checks RealmMigration on a DynamicRealm built by hand at schema version 0. One test migrates an
 * existing Topic row to RealmMigration.CURRENT_VERSION and compares the resulting classes and
 * fields. The other starts at version 3 to show that a category value already present survives.
 * Objects are created before migrate runs, so the checks see how the migration steps treat
 * existing rows rather than new ones.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldavel.neatnews.data.model.migration.RealmMigration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmSchema;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

public class MigrationTest {

    /** Topic and Source as they were stored at version 0. */
    private static DynamicRealm versionZero() {
        DynamicRealm realm = new DynamicRealm();
        realm.getSchema().create("Source").addField("primaryKey", String.class).addPrimaryKey("primaryKey")
                .addField("id", String.class).addField("name", String.class);
        realm.getSchema().create("Topic").addField("primaryKey", String.class).addPrimaryKey("primaryKey")
                .addField("title", String.class).addField("keyword", String.class)
                .addField("isTopNews", boolean.class).addField("editable", boolean.class);
        return realm;
    }

    @Test
    public void versionZeroReachesTheCurrentSchema() {
        DynamicRealm realm = versionZero();
        DynamicRealmObject topic = realm.createObject("Topic");
        topic.set("title", "Harbor");

        new RealmMigration().migrate(realm, 0, RealmMigration.CURRENT_VERSION);

        RealmSchema schema = realm.getSchema();
        // Rows from before the migration get isNotificationEnabled set to true, and their old
        // fields keep their values.
        assertTrue(topic.getBoolean("isNotificationEnabled"));
        assertEquals("Harbor", topic.getString("title"));
        assertTrue(schema.get("Topic").getFieldNames().contains("category"));
        // Set equality ignores order, so this requires exactly these fields, with none added or
        // missing.
        assertEquals(new LinkedHashSet<>(Arrays.asList("id", "createdAt", "hour", "min", "vibrate", "topicId")),
                schema.get("TopicNotification").getFieldNames());
        assertEquals(new LinkedHashSet<>(Arrays.asList("id", "source", "author", "title", "description", "url",
                "urlToImage", "publishedAt", "compareDate")), schema.get("Article").getFieldNames());
    }

    @Test
    public void versionThreeKeepsTheTopicCategory() {
        DynamicRealm realm = versionZero();
        // Adds the fields the earlier steps would have produced, so the realm looks like version 3
        // before migrating from there.
        realm.getSchema().get("Topic").addField("isNotificationEnabled", boolean.class).addField("category", String.class);
        DynamicRealmObject topic = realm.createObject("Topic");
        topic.set("category", "science");

        new RealmMigration().migrate(realm, 3, RealmMigration.CURRENT_VERSION);

        assertEquals("science", topic.getString("category"));
    }
}
