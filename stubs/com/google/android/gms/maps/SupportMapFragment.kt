// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (play-services-maps is served only
// for AndroidX here): a support Fragment that shows a plain grey placeholder instead of map tiles and hands its
// GoogleMap stand-in to each OnMapReadyCallback on the main thread once its view exists.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class SupportMapFragment : Fragment() {

    private val map by lazy { GoogleMap { view } }
    private val waiting = ArrayList<OnMapReadyCallback>()
    private val mainThread = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.LTGRAY) }

    override fun onStart() {
        super.onStart()
        waiting.toList().forEach { getMapAsync(it) }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting.remove(callback)
        if (view == null) {
            waiting.add(callback)
        } else {
            mainThread.post { if (view != null) callback.onMapReady(map) else waiting.add(callback) }
        }
    }
}
