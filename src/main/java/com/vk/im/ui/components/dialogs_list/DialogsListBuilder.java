package com.vk.im.ui.components.dialogs_list;

import android.content.Context;

import com.vk.im.engine.ImEngine;
import com.vk.im.ui.forward.UiProvider;

/**
 * What a DialogsListComponent is made with: its context and engine, the app's IM services that
 * open a dialog, and what a click on a dialog does.
 */
public final class DialogsListBuilder {
    private Context context;
    private ImEngine engine;
    private UiProvider uiRouter;
    private SelectionMode selectionMode = SelectionMode.OPEN;

    public DialogsListBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DialogsListBuilder setEngine(ImEngine engine) {
        this.engine = engine;
        return this;
    }

    public DialogsListBuilder setUiRouter(UiProvider uiRouter) {
        this.uiRouter = uiRouter;
        return this;
    }

    public DialogsListBuilder setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public ImEngine getEngine() {
        return engine;
    }

    public UiProvider getUiRouter() {
        return uiRouter;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public DialogsListComponent build() {
        return new DialogsListComponent(this);
    }
}
