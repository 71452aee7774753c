/*
 * Declares a static composition local, so a changed provided value recomposes the whole provided
 * subtree; reads without a provider use S3ConfigLambdas(16).
 */
package me.quanebex.rikkahub.ui.context;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import me.quanebex.rikkahub.data.sync.s3.S3ConfigLambdas;

public abstract class LocalSettingsKt {
    public static final StaticProvidableCompositionLocal LocalSettings = new StaticProvidableCompositionLocal(new S3ConfigLambdas(16));
}
