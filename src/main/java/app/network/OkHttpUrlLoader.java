/*
 * Glide calls registerComponents once at setup, and from then on it sends every GlideUrl request
 * to buildLoadData here. That method pairs the URL, which is also the cache key, with a new
 * OkHttpStreamFetcher over the one static client.
 */
package app.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Hands Glide an OkHttpStreamFetcher for each GlideUrl. As a GlideModule named in the manifest,
 * it replaces Glide's default URL loader, with one OkHttp client for the app.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream>, GlideModule {
    /**
     * One client for all fetchers, so OkHttp's connection pool is reused across image loads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Claims every GlideUrl, so no other loader is tried for them.
        return true;
    }

    /**
     * Leaves Glide's default builder settings unchanged.
     */
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // The factory returns this same module object on each call, so one loader instance
                // serves every request.
                return OkHttpUrlLoader.this;
            }

            // Nothing to release: the client is static and outlives the factory.
            @Override
            public void teardown() {
            }
        });
    }
}
