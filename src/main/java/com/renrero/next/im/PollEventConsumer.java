/*
 * Forwards poll entities seen on the app event bus to the IM engine as PollUpdateCommand and
 * ignores every other event.
 */
package com.renrero.next.im;

import com.vk.im.engine.commands.etc.PollUpdateCommand;
import com.vk.polls.entities.poll.PollEntity;

final class PollEventConsumer implements io.reactivex.functions.Consumer<Object> {
    @Override
    public final void accept(final Object o) throws Exception {
        if (o instanceof PollEntity) {
            // Reads the engine field directly; initEngine subscribes this consumer only after
            // assigning that field.
            ImEngineHolder.engine.fireCommand(new PollUpdateCommand(((PollEntity) o).getPoll(), PollEntity.class.getSimpleName()));
        }
    }
}
