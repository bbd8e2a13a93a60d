/*
 * Builds a new Topic in one of three modes and hands it to the hosting activity through
 * AddTopicDialogListener. The modes are a keyword, a category not yet used by any stored topic, or
 * a name plus checked sources with an optional keyword. The user first taps one of three buttons;
 * showInput records the mode in type and swaps the button row for the matching input views. Text
 * watchers and source check callbacks keep the Add button's enabled state current. Pressing Add
 * builds the Topic for the current type, passes it on and dismisses. A single Realm opened in
 * onViewCreated serves the category check and the asynchronous source load, and it stays open
 * until onDestroyView.
 */
package com.jaldavel.neatnews.topics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.Utils;
import com.jaldavel.neatnews.data.model.Source;
import com.jaldavel.neatnews.data.model.Topic;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddTopicDialogFragment extends DialogFragment implements View.OnClickListener,
        SourceListAdapter.SourceAdapterListener, AdapterView.OnItemClickListener {

    private Button buttonAddKeyword;
    private Button buttonAddSource;
    private Button buttonAddCategory;
    private View buttonContainer;

    private View inputContainer;
    private EditText inputEditText;
    private Button inputAdd;
    private ListView categoryListView;

    private RecyclerView sourceRecyclerView;
    private View sourceContainer;
    private SourceListAdapter sourceAutocompleteAdapter;
    private CategoryListAdapter categoryListAdapter;

    private EditText topicNameEditText;

    private TopicType type;

    private AddTopicDialogListener listener;

    private Realm realm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_topic, container);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //Hide listing categories for which topics already exist
        ArrayList<CategoryListAdapter.Category> categories = new ArrayList<>();
        // This Realm instance also serves the asynchronous source query further down. It is
        // closed in onDestroyView.
        realm = Realm.getDefaultInstance();
        // Stored topics that carry a category; each configured key is then looked up among them.
        final RealmResults<Topic> realmResults = realm.where(Topic.class).isNotNull("category").findAll();
        List<String> categoryKeys = Arrays.asList(getActivity().getResources().getStringArray(R.array.categories_keys));
        List<String> categoryValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.categories_name));
        // i walks categories_name in step with categories_keys, so the two arrays must be
        // parallel. If key 2 is already used, the list gets entries 0, 1 and 3 with their matching
        // names.
        int i = 0;
        for (String key : categoryKeys) {
            if (realmResults.where().equalTo("category", key).findFirst() == null) {
                categories.add(new CategoryListAdapter.Category(key, categoryValues.get(i)));
            }
            i++;
        }
        categoryListAdapter = new CategoryListAdapter(getActivity(), categories);

        categoryListView =(ListView)v.findViewById(R.id.topic_input_category_listview);
        categoryListView.setOnItemClickListener(this);

        buttonContainer = v.findViewById(R.id.topic_button_container);
        inputContainer = v.findViewById(R.id.topic_input_container);
        inputEditText = (EditText) inputContainer.findViewById(R.id.topic_input_edittext);
        inputAdd = (Button) inputContainer.findViewById(R.id.topic_input_add);

        topicNameEditText = (EditText) v.findViewById(R.id.topic_name);

        sourceRecyclerView = (RecyclerView) v.findViewById(R.id.topic_input_source_recyclerview);
        sourceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sourceContainer = v.findViewById(R.id.topic_input_source_container);

        buttonAddKeyword = (Button) v.findViewById(R.id.add_keyword);
        buttonAddSource = (Button) v.findViewById(R.id.add_source);
        buttonAddCategory = (Button) v.findViewById(R.id.add_category);
        // With every category taken the list is empty, leaving nothing to select, so the category
        // option is hidden.
        if (categories.size() > 0 ) buttonAddCategory.setVisibility(View.VISIBLE);
        else buttonAddCategory.setVisibility(View.GONE);

        buttonAddCategory.setOnClickListener(this);
        buttonAddKeyword.setOnClickListener(this);
        buttonAddSource.setOnClickListener(this);
        // Add shares this fragment's onClick; any view that is not one of the three mode buttons
        // is treated as Add.
        inputAdd.setOnClickListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Add is enabled whenever the input field holds text. In source mode the keyword
                // is optional, so the sources and the name decide.
                if (type == TopicType.SOURCE) {
                    checkTopicSourceReady();
                } else if (s.length() > 0) {
                    inputAdd.setEnabled(true);
                } else {
                    inputAdd.setEnabled(false);
                }
            }
        });

        topicNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Name edits re-evaluate readiness, which needs both a name and at least one
                // checked source.
                checkTopicSourceReady();
            }
        });

        getDialog().setTitle(R.string.add_topic);

        // findAllAsync returns at once; onChange fires when the results have loaded.
        final RealmResults<Source> sources = realm.where(Source.class).findAllAsync();
        sources.addChangeListener(new RealmChangeListener<RealmResults<Source>>() {
            @Override
            public void onChange(RealmResults<Source> sources) {
                // The listener is removed on first delivery, so later source changes do not build
                // a new adapter, whose selection list would start empty and lose the user's
                // checks.
                sources.removeAllChangeListeners();
                final RealmList<Source> list = new RealmList<>();
                // The current results are copied into a standalone list, which fixes the set and
                // order of rows the adapter shows.
                list.addAll(sources.subList(0, sources.size()));
                sourceAutocompleteAdapter = new SourceListAdapter(list, AddTopicDialogFragment.this);
                sourceRecyclerView.setAdapter(sourceAutocompleteAdapter);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement AddTopicDialogListener, otherwise this cast throws
        // ClassCastException.
        listener = (AddTopicDialogListener) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onViewCreated; the source query depends on it until here.
        realm.close();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_keyword) {
            showInput(TopicType.KEYWORD);
        } else if (v.getId() == R.id.add_source) {
            showInput(TopicType.SOURCE);
        } else if (v.getId() == R.id.add_category) {
            showInput(TopicType.CATEGORY);
            // The adapter starts with index 0 selected, so a category counts as chosen and Add can
            // be used at once.
            inputAdd.setEnabled(true);
        } else {
            if (type == TopicType.KEYWORD) {
                // Keyword and source topics register a notification for their primary key;
                // category topics do not.
                final Topic topic = new Topic(inputEditText.getText().toString());
                Topic.saveNotification(topic.getPrimaryKey());
                listener.onTopicAdded(topic);
            } else if (type == TopicType.CATEGORY) {
                CategoryListAdapter.Category selectedCategory =
                        categoryListAdapter.getSelectedCategory();
                final Topic topic = new Topic(selectedCategory.key, selectedCategory.value);
                listener.onTopicAdded(topic);
            } else {
                // The keyword may be empty in this mode. The adapter's selection list is passed as
                // it stands at the moment Add is pressed.
                final Topic topic =
                        new Topic(topicNameEditText.getText().toString(), inputEditText.getText().toString(),
                                sourceAutocompleteAdapter.getSelectedSources());
                Topic.saveNotification(topic.getPrimaryKey());
                listener.onTopicAdded(topic);
            }
            // Allows state loss so the dismissal still goes through if the activity's state has
            // already been saved.
            dismissAllowingStateLoss();
        }
    }

    private void showInput(TopicType type) {
        this.type = type;

        // A mode is chosen only once: the button row is hidden and never shown again, so views
        // hidden for one mode need not be restored for another.
        buttonContainer.setVisibility(View.GONE);
        inputContainer.setVisibility(View.VISIBLE);
        if (type == TopicType.KEYWORD) {
            categoryListView.setVisibility(View.GONE);
            inputEditText.requestFocus();
            sourceContainer.setVisibility(View.GONE);
            inputEditText.setHint(R.string.enter_keyword);
            Utils.showKeyboard(getContext(), inputEditText);
        } else if (type == TopicType.CATEGORY) {
            sourceContainer.setVisibility(View.GONE);
            categoryListView.setVisibility(View.VISIBLE);
            categoryListView.setAdapter(categoryListAdapter);
            categoryListView.setOnItemClickListener(this);
            // Category mode hides the text field, leaving only the radio list and Add.
            inputEditText.setVisibility(View.GONE);
        } else {
            categoryListView.setVisibility(View.GONE);
            sourceContainer.setVisibility(View.VISIBLE);
            inputEditText.setHint(R.string.enter_keyword_optional);
            topicNameEditText.requestFocus();
            Utils.showKeyboard(getContext(), topicNameEditText);
        }
    }

    private void checkTopicSourceReady() {
        // The sources arrive asynchronously; until then none can be checked.
        boolean ready = sourceAutocompleteAdapter != null && sourceAutocompleteAdapter.getSelectedSources().size() != 0;
        // For example, name "Tech" with two sources checked enables Add, while an empty name or no
        // checked source disables it.
        ready = topicNameEditText.getText() != null &&
                topicNameEditText.getText().length() != 0 && ready;
        inputAdd.setEnabled(ready);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only moves the radio selection; Add reads it when pressed.
        categoryListAdapter.setSelectedIndex(position);
    }

    @Override
    public void onSourceCheckChanged(int position, boolean checkState) {
        checkTopicSourceReady();
        // After each check change, the name field loses focus and the keyboard is dismissed.
        topicNameEditText.clearFocus();
        Utils.dismissKeyboard(getActivity(), getView());
    }

    public interface AddTopicDialogListener {
        public void onTopicAdded(Topic topic);
    }

    /**
     * type stays null until a mode button is pressed.
     */
    private enum TopicType { CATEGORY, KEYWORD, SOURCE }
}
