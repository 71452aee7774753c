/*
 * Declares a static composition local typed as ProvidableCompositionLocal, so a changed value
 * recomposes the whole provided subtree; reads without a provider use S3ConfigLambdas(20).
 */
package me.quanebex.rikkahub.ui.context;

import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.StaticProvidableCompositionLocal;

import me.quanebex.rikkahub.data.sync.s3.S3ConfigLambdas;

public abstract class ToasterContextKt {
    public static final ProvidableCompositionLocal LocalToaster = new StaticProvidableCompositionLocal(new S3ConfigLambdas(20));
}
