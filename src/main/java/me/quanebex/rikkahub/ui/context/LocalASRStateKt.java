/*
 * Declares a dynamic composition local, so only readers recompose when the provided value changes;
 * reads without a provider use S3ConfigLambdas(15).
 */
package me.quanebex.rikkahub.ui.context;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;

import me.quanebex.rikkahub.data.sync.s3.S3ConfigLambdas;

public abstract class LocalASRStateKt {
    public static final DynamicProvidableCompositionLocal LocalASRState = new DynamicProvidableCompositionLocal(new S3ConfigLambdas(15));
}
