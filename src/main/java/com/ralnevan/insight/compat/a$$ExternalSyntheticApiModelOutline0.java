/*
 * Static helpers that each do one step on a platform API type. They build a topics-request or
 * tracing-config builder, create a Binder from a string, cast an Object to a topics response or a
 * topic, or set the preferred colour space on bitmap decode options.
 */
package com.ralnevan.insight.compat;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.Topic;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.Binder;
import android.webkit.TracingConfig;

public final class a$$ExternalSyntheticApiModelOutline0 {
    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * A plain cast: null comes back as null, and any other type throws ClassCastException.
     */
    public static GetTopicsResponse asTopicsResponse(Object obj) {
        return (GetTopicsResponse) obj;
    }

    public static Topic asTopic(Object obj) {
        return (Topic) obj;
    }

    public static Binder newBinder(String str) {
        return new Binder(str);
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
