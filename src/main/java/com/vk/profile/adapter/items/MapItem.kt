/*
 * Shows a community's address on a static map in the profile info list, with an address counter
 * and a button for the full list. MapItem pairs a CommunityProfile with a LocationAddressLoader,
 * and each new holder registers with that loader as its listener. On bind the holder tells the
 * loader whether fine location permission is granted. It then picks either a full mode, which
 * notifies the loader and shows the logo, or a placeholder mode, which shows a postprocessed map
 * under an overlay. The address comes from the loader first and falls back to the profile. Map and
 * texts are redrawn from it on bind and whenever the map view changes size.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.staticmap.builder.StaticMapBuilder
import com.vk.common.view.SolidColorView
import com.vk.core.util.ContextUtils
import com.vk.core.util.MapTargetProvider
import com.vk.core.util.Screen
import com.vk.dto.profile.Address
import com.vk.extensions.setSizeChangeListener
import com.vk.imageloader.postprocessors.ImagePostprocessors
import com.vk.imageloader.view.VKImageView
import com.vk.permission.PermissionHelper
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.address.LocationAddressLoader
import com.vk.profile.ui.community.adresses.AddressesRouter
import com.vk.profile.utils.AddressUtils
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.api.CommunityProfile
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.widget.RatioFrameLayout
import java.lang.ref.WeakReference
import me.brasavel.appkit.views.UsableRecyclerView

class MapItem(val profile: CommunityProfile, private val presenter: LocationAddressLoader) : BaseInfoItem() {

    override fun createHolder(group: ViewGroup): BaseViewHolder<*> {
        val holder = MapViewHolder(group)
        // The holder is wrapped in a weak reference so the loader does not keep the view alive.
        presenter.setListener(WeakReference(holder))
        return holder
    }

    override fun getLayoutType(): Int = -27

    class MapViewHolder(parent: ViewGroup) : BaseViewHolder<Any>(R.layout.profile_map_item, parent),
            UsableRecyclerView.DisableableClickable {

        private val counterView = itemView.findViewById<TextView>(R.id.counter_view)!!
        private val map = itemView.findViewById<VKImageView>(R.id.map)!!
        private val locationText = itemView.findViewById<TextView>(R.id.location_text)!!
        private val workInfo = itemView.findViewById<TextView>(R.id.time_text)!!
        private val logo = itemView.findViewById<VKImageView>(R.id.community_logo)!!
        private val logoBackground = itemView.findViewById<View>(R.id.logo_background)!!
        private val colorOverlay = itemView.findViewById<SolidColorView>(R.id.color_overlay)!!
        private val overlayTextLayout = itemView.findViewById<View>(R.id.overlay_text_layout)!!
        private val allAddresses = itemView.findViewById<View>(R.id.all_addresses)!!

        init {
            val imageFrame = itemView.findViewById<RatioFrameLayout>(R.id.image_frame)
            imageFrame.setRatio(0.35f)
            imageFrame.setOrientation(LinearLayout.HORIZONTAL)

            // The static map is requested again whenever the map view's size changes. This can
            // fire before the first bind, hence the item null check in updateAddressViews.
            map.setSizeChangeListener { _, _, _ -> updateAddressViews() }

            itemView.findViewById<ImageView>(R.id.location_icon).setImageDrawable(
                    ContextUtils.getTintedDrawable(parent.context, R.drawable.ic_place_24, R.color.light_gray)
            )
            itemView
                    .findViewById<ImageView>(R.id.time_icon)
                    .setImageDrawable(
                            ContextUtils.getTintedDrawable(
                                    parent.context,
                                    R.drawable.ic_recent_24,
                                    R.color.light_gray
                            )
                    )

            val outlineParams = RoundingParams.fromCornersRadius(Screen.dp(2).toFloat())
            // This gives the map 2dp rounded corners and a faint translucent black border half a
            // dp wide.
            outlineParams.setBorder(0x14000000, Screen.dpToPx(0.5f).toFloat())

            map.hierarchy.setRoundingParams(outlineParams)
            logo.hierarchy.setRoundingParams(RoundingParams.asCircle())

            colorOverlay.setCornerRadius(Screen.dp(2))
            // The half-transparent black overlay is shown only in placeholder mode.
            colorOverlay.setColor(0x7F000000)

            // This reads the currently bound item and address when tapped. presenter.getActivity()
            // must be non-null at that moment.
            allAddresses.setOnClickListener {
                val item = item as MapItem
                AddressesRouter
                        .Builder(
                                item.presenter.getCount(),
                                item.profile.bigPhoto,
                                address
                        )
                        .show(item.presenter.getActivity()!!)
            }
        }

        override fun bind(item: Any) {
            bindItem(item as MapItem)
        }

        override fun isEnabled(): Boolean {
            return true
        }

        private fun bindItem(item: MapItem) {
            // This must run before isPlaceholderMode, which reads isLoading back from the loader.
            // The flag is true only when ACCESS_FINE_LOCATION is granted.
            item.presenter.setLoading(
                    PermissionHelper.hasPermissions(itemView.context, arrayOf("android.permission.ACCESS_FINE_LOCATION"))
            )
            // Example: without permission and with addressesCount 3, placeholder mode is used.
            // With addressesCount 1, full mode is used even without permission.
            if (!isPlaceholderMode()) {
                // Only full mode tells the loader about the profile.
                item.presenter.onProfileChanged(item.profile)
                map.setPostprocessor(null)
                colorOverlay.setVisibility(View.GONE)
                logoBackground.setVisibility(View.VISIBLE)
                logo.setVisibility(View.VISIBLE)
                logo.load(item.profile.bigPhoto)
                overlayTextLayout.setVisibility(View.GONE)
            } else {
                overlayTextLayout.setVisibility(View.VISIBLE)
                map.setPostprocessor(ImagePostprocessors.PLACEHOLDER)
                logoBackground.setVisibility(View.GONE)
                logo.setVisibility(View.GONE)
                colorOverlay.setVisibility(View.VISIBLE)
            }
            // The counter shows the profile's address count in both modes.
            counterView.text = item.profile.addressesCount.toString()
            updateAddressViews()
        }

        private fun updateAddressViews() {
            // When nothing is bound yet, no map or text is set.
            if (item != null) {
                val options =
                        StaticMapBuilder().apply {
                            // The request centres on the current address's coordinates at a fixed
                            // zoom of 16.
                            target(MapTargetProvider.get())
                            latitude(address.latitude)
                            longitude(address.longitude)
                            zoom(16)
                        }
                map.load(options.build())
                locationText.text = address.title
                workInfo.text = AddressUtils.formatAddress(address, workInfo.context, true)
            }
        }

        // True while the presenter reports no location access and the profile does not have exactly one address
        private fun isPlaceholderMode(): Boolean {
            val value = item as MapItem
            return !value.presenter.isLoading() && value.profile.addressesCount != 1
        }

        override fun onClick() {
            if (isPlaceholderMode()) {
                // In placeholder mode a tap first asks for location permission. On grant the item
                // is shown as a full map and the address list opens. On denial only the shown flag
                // is cleared.
                PermissionHelper.requestLocationPermissionsWithSettings(
                        itemView.context,
                        arrayOf("android.permission.ACCESS_FINE_LOCATION"),
                        R.string.location_permissions_settings,
                        {
                            // The holder is bound again first, so it rereads the newly granted
                            // permission before the loader is reset with the profile.
                            rebind()
                            (item as MapItem).presenter.onProfileReset((item as MapItem).profile)
                            AddressesRouter
                                    .Builder(
                                            (item as MapItem).presenter.getCount(),
                                            (item as MapItem).profile.bigPhoto,
                                            address
                                    )
                                    .show((item as MapItem).presenter.getActivity()!!)
                            // This records that the map was shown after permission was granted.
                            // The denial callback below records false.
                            ProfileUtils.setMapShown(true)
                        },
                        { _ -> ProfileUtils.setMapShown(false) }
                )
            } else {
                // Outside placeholder mode the address list opens directly, without any permission
                // request.
                AddressesRouter
                        .Builder((item as MapItem).presenter.getCount(), (item as MapItem).profile.bigPhoto, address)
                        .build()
                        .show((item as MapItem).presenter.getActivity()!!)
            }
        }

        /**
         * The loader's address takes precedence. If the loader has none, the profile's address
         * must be non-null.
         */
        val address: Address
            get() {
                val value = item as MapItem
                return value.presenter.getAddress() ?: value.profile.address!!
            }
    }
}
