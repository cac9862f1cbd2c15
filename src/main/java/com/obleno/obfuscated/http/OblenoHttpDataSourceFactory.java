/*
 * Builds ExoPlayer HTTP data sources with a fixed setup: the constructor stores the user agent and
 * transfer listener, fixes both timeouts at 8000 ms and allows cross-protocol redirects, and
 * createDataSourceInternal passes these plus a snapshot of the default request properties to a
 * DefaultHttpDataSource.Factory.
 */
package com.obleno.obfuscated.http;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class OblenoHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    public final String userAgent;
    public final TransferListener transferListener;
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;
    public final boolean allowCrossProtocolRedirects;
    /**
     * Overwritten on every createDataSourceInternal call, so it refers only to the most recently
     * created source.
     */
    public DefaultHttpDataSource dataSource;

    public OblenoHttpDataSourceFactory(
            String userAgent,
            TransferListener transferListener) {
        super();
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.connectTimeoutMillis = 8000;
        this.readTimeoutMillis = 8000;
        this.allowCrossProtocolRedirects = true;
    }

    @Override
    public HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        dataSource =  new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setTransferListener(transferListener)
                .setConnectTimeoutMs(connectTimeoutMillis)
                .setReadTimeoutMs(readTimeoutMillis)
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects)
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot())
                .createDataSource();
        // Set on the built source itself, so this header is added on top of the default request
        // properties copied from the snapshot.
        dataSource.setRequestProperty("X-ObleNo-Player", "6.11.12");
        return dataSource;
    }
}
