/*
 * Holds the router address and keys for the country chooser. toCodeChoose puts the current region
 * in a bundle and asks the router to open the chooser for a result.
 */
package com.veldevan.iot.aep.utils;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

/**
 * Pages of the app the account pages open through the router.
 */
public class RouterKey {

    /** answered by the country (dialling code) chooser */
    public static final int REQUEST_CODE_CHOOSE = 2001;

    public static final String URL_CODE_CHOOSE = "link://app/pages/toCodeChoose";

    /** bundle key of the region the chooser starts on */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";

    private RouterKey() {
    }

    /**
     * Opens the country chooser; the choice comes back to onActivityResult with REQUEST_CODE_CHOOSE.
     *
     * @param domainAbbreviation region shown as chosen, may be empty
     */
    public static void toCodeChoose(Activity activity, String domainAbbreviation) {
        Bundle bundle = new Bundle();
        // The abbreviation goes in as given, including an empty one when the caller knows no
        // country.
        bundle.putString(KEY_COUNTRY_CODE_CACHE, domainAbbreviation);
        // Callers such as NewRegistActivity match REQUEST_CODE_CHOOSE in onActivityResult to read
        // the chosen country.
        Router.getInstance().toUrlForResult(activity, URL_CODE_CHOOSE, REQUEST_CODE_CHOOSE, bundle);
    }
}
