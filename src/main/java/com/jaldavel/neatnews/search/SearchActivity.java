/*
 * Opens with the search field already expanded and shows news for a submitted query in a
 * NewsListFragment placed in search_frame_layout. The query lives in mSearchQuery, which is
 * written to the saved state bundle and, when non-empty, relaunched from onCreate after
 * recreation. Each submit replaces the fragment and sets the activity title to the query. The
 * floating button saves the current query as a Topic with a notification and an alarm. Collapsing
 * the search field or pressing up leaves the screen.
 */
package com.jaldavel.neatnews.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jaldavel.neatnews.BaseActivity;
import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;
import com.jaldavel.neatnews.main.NewsListFragment;

import io.realm.Realm;

public class SearchActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Empty until a query is submitted or restored; onCreate and addSearch both treat empty or
     * null as no query.
     */
    private String mSearchQuery = "";

    @Override public void onSaveInstanceState(final Bundle bundle) {
        bundle.putString("mSearchQuery", mSearchQuery);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSearch();
            }
        });

        // After recreation the saved query is restored and run again, so its list reappears; a
        // fresh launch keeps the empty default and shows nothing until a query is submitted.
        if (savedInstanceState != null && savedInstanceState.get("mSearchQuery") != null) {
            mSearchQuery = savedInstanceState.getString("mSearchQuery");
        }

        if (mSearchQuery != null && !mSearchQuery.isEmpty()) {
            launchQuery();
        }
    }

    private void launchQuery() {

        // Each launch builds a new Topic from the current query and replaces whatever fragment the
        // frame holds, so a second submit swaps the list rather than stacking one on top.
        final Topic topic = new Topic(mSearchQuery);
        Bundle args = new Bundle();
        args.putParcelable(NewsListFragment.ARG_TOPIC, topic);
        final Fragment fragment = Fragment.instantiate(getApplicationContext(), NewsListFragment.class.getName(),
                args);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.search_frame_layout, fragment);
        transaction.commit();
        setTitle(mSearchQuery);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchQuery = query;
                launchQuery();
                // Returning false leaves SearchView's own submit handling in place after the list
                // is launched.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the field leaves the screen instead of staying on it with the field
                // closed; returning false refuses the collapse itself.
                onBackPressed();
                return false;
            }
        });

        // Expanded at once so the search field is open as soon as the menu appears.
        searchMenuItem.expandActionView();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Only the home (up) item is handled here; any other item is reported as unhandled.
        return false;
    }

    private void addSearch() {
        // Does nothing until a query exists. With "mars" it upserts Topic("mars"), so saving the
        // same query twice updates the stored topic instead of adding a second one.
        if (mSearchQuery != null && mSearchQuery.length() > 0) {
            final Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            final Topic topic = new Topic(mSearchQuery);
            realm.copyToRealmOrUpdate(topic);
            realm.commitTransaction();
            // Notification registration and the alarm follow the commit, so they act on a topic
            // already stored.
            Topic.saveNotification(topic.getPrimaryKey());
            realm.close();
            Toast.makeText(getApplicationContext(), getString(R.string.search_saved_toast, mSearchQuery),
                    Toast.LENGTH_LONG).show();
            Topic.setAlarm(getApplicationContext(), topic);
        }
    }
}
