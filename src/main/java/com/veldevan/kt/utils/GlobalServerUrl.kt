/*
 * Resolves gateway URLs from the asset country-server.json, which Gson parses into a fresh list of
 * LocalServerUrlModel on every lookup. The EU and CN lookups match an entry's abbreviation. The
 * current lookup takes the first entry whose domainAbbreviationArray holds the device locale's
 * country code, and falls back to the CN entry.
 */
package com.veldevan.kt.utils

import android.util.Log

import com.veldevan.kt.app.GlobalApp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import kotlin.jvm.JvmStatic

object GlobalServerUrl {
    @JvmStatic
    fun getDEServerUrl(): String {
        return getDEServerUrlModel().gatewayUrl;
    }

    @JvmStatic
    private fun getDEServerUrlModel(): LocalServerUrlModel {
        // first throws NoSuchElementException if no entry has this abbreviation.
        return getLocalServerUrlModelArray().first {
            "EU" == it.abbreviation
        }
    }

    @JvmStatic
    fun getChinaServerUrl(): String {
        return getChinaServerUrlModel().gatewayUrl;
    }

    @JvmStatic
    private fun getChinaServerUrlModel(): LocalServerUrlModel {
        return getLocalServerUrlModelArray().first {
            "CN" == it.abbreviation
        }
    }

    @JvmStatic
    private fun getCurrentRegionCode(): String {
        val locale = Locale.getDefault()
        Log.i("GlobalServerUrl", "当前的地区:" + locale.country)
        // Upper-cased, so "de" becomes "DE"; a locale with no country gives an empty string.
        return locale.country.uppercase()
    }

    @JvmStatic
    private fun getLocalServerUrlModelArray(): ArrayList<LocalServerUrlModel> {
        val assetJsonInfo: String? =
            FileUtil.getAssetJsonInfo(GlobalApp.appContext, "country-server.json")

        // TypeToken keeps the element type, so Gson builds LocalServerUrlModel objects.
        val listType = object : TypeToken<ArrayList<LocalServerUrlModel>>() {}.type
        return Gson().fromJson<ArrayList<LocalServerUrlModel>>(assetJsonInfo, listType)


    }

    @JvmStatic
    fun getCurrentServerUrl(): String {
        return getCurrentServerUrlModel().gatewayUrl
    }

    @JvmStatic
    private fun getCurrentServerUrlModel(): LocalServerUrlModel {
        val arrayList:ArrayList<LocalServerUrlModel> =  getLocalServerUrlModelArray()
        // Resolved first, so the asset is parsed twice, and a missing CN entry throws before the
        // region is checked.
        var model:LocalServerUrlModel=getChinaServerUrlModel()

        val currentRegionCode =  getCurrentRegionCode()
        try {
            model= arrayList.first {
                it.domainAbbreviationArray.contains(currentRegionCode)
            }
        }catch (e:Exception){ //找不到默认中国
        }

        return model
    }


}
