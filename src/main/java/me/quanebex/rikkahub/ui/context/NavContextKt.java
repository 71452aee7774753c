package me.quanebex.rikkahub.ui.context;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;

import me.quanebex.rikkahub.data.sync.s3.S3ConfigLambdas;

public abstract class NavContextKt {
    /**
     * Dynamic local: only readers recompose on change; S3ConfigLambdas(18) supplies the default.
     */
    public static final DynamicProvidableCompositionLocal LocalNavController = new DynamicProvidableCompositionLocal(new S3ConfigLambdas(18));
}
