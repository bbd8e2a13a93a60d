/*
 * Renames a Topic passed in through the fragment arguments, inside an AlertDialog. newInstance
 * stores the topic as a parcelable, and onCreateDialog reads it back, fills the field with the
 * current title and places the cursor at the end. OK sets the new title on that same topic object
 * and passes it to the host through EditTopicDialogListener. onActivityCreated obtains the
 * listener by casting the activity and asks for the keyboard to show.
 */
package com.jaldavel.neatnews.topics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jaldavel.neatnews.R;
import com.jaldavel.neatnews.data.model.Topic;

public class EditNameTopicDialogFragment extends DialogFragment {
    private EditTopicDialogListener listener;
    private EditText topicNameEditText;
    private Topic topic;

    /**
     * The topic travels in the arguments, so it is still available when the fragment is recreated.
     */
    public static EditNameTopicDialogFragment newInstance(final Topic topic) {

        final EditNameTopicDialogFragment df = new EditNameTopicDialogFragment();
        Bundle b = new Bundle();
        b.putParcelable("topic", topic);
        df.setArguments(b);
        return df;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This instance is the one edited and sent to the listener, not a stored copy.
        topic = getArguments().getParcelable("topic");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_topic)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text leaves the title unchanged and sends nothing; whitespace
                        // counts as text. The dialog closes either way.
                        if (topicNameEditText.getText().toString().length() > 0) {
                            topic.setTitle(topicNameEditText.getText().toString());
                            listener.onTopicEdited(topic);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Inflated with no parent because the AlertDialog hosts the view.
        View contents = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_topic, null);
        builder.setView(contents);
        topicNameEditText = (EditText) contents.findViewById(R.id.topic_name);
        topicNameEditText.setText(topic.getTitle());
        // Places the cursor after the last character; a title "World" leaves it at 5.
        topicNameEditText.setSelection(topicNameEditText.getText().length());
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set here, after the dialog is built, and OK can only be pressed once the
        // dialog is shown. The host activity must implement EditTopicDialogListener.
        listener = (EditTopicDialogListener) getActivity();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public interface EditTopicDialogListener {
        public void onTopicEdited(Topic topic);
    }
}
