/*
 * Robolectric tests for adding and renaming topics in MainActivity. Each test starts from host()
 * and launch(), so the first tab has already loaded. It then drives the add-topic or rename dialog
 * through its views and checks the pager's pages, the rows of the shown tab and what the Realm
 * store holds. The expected titles and counts depend on the articles and sources that the local
 * news API serves.
 */
package com.jaldavel.neatnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavel.neatnews.data.model.Source;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.data.model.TopicNotification;
import com.jaldavel.neatnews.main.MainActivity;

import io.realm.Realm;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        activity = TestSupport.launch();
        pager = (ViewPager) activity.findViewById(R.id.viewpager);
    }

    private View openAddTopic(int mode) {
        // Showing a DialogFragment commits a fragment transaction that runs from the main looper,
        // so the looper is idled before the fragment is looked up by its tag.
        shadowOf(activity).clickMenuItem(R.id.action_add_topic);
        shadowOf(Looper.getMainLooper()).idle();
        // mode is the id of a button in the dialog, such as R.id.add_keyword, which picks the kind
        // of topic to add.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTopicDialogFragment")).getView();
        dialog.findViewById(mode).performClick();
        return dialog;
    }

    private void add(View dialog) throws Exception {
        dialog.findViewById(R.id.topic_input_add).performClick();
        // The shown tab is looked up again after the click, since the pager is expected to have
        // moved to the new topic's page.
        TestSupport.waitForLoad(TestSupport.shownTab(activity));
    }

    @Test
    public void keywordTopicIsStoredWithAReminderAndShown() throws Exception {
        View dialog = openAddTopic(R.id.add_keyword);
        ((EditText) dialog.findViewById(R.id.topic_input_edittext)).setText("sleep");
        add(dialog);

        // The new topic is page 1 of two and is selected, with its keyword as the page title.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("sleep", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Study links walking to better sleep"), TestSupport.rowTitles(TestSupport.shownTab(activity)));
        // Exactly one reminder must exist for the new topic, found by the same key form that the
        // rename test uses to read back a keyword-only topic.
        assertEquals(1, Realm.getDefaultInstance().where(TopicNotification.class).equalTo("topicId", "[T:sleep][S:null]").findAll().size());
    }

    @Test
    public void sourcesTopicSearchesWithinTheCheckedSources() throws Exception {
        TestSupport.waitFor(() -> Realm.getDefaultInstance().where(Source.class).findFirst() != null);
        shadowOf(activity).clickMenuItem(R.id.action_add_topic);
        // Runs only the pending fragment transactions instead of idling the looper, so other
        // queued main-looper work stays pending while the name and keyword are typed and the add
        // button is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTopicDialogFragment")).getView();
        dialog.findViewById(R.id.add_source).performClick();
        // Typed before the sources have loaded; a name and a keyword without a source are not enough.
        ((EditText) dialog.findViewById(R.id.topic_name)).setText("Rowing");
        ((EditText) dialog.findViewById(R.id.topic_input_edittext)).setText("harbor");
        assertFalse(dialog.findViewById(R.id.topic_input_add).isEnabled());

        RecyclerView sources = (RecyclerView) dialog.findViewById(R.id.topic_input_source_recyclerview);
        TestSupport.waitFor(() -> sources.getChildCount() > 0);
        // Only rows already laid out are searched, so the test needs Sports Desk among them. If it
        // is missing, no box is checked and the assertion that follows fails.
        for (int i = 0; i < sources.getChildCount(); i++) {
            View row = sources.getChildAt(i);
            if (((TextView) row.findViewById(R.id.source_name)).getText().toString().equals("Sports Desk")) {
                row.findViewById(R.id.source_checkbox).performClick();
            }
        }
        assertTrue(dialog.findViewById(R.id.topic_input_add).isEnabled());
        add(dialog);

        assertEquals("Rowing", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Harbor Rowers win the autumn regatta"), TestSupport.rowTitles(TestSupport.shownTab(activity)));
    }

    @Test
    public void categoryListLeavesOutCategoriesWithATopic() throws Exception {
        TestSupport.store(new Topic("business", "Business"));
        View dialog = openAddTopic(R.id.add_category);
        ListView categories = (ListView) dialog.findViewById(R.id.topic_input_category_listview);
        assertEquals(6, categories.getAdapter().getCount());
        // With a null view, this picks position 4 of the six remaining categories; the page title
        // asserted below shows that row is Sports.
        categories.performItemClick(null, 4, 4);
        add(dialog);

        assertEquals("Sports", pager.getAdapter().getPageTitle(2));
        assertEquals(Arrays.asList("Harbor Rowers win the autumn regatta", "Marathon route changes for bridge works"),
                TestSupport.rowTitles(TestSupport.shownTab(activity)));
    }

    @Test
    public void renameRetitlesTheTabAndIgnoresAnEmptyName() throws Exception {
        TestSupport.store(new Topic("harbor"));
        pager.setCurrentItem(1);
        rename("");
        assertEquals("harbor", pager.getAdapter().getPageTitle(1));

        rename("Harbor news");
        assertEquals("Harbor news", pager.getAdapter().getPageTitle(1));
        // The new name is persisted in the stored Topic, not only shown on the page.
        assertEquals("Harbor news", TestSupport.storedTopic("[T:harbor][S:null]").getTitle());
    }

    private void rename(String name) {
        shadowOf(activity).clickMenuItem(R.id.action_rename_topic);
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is an AlertDialog whose fields are read through getDialog(), unlike the add
        // dialog, whose content is read through getView().
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditNameTopicDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.topic_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
