/*
 * Fragment that lists one kind of scheduled alert, chosen by the boolean argument that newInstance
 * stores. onCreateView reads that flag and attaches a ScheduledAlertsAdapter to the RecyclerView,
 * and onResume refills the adapter from MessagesDB. Only the unsent page gets tap handling. A tap
 * opens a confirmation dialog, and Yes runs cancelMessage, which cancels the alarm through
 * AlertScheduler, deletes the row and drops it from the adapter.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of ScheduledAlerts: the sent alerts, or those still to be sent. Tapping an alert still
 * to be sent offers to cancel it.
 */
public class MessagesFragment extends Fragment {
    /**
     * Key for the page flag in the arguments Bundle. Because the flag lives in the arguments, it
     * survives the fragment being recreated by the system.
     */
    private static final String ARG_SENT = "sent";

    private boolean sent;
    private RecyclerView recyclerView;
    private ScheduledAlertsAdapter adapter;

    public static MessagesFragment newInstance(boolean sent) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SENT, sent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_messages, container, false);
        // Missing arguments fall back to false. A fragment built without newInstance therefore
        // shows the unsent page, with cancel taps enabled.
        sent = getArguments() != null && getArguments().getBoolean(ARG_SENT, false);
        adapter = new ScheduledAlertsAdapter();
        recyclerView = (RecyclerView) root.findViewById(R.id.messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        if (!sent) {
            // The adapter sets no listeners, so each row gets its click listener here when it is
            // attached.
            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is looked up when the tap happens, not when the row is
                            // attached, because rows shift after a removal. A row being removed or
                            // not yet laid out gives NO_POSITION, and that tap is ignored.
                            int position = recyclerView.getChildAdapterPosition(v);
                            if (position != RecyclerView.NO_POSITION) {
                                confirmCancel(adapter.getItem(position));
                            }
                        }
                    });
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    // Removing the listener on detach leaves a recycled view without a click
                    // handler until it is attached again and gets a fresh one.
                    view.setOnClickListener(null);
                }
            });
        }
        return root;
    }

    /**
     * Reloads on every resume, so an alert sent while the screen was away shows on the right page.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        // A new MessagesDB is made for each load. Its query opens and closes its own connection,
        // so nothing is held between resumes.
        MessagesDB db = new MessagesDB(getContext());
        // Clearing first stops repeated resumes from appending the same rows again, e.g. three
        // resumes showing every alert three times.
        adapter.clearMessages();
        adapter.addMessages(sent ? db.getSentMessages() : db.getUnsentMessages());
    }

    private void confirmCancel(final TextMessage message) {
        // Only Yes changes anything. No just dismisses the dialog, leaving both the alarm and the
        // stored row in place.
        new AlertDialog.Builder(getContext())
                .setTitle("Cancel alert?")
                .setMessage(message.getMessage())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelMessage(message);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Stops the alarm, then removes the alert from the store and from the list.
     */
    public void cancelMessage(TextMessage message) {
        // The message must carry the row id set by getMessages. The same id is used to delete from
        // the store and to remove the row from the adapter.
        new AlertScheduler().cancel(getContext(), message);
        new MessagesDB(getContext()).deleteMessage(message.getId());
        adapter.removeItem(message.getId());
    }
}
