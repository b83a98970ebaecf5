package com.vk.im.ui.components.viewcontrollers.attaches;

/**
 * The composer as the app's factory makes it: the chat screen's write panel.
 */
public interface ViewController extends AttachesComposer {
}
