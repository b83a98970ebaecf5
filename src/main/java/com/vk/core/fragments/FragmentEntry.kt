/*
 * Describes a fragment to show through its class, its arguments and a random UUID string that
 * identifies it. createFragment writes that id into the fragment's arguments, so getImplId can
 * read it back later and the navigation controller can look the fragment up by it. Entries compare
 * and hash by id alone. serializeTo writes the class, then the bundle, then the id, and CREATOR
 * reads them back in the same order. ensureFragmentId gives fragments that were not built from an
 * entry the same kind of id.
 */
package com.vk.core.fragments

import android.os.Bundle
import com.vk.core.serialize.Serializer
import java.util.UUID

class FragmentEntry private constructor(
    val fragmentClass: Class<out BaseFragment2>,
    val arguments: Bundle,
    val id: String
) : Serializer.StreamParcelableAdapter() {

    constructor(fragmentClass: Class<out BaseFragment2>, arguments: Bundle? = Bundle()) : this(
        fragmentClass,
        arguments ?: Bundle(),
        UUID.randomUUID().toString()
    )

    override fun serializeTo(dest: Serializer) {
        dest.writeSerializable(fragmentClass)
        dest.writeBundle(arguments)
        dest.writeString(id)
    }

    fun createFragment(): BaseFragment2 {
        // newInstance requires a public constructor with no arguments on the fragment class.
        val fragment = fragmentClass.newInstance()
        val fragmentArgs = arguments
        fragmentArgs.putString(KEY_ID_KEY_IMPL, id)
        fragment.arguments = fragmentArgs
        fragment.setFragmentEntry(this)
        return fragment
    }

    fun findFragment(fm: FragmentManagerWrapper): BaseFragment2? = fm.findFragmentById(id)

    /**
     * Two entries with the same class and arguments but different ids are not equal.
     */
    override fun equals(other: Any?) = id == (other as? FragmentEntry)?.id

    override fun hashCode() = id.hashCode()

    companion object {
        private const val KEY_ID_KEY_IMPL = "_fragment_impl_key_impl_id"

        @JvmField
        val CREATOR: Serializer.Creator<FragmentEntry> = object : Serializer.Creator<FragmentEntry> {
            override fun newArray(size: Int) = arrayOfNulls<FragmentEntry>(size)

            override fun createFromSerializer(s: Serializer): FragmentEntry {
                return FragmentEntry(
                    s.readSerializable()!! as Class<out BaseFragment2>,
                    s.readBundle(FragmentEntry::class.java.classLoader)!!,
                    s.readString()!!
                )
            }
        }

        fun getImplId(fragment: BaseFragment2): String? {
            return fragment.arguments?.getString(KEY_ID_KEY_IMPL)
        }

        fun ensureFragmentId(fragment: BaseFragment2): String {
            var id = getImplId(fragment)
            // A missing or empty id gets a new UUID, stored in the arguments. A bundle is created
            // first if there is none. Later calls then find the stored id and return that same
            // value.
            if (id.isNullOrEmpty()) {
                id = UUID.randomUUID().toString()
                if (fragment.arguments == null) {
                    fragment.setArguments(Bundle())
                }
                fragment.arguments!!.putString(KEY_ID_KEY_IMPL, id)
            }

            return id!!
        }
    }
}
