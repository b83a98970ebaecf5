package com.renrero.next;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.renrero.next.data.ApiApplication;
import com.renrero.next.fragments.GameCardFragment;

import java.util.ArrayList;

/**
 * A game's card (GameCardFragment), opened from a list of games at the game's place in it; the list stays in the
 * intent, the game shown is the one at the index (the first when the index is not in it).
 */
public class GameCardActivity extends VKActivity {
    private ApiApplication app;

    public static void open(Context context, String visitSource, String clickSource, ApiApplication app) {
        ArrayList<ApiApplication> apps = new ArrayList<>();
        apps.add(app);
        openFromList(context, visitSource, clickSource, apps, 0);
    }

    public static void openFromList(Context context, String visitSource, String clickSource, ArrayList<ApiApplication> apps, int index) {
        Intent intent = new Intent(context, GameCardActivity.class)
                .putParcelableArrayListExtra("apps", apps)
                .putExtra("index", index)
                .putExtra("visitSource", visitSource)
                .putExtra("clickSource", clickSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_wrapper);
        setContentView(content);
        ArrayList<ApiApplication> apps = getIntent().getParcelableArrayListExtra("apps");
        int index = getIntent().getIntExtra("index", 0);
        if (index < 0 || index >= apps.size()) {
            index = 0;
        }
        app = apps.get(index);
        if (savedInstanceState == null) {
            GameCardFragment fragment = new GameCardFragment();
            fragment.setArguments(GameCardFragment.newArguments(app, index, getIntent().getStringExtra("visitSource"), getIntent().getStringExtra("clickSource")));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_wrapper, fragment).commit();
        }
    }

    /** The game as its card loaded it. */
    public void setApp(ApiApplication app) {
        this.app = app;
        setTitle(app.title);
    }
}
