/*
 * Runs the new-chat screen around a single NewChatState. It loads the chosen users into that state
 * and creates the chat from the state's title and ids. The view controller is built lazily on the
 * first get and dropped in onDestroyView, so the next onCreateView builds a fresh one on the same
 * state. Async engine calls are tracked with addDisposable. Their results update the state or are
 * reported to the optional Listener, and their errors are shown through CommonUiUtils.
 */
package com.vk.im.ui.components.new_chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.util.resettableLazy
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.NewChatCreateCmd
import com.vk.im.ui.R
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.common.CommonUiUtils

class NewChatComponent : ViewComponent {

    private val engine: ImEngine
    /**
     * reset drops the current NewChatVC, and the next get builds a new one from the same context
     * and state.
     */
    private val viewController = resettableLazy { NewChatVC(context, state) }
    private val state: NewChatState
    var listener: Listener? = null
    val context: Context

    private inner class UserClickHandler : UserSelectListener {
        override fun onUserSelected(userId: Int) {
            listener?.onUserClick(userId)
        }
    }

    interface Listener {
        fun onUserClick(id: Int)
        fun onChatCreated(id: Int)
        fun onFinish(resultCode: Int)
    }

    constructor(context: Context, engine: ImEngine, ids: IntArray) {
        this.context = context
        this.engine = engine
        this.state = NewChatState(ArrayList(ids.toList()), null, null, null, 14)
    }

    fun saveState(outState: Bundle) {
        // Only the title is saved, because the ids come back through the constructor.
        outState.putString("chat_name", state.title.toString())
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A missing bundle or a missing key leaves the title empty.
        state.title = savedInstanceState?.getString("chat_name", "") ?: ""
    }

    fun loadNewChatModel(onLoaded: () -> Unit) {
        // doFinally calls onLoaded after success and after failure alike.
        addDisposable(engine.executeAsync(this, LoadNewChatModelCmd(state.ids))
                .doFinally { onLoaded() }
                .subscribe(
                        {
                            it as NewChatState
                            // The result is merged into the existing state rather than replacing
                            // it, because the view controller and adapter hold that same state
                            // object.
                            state.mergeFrom(it)
                            viewController.get().refresh()
                        },
                        {
                            viewController
                                    .get()
                                    .apply { CommonUiUtils.showError(it) }
                        }
                ))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        viewController.init()
        // The listener has to be set before createView, which hands the current value to the
        // adapter.
        viewController.get().userSelectListener = UserClickHandler()
        return viewController.get().createView(inflater, container)
    }

    override fun onStart() {
        // Makes sure the view controller exists
        viewController.get()
    }

    override fun onStop() {
        viewController.get()
    }

    override fun onDestroyView() {
        viewController.get()
        // The listener is cleared and the controller reset, so the next onCreateView starts from a
        // new controller.
        viewController.get().userSelectListener = null
        viewController.reset()
    }

    fun createChat() {
        // doOnSubscribe opens a progress dialog whose cancel action disposes this request, and
        // doFinally hides the dialog on success, error or dispose.
        addDisposable(engine.executeAsync(this, NewChatCreateCmd(state.title, state.ids))
                .doOnSubscribe { viewController.get().showProgress(R.string.vkim_loading) { it.dispose() } }
                .doFinally { viewController.get().hideProgress() }
                .subscribe(
                        {
                            // The result is cast to the new chat's id, and then the listener is
                            // told to finish with RESULT_OK.
                            listener?.onChatCreated(it as Int)
                            listener?.onFinish(Activity.RESULT_OK)
                        },
                        {
                            viewController
                                    .get()
                                    .apply { CommonUiUtils.showError(it) }
                        }
                ))
    }

}
