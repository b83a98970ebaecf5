/*
 * Binds a group-news title row whose button subscribes to the group or leaves it. The item carries
 * the group id and the current subscribed flag, and bind sets the button label from that flag. A
 * click sends a join or leave request and flips the flag and the label only on success. Errors
 * show a dialog whose message depends on the error code.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.groups.LeaveGroup;
import com.renrero.next.data.Groups;
import com.renrero.next.ui.holder.BaseViewHolder;

public final class GroupSubscribeHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Field initializers run right after super(...) returns and before the constructor body, which
     * then adds the listener.
     */
    TextView subscribeButton = (TextView) findView(R.id.subscribe);

   public GroupSubscribeHolder(@NonNull Context context) {
    super(R.layout.apps_news_title, context);
    this.subscribeButton.setOnClickListener(this);
  }

  @Override
  public final void bind(Object item) {
    this.subscribeButton.setText(((GroupSubscribeItem) item).subscribed ? R.string.games_group_news_unsubscribe : R.string.games_group_news_subscribe);
  }

  @Override
  public final void onClick(View v) {
    // With no bound item, the click is ignored.
    if (getItem() != null) {
      if (((GroupSubscribeItem) getItem()).subscribed) {
        new LeaveGroup(((GroupSubscribeItem) getItem()).groupId).setCallback(new CompletionCallback((Context) null) {
            @Override
            public final void onSuccess() {
            ((GroupSubscribeItem) GroupSubscribeHolder.this.getItem()).subscribed = false;
            GroupSubscribeHolder.this.subscribeButton.setText(R.string.games_group_news_subscribe);
          }

          @Override
          public final void onError(VKApiExecutionException ex) {
              // Error code 15 selects the page_blacklist message; any other code selects the
              // generic error text.
              new TooltipDialog.Builder(GroupSubscribeHolder.this.itemView.getContext()).setTitle(R.string.error).setMessage(ex.getCode() == 15 ? R.string.page_blacklist : R.string.err_text).setPositiveButton(R.string.ok, null).show();
          }
        }).withProgress(this.itemView.getContext()).exec();
        return;
      }
      // Reached only when the item is not subscribed. It mirrors the leave branch, setting the
      // flag to true and the label to unsubscribe on success.
      Groups.join(((GroupSubscribeItem) getItem()).groupId, false).setCallback(new CompletionCallback((Context) null) {
          @Override
          public final void onSuccess() {
          ((GroupSubscribeItem) GroupSubscribeHolder.this.getItem()).subscribed = true;
          GroupSubscribeHolder.this.subscribeButton.setText(R.string.games_group_news_unsubscribe);
        }

          @Override
          public final void onError(VKApiExecutionException ex) {
              new TooltipDialog.Builder(GroupSubscribeHolder.this.itemView.getContext()).setTitle(R.string.error).setMessage(ex.getCode() == 15 ? R.string.page_blacklist : R.string.err_text).setPositiveButton(R.string.ok, null).show();
        }
      }).withProgress(this.itemView.getContext()).exec();
    }
  }

  /**
   * Mutable row model. subscribed is rewritten by the click callbacks, so later binds show the
   * current state.
   */
  public static final class GroupSubscribeItem {
      int groupId;
      boolean subscribed;

      public GroupSubscribeItem(int groupId, boolean subscribed) {
        this.groupId = groupId;
        this.subscribed = subscribed;
      }
    }
}
