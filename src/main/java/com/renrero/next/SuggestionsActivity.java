/*
 * Shows a list of suggested people or communities and acts on taps. show fetches the list through
 * an ApiRequest and fills two parallel lists: ids keeps each row's id and the adapter keeps its
 * label, at the same index. follow sends the join or friend request for a tapped row and, on
 * success, removes that row from both lists. All subscriptions go into one CompositeDisposable
 * that is disposed in onDestroy.
 */
package com.renrero.next;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vk.api.base.ApiRequest;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import unnamed.SOVABridge;

/**
 * Shown after sign-in when the account asks for suggestions: first people to add as friends, then
 * communities to join (only the communities with the "groups" extra). A tap on a row sends the
 * friend request or joins; the button goes on to the communities, or returns RESULT_OK.
 */
public class SuggestionsActivity extends SOVABridge.ThemedActivity {
    /**
     * The id of each row in the adapter, at the same index; every add and remove changes both
     * lists together.
     */
    private final List<Integer> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView title;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The list currently shown; a response to show is dropped when it no longer matches this.
     */
    private boolean groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestions_activity);
        title = findViewById(R.id.suggestions_title);
        ListView list = findViewById(R.id.suggestions_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position doubles as an index into ids, since both lists are filled in
                // the same order.
                follow(position);
            }
        });
        findViewById(R.id.suggestions_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bit 2 of the account's flags asks for communities after the people.
                if (!groups && (AuthManager.getCurrent().getSuggestionsFlags() & 2) > 0) {
                    show(true);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // Opens on communities when the intent carries "groups" as true, otherwise on people.
        show(getIntent().getBooleanExtra("groups", false));
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so that their callbacks never touch the adapter after the
        // screen is gone.
        disposables.dispose();
        super.onDestroy();
    }

    private void show(final boolean groups) {
        this.groups = groups;
        title.setText(groups ? R.string.suggestions_groups : R.string.suggestions_friends);
        // Clears the old rows before the request, so a switch from people to communities starts
        // from an empty list.
        ids.clear();
        adapter.clear();
        ApiRequest<JSONArray> request = new ApiRequest<JSONArray>(groups ? "groups.search" : "friends.getRecommendations") {
            @Override
            public JSONArray parseResponse(JSONObject json) throws Exception {
                return json.getJSONObject("response").getJSONArray("items");
            }
        };
        if (groups) request.putParam("q", "");
        disposables.add(request.observe().subscribe(new Consumer<JSONArray>() {
            @Override
            public void accept(JSONArray items) throws Exception {
                // If the user moved on before this response came back, it is dropped. For example,
                // the people response arrives after show(true): the captured value is false but
                // the field is true.
                if (SuggestionsActivity.this.groups != groups) return;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    ids.add(o.getInt("id"));
                    // For a person, optString gives an empty string for a missing field, so a
                    // person with no last name shows as "Ann ".
                    adapter.add(groups ? o.getString("name") : o.optString("first_name") + " " + o.optString("last_name"));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                L.logError(t, "Suggestions");
            }
        }));
    }

    private void follow(final int position) {
        // The id is read now because the row's position can shift while this request is in flight.
        final int id = ids.get(position);
        ApiRequest<Object> request = new ApiRequest<>(groups ? "groups.join" : "friends.add");
        request.putParam(groups ? "group_id" : "user_id", id);
        disposables.add(request.observe().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                // The row is found by id, not by position. If row 0 was removed while the row at 2
                // waited, that row is now at 1. If the list was reloaded, indexOf returns -1 and
                // nothing is removed.
                int at = ids.indexOf(id);
                if (at >= 0) {
                    ids.remove(at);
                    adapter.remove(adapter.getItem(at));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                L.logError(t, "Suggestions");
            }
        }));
    }
}
