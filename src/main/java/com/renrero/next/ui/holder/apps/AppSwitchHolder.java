/*
 * Binds a single row of an app card that is either a notification switch or an invite-friends
 * entry, fixed at construction by isSwitch. Switch changes are debounced through a main-thread
 * handler and a static pending runnable shared by every instance. The delayed ToggleRunnable then
 * sends the new setting. In invite mode, a row click opens a user picker whose result returns to
 * the bound fragment.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.fragments.GameCardFragment;
import com.renrero.next.fragments.people.AppUsersFragment;
import com.renrero.next.ui.holder.BaseViewHolder;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class AppSwitchHolder extends BaseViewHolder implements UsableRecyclerView.Clickable {
    /**
     * Both fields are static, so one pending change exists across all instances: a change on any
     * row cancels a change still waiting from another row.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    static Runnable pendingToggle;
    ApiApplication app;
    private final Switch notifySwitch;
    private final boolean showSwitch;

    public AppSwitchHolder(@NonNull Context context, boolean isSwitch) {
      super(R.layout.apps_icon_button, context);
      this.showSwitch = isSwitch;
      ((TextView) findView(R.id.text)).setText(isSwitch ? R.string.sett_notifications : R.string.games_invite_friends);
      this.notifySwitch = (Switch) findView(R.id.switchWidget);
      this.notifySwitch.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
      if (isSwitch) {
        this.notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // debounce: only the last change within 400 ms is sent
                if (AppSwitchHolder.pendingToggle != null) {
                    AppSwitchHolder.handler.removeCallbacks(AppSwitchHolder.pendingToggle);
                }
                // The runnable captures the holder and the new state. It reads app only when it
                // runs, after bind has set it.
                AppSwitchHolder.pendingToggle = new ToggleRunnable(AppSwitchHolder.this, isChecked);
                AppSwitchHolder.handler.postDelayed(AppSwitchHolder.pendingToggle, 400);
            }
        });
      }
    }

    @Override
    public final void bind(Object obj) {
      // The bound item is the card fragment itself, which supplies the app.
      this.app = ((GameCardFragment) obj).getApp();
      if (this.showSwitch) {
        // setChecked also fires the change listener when the state differs, which schedules a
        // ToggleRunnable. That runnable sends nothing when the value matches
        // app.notificationsEnabled.
        this.notifySwitch.setChecked(this.app.notificationsEnabled);
      }
    }

    @Override
    public final void onClick() {
      if (this.showSwitch) {
        if (this.showSwitch) {
          // Flipping the switch from code goes through the same listener and debounce as touching
          // it directly.
          this.notifySwitch.setChecked(!this.notifySwitch.isChecked());
        }
        return;
      }
      BaseFragment2 fragment = (BaseFragment2) getItem();
      // The fragment is both the result target and the source of the title string. 3903 is the
      // request code under which the picked user comes back.
      new AppUsersFragment.AppUsersFragmentBuilder(((GameCardFragment) getItem()).getApp().id).setPickMode().withSearchEnabled(false).setTitle(fragment.getString(R.string.select_recipient)).launchFragmentForResult(fragment, 3903);
    }
}
