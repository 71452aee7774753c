/*
 * Declares a dynamic composition local with structural equality, so providing a value equal by
 * equals() to the current one triggers no recomposition; reads without a provider use
 * S3ConfigLambdas(18).
 */
package me.quanebex.rikkahub.ui.context;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.SnapshotStateKt;

import me.quanebex.rikkahub.data.sync.s3.S3ConfigLambdas;

public abstract class NavContextKt {
    public static final ProvidableCompositionLocal LocalNavController = new DynamicProvidableCompositionLocal(SnapshotStateKt.structuralEqualityPolicy(), new S3ConfigLambdas(18));
}
