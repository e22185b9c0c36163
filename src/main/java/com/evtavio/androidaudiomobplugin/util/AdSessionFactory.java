package com.evtavio.androidaudiomobplugin.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.evtavio.androidaudiomobplugin.om.OpenMeasurement;
import com.iab.omid.library.audiomob.adsession.AdSession;
import com.iab.omid.library.audiomob.adsession.CreativeType;
import com.iab.omid.library.audiomob.adsession.Partner;
import com.iab.omid.library.audiomob.adsession.VerificationScriptResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the OM ad sessions for OpenMeasurement, measured for partner OpenMeasurement.PARTNER_NAME at the
 * given version.
 */
public class AdSessionFactory {

    /**
     * An audio session whose verification scripts are the registered nodes.
     */
    public static AdSession getNativeAdSession(Context context, String customReferenceData,
                                               List<VerificationNode> verificationNodes, String version,
                                               Activity activity) {
        // Scripts keep the order in which nodes were registered. An empty list gives a session
        // with no verification scripts.
        List<VerificationScriptResource> resources = new ArrayList<>();
        for (VerificationNode node : verificationNodes) {
            resources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    node.vendorKey, node.javaScriptResourceURL, node.verificationParameters));
        }

        // Every audio session uses the same partner name; only the version differs.
        return AdSession.createAdSession(CreativeType.AUDIO,
                Partner.createPartner(OpenMeasurement.PARTNER_NAME, version), resources);
    }

    /**
     * A web display session; its verification scripts come with the web page, so none are given here.
     */
    public static AdSession getWebDisplayAdSession(WebView webView, String version) {
        // Scripts for web display come from the page, so an empty list is passed on purpose.
        return AdSession.createAdSession(CreativeType.HTML_DISPLAY,
                Partner.createPartner(OpenMeasurement.PARTNER_NAME, version), Collections.emptyList());
    }
}
