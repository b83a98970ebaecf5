package com.vk.dto.money

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** The user's cards and the one transfers are paid with (money.getCards). */
data class MoneyGetCardsResult(val cards: List<MoneyCard>, val selectedCardId: String?) : Serializer.StreamParcelableAdapter() {

    /** The selected card, while it is still among the cards. */
    val selectedCard: MoneyCard?
        get() = cards.find { it.id == selectedCardId }

    constructor(json: JSONObject) : this(json.optJSONArray("cards")?.let { array -> (0 until array.length()).map { MoneyCard(array.getJSONObject(it)) } } ?: emptyList(),
            json.optString("selected_card_id").ifEmpty { null })

    override fun serializeTo(s: Serializer) {
        s.writeList(cards)
        s.writeString(selectedCardId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyGetCardsResult> {
            override fun createFromSerializer(s: Serializer) = MoneyGetCardsResult(s.readArrayList(MoneyCard.CREATOR), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<MoneyGetCardsResult>(size)
        }
    }
}
