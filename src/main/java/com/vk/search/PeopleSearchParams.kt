/*
 * Holds people-search filters (gender, age range and relation) on top of the base SearchParams.
 * The init block, reset() and isDefault() all use the same defaults, so a new or reset instance
 * reports itself as default. copyFrom and copy() duplicate every filter. buildTitle turns the
 * filters that are not default into a localized summary, or returns null when none are set.
 */
package com.vk.search

import com.vk.core.util.AppContextHolder
import com.vk.dto.common.SearchParams
import com.renrero.next.R
import com.renrero.next.Relation

class PeopleSearchParams : SearchParams() {

    companion object {

        /**
         * Gender codes used in this class: 0 is any, 1 is female and 2 is male.
         */
        val GENDER_ANY = 0
        @JvmStatic @get:JvmName("getGenderMale")
        val GENDER_MALE = 2
        @JvmStatic @get:JvmName("getGenderFemale")
        val GENDER_FEMALE = 1

        val MIN_AGE_LIMIT = 14
        val MAX_AGE_LIMIT = 80
        /**
         * Evaluates to 13, one below MIN_AGE_LIMIT.
         */
        val UNDERAGE_LIMIT = MIN_AGE_LIMIT - 1
        /**
         * 0 means that side of the age range has no bound.
         */
        val AGE_UNSET = 0

        @JvmStatic @get:JvmName("getRelationNone")
        val RELATION_NONE = Relation.none
        private val DEFAULT_GENDER = GENDER_ANY
    }

    private var gender: Int = 0
    private var ageFrom: Int = 0
    private var ageTo: Int = 0
    private var relation: Relation = RELATION_NONE

    init {
        this.gender = DEFAULT_GENDER
        this.ageFrom = AGE_UNSET
        this.ageTo = AGE_UNSET
        this.relation = RELATION_NONE
    }

    fun setGender(gender: Int) {
        this.gender = gender
    }

    /**
     * The cast throws ClassCastException if from is any other SearchParams subtype.
     */
    override fun <T : SearchParams> copyFrom(from: T) {
        super.copyFrom(from)

        val params = from as PeopleSearchParams
        this.gender = params.gender
        this.ageFrom = params.ageFrom
        this.ageTo = params.ageTo
        this.relation = params.relation
    }

    fun setRelation(relation: Relation) {
        this.relation = relation
    }

    fun setAgeFrom(ageFrom: Int) {
        this.ageFrom = ageFrom
    }

    fun setAgeTo(ageTo: Int) {
        this.ageTo = ageTo
    }

    override fun reset() {
        super.reset()
        this.gender = DEFAULT_GENDER
        this.ageFrom = AGE_UNSET
        this.ageTo = AGE_UNSET
        this.relation = RELATION_NONE
    }

    override fun isDefault(): Boolean {
        // Relation is compared by identity against the Relation.none instance.
        return super.isDefault() && gender == DEFAULT_GENDER
                && ageFrom == AGE_UNSET && ageTo == AGE_UNSET && relation === RELATION_NONE
    }

    fun getGender(): Int {
        return gender
    }

    fun getAgeFrom(): Int {
        return ageFrom
    }

    fun getAgeTo(): Int {
        return ageTo
    }

    fun getRelation(): Relation {
        return relation
    }

    /**
     * Base-class parts come first, then gender, age range and relation. "Any" gender adds no
     * gender text.
     */
    fun buildTitle(): String? {
        if (isDefault()) return null

        val builder = SearchParams.TitleBuilder()
        appendTitle(builder)

        if (gender == GENDER_MALE) {
            builder.add(AppContextHolder.context.getString(R.string.discover_search_gender_male))
        } else if (gender == GENDER_FEMALE) {
            builder.add(AppContextHolder.context.getString(R.string.discover_search_gender_female))
        }

        val from = AppContextHolder.context.getString(R.string.from)
        val to = AppContextHolder.context.getString(R.string.to)
        // With ageFrom 18 and ageTo 25 this adds "<from> 18 <to> 25". With only ageTo 25 it adds
        // "<to> 25". The words come from R.string.from and R.string.to.
        if (ageFrom != AGE_UNSET && ageTo != AGE_UNSET) {
            builder.add(from + " " + ageFrom + " " + to + " " + ageTo)
        } else if (ageFrom != AGE_UNSET) {
            builder.add(from + " " + ageFrom)
        } else if (ageTo != AGE_UNSET) {
            builder.add(to + " " + ageTo)
        }

        if (relation !== RELATION_NONE) {
            // The male form of the name is used only for GENDER_MALE. Female and any use the other
            // form.
            builder.add(relation.getName(AppContextHolder.context, gender == GENDER_MALE))
        }

        return builder.toString()
    }

    fun copy(): PeopleSearchParams {
        val res = PeopleSearchParams()
        res.copyFrom(this)
        return res
    }
}
