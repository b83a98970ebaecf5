package com.vk.im.engine.models.dialogs

/**
 * The bar a dialog may show above its messages: a text with a row of buttons.
 */
data class ConversationBar(val text: String = "", val buttons: List<Button> = emptyList()) {

    /**
     * A primary button stands out; every other layout is drawn as a secondary one.
     */
    enum class ButtonLayout {
        PRIMARY, SECONDARY
    }

    /**
     * The id is the callback the server is asked to run when the button is pressed
     */
    data class Button(val text: String, val layout: ButtonLayout = ButtonLayout.SECONDARY, val id: String = "")
}
