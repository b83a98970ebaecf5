/*
 * Bridges PollView's vote hook to a controller that each subclass supplies. Subclasses also
 * implement the remaining controller Callback methods. showError lets that side report a failed
 * request as a short toast.
 */
package com.vk.polls.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.vk.api.base.ApiErrors;
import com.vk.polls.controller.DefaultPollVoteController;
import com.vk.polls.controller.PollVoteController;

import java.util.List;

/**
 * A poll view whose answers vote through a PollVoteController.
 */
public abstract class BasePollView extends PollView implements DefaultPollVoteController.Callback {

    public BasePollView(Context context) {
        super(context);
    }

    public BasePollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract PollVoteController getPollVoteController();

    public abstract void setPollVoteController(PollVoteController controller);

    @Override
    protected void vote(List<Integer> answerIds) {
        // The ref stored by setRef goes along with the answers, or null if it was never set.
        getPollVoteController().vote(answerIds, getRef());
    }

    public void showError(Throwable error) {
        // ApiErrors turns the throwable into a message for the user, resolved with the view's
        // context.
        Toast.makeText(getContext(), ApiErrors.getErrorMessage(getContext(), error), Toast.LENGTH_SHORT).show();
    }
}
