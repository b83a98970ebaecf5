/*
 * Poll view that votes through a DefaultPollVoteController and updates its display from the
 * controller's callbacks. Each constructor creates the default controller and registers an attach
 * listener, so the controller is bound to this view only while the view is in a window. During a
 * vote, onVoteStart shows progress and fires UI feedback, onPollUpdated redraws with the new poll,
 * onVoteError logs and shows the error, and onVoteEnd hides progress. setPollVoteController swaps
 * the controller used by later attach and detach calls, while voteController keeps the default
 * one.
 */
package com.vk.polls.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.extensions.RxExtensionsKt;
import com.vk.core.util.UiFeedback;
import com.vk.dto.polls.Poll;
import com.vk.polls.controller.DefaultPollVoteController;
import com.vk.polls.controller.PollVoteController;
import com.renrero.next.R;
import com.renrero.next.utils.L;

import io.reactivex.Observable;

public final class SimplePollView extends BasePollView implements DefaultPollVoteController.Callback {
   /**
    * Starts as the default controller and can be replaced through setPollVoteController.
    */
   private PollVoteController pollVoteController;
   /**
    * Assigned only in the constructors, so it always holds the default controller created there.
    */
   private DefaultPollVoteController voteController;

   public SimplePollView(Context context) {
      super(context);
      this.voteController = new DefaultPollVoteController();
      this.pollVoteController = (PollVoteController)this.voteController;
      // The controller is bound only while the view is in a window. Both attach and detach go
      // through getPollVoteController().
      this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
         @Override
         public void onViewAttachedToWindow(View view) {
            SimplePollView.this.getPollVoteController().attach(SimplePollView.this);
         }

         @Override
         public void onViewDetachedFromWindow(View view) {
            SimplePollView.this.getPollVoteController().detach();
         }
      });
   }

   /**
    * Same setup as the single-argument constructor: a fresh default controller plus the attach and
    * detach listener.
    */
   public SimplePollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.voteController = new DefaultPollVoteController();
      this.pollVoteController = (PollVoteController)this.voteController;
      this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
         @Override
         public void onViewAttachedToWindow(View view) {
            SimplePollView.this.getPollVoteController().attach(SimplePollView.this);
         }

         @Override
         public void onViewDetachedFromWindow(View view) {
            SimplePollView.this.getPollVoteController().detach();
         }
      });
   }

   public SimplePollView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.voteController = new DefaultPollVoteController();
      this.pollVoteController = (PollVoteController)this.voteController;
      this.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
         @Override
         public void onViewAttachedToWindow(View view) {
            SimplePollView.this.getPollVoteController().attach(SimplePollView.this);
         }

         @Override
         public void onViewDetachedFromWindow(View view) {
            SimplePollView.this.getPollVoteController().detach();
         }
      });
   }

   @Override
   public final <T> Observable<T> wrapWithLoading(Observable<T> source) {
      // Delegates to withLoadingDialog with this view's context and the rx_loading text, passing
      // the numeric and boolean arguments through unchanged.
      return RxExtensionsKt.withLoadingDialog(source, this.getContext(), 300L, R.string.rx_loading, true, false);
   }

   @Override
   public final void onVoteStart() {
      this.showVoteProgress();
      UiFeedback.Companion.perform();
   }

   @Override
   public final void onPollUpdated(Poll poll) {
      this.showPoll(poll, true);
   }

   @Override
   public final void onVoteError(Throwable error, Poll poll) {
      L.d(error, new Object[0]);
      super.showError(error);
      // Redraws only when a poll is supplied, but it shows the view's own current poll from
      // getPoll with false as the second argument, unlike onPollUpdated.
      if (poll != null) {
         this.showPoll(this.getPoll(), false);
      }

   }

   @Override
   public final void onVoteEnd() {
      this.hideVoteProgress();
   }

   @Override
   public final Poll getCurrentPoll() {
      // Lets the controller read the poll that the view currently holds.
      return this.getPoll();
   }

   @Override
   public final PollVoteController getPollVoteController() {
      return this.pollVoteController;
   }

   @Override
   public final void setPollVoteController(PollVoteController controller) {
      // Takes effect at the next attach or detach; the controller already attached to this view is
      // not detached here.
      this.pollVoteController = controller;
   }
}
