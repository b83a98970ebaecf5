/*
 * Shows the link attachments of a dialog history in a plain list model. A tapped link is opened
 * through the given DocOpener, using the context held since construction.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks;
import com.vk.im.ui.components.attaches_history.attaches.view_controller.LinkAttachPresenter;
import com.vk.im.ui.forward.DocOpener;

public final class LinkAttachViewController extends HistoryAttachesComponent {

    private final String stateKey = "key_link_attach_state";

    private final Context context;
    private final DocOpener linkOpener;
    private final SimpleAttachesModel listModel;

    /**
     * The context is kept for the component's lifetime and is reused both for opening links and
     * for building the view controller.
     */
    public LinkAttachViewController(@NonNull ImEngine engine, @NonNull Context context, @NonNull DocOpener linkOpener, @NonNull MediaType mediaType, int count) {
        super(engine, mediaType, count);
        this.context = context;
        this.linkOpener = linkOpener;

        listModel = new SimpleAttachesModel();
    }

    /**
     * No state is checked or changed here; the opener alone decides what opening the link does.
     */
    public void onLinkClick(@NonNull AttachLink linkAttach) {
        linkOpener.openAttach(context, linkAttach);
    }

    /**
     * Returns a fixed key that differs from the audio component's key.
     */
    @NonNull
    @Override
    protected String getBundleModelKey() {
        return stateKey;
    }

    @NonNull
    @Override
    public AttachesModel getModel() {
        return listModel;
    }

    @NonNull
    @Override
    protected AttachViewCallbacks createVC() {
        return new LinkAttachPresenter(context, this, 100);
    }
}
