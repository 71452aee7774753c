package me.quanebex.rikkahub.di;

import org.koin.core.module.Module;

public abstract class RepositoryModuleKt {

    public static final Module repositoryModule;

    static {
        // Case 17 of the shared lambda declares this module's definitions.
        AppModuleLambda0 lambda = new AppModuleLambda0(17);
        // The module is filled completely before it is published in repositoryModule.
        Module module = new Module();
        lambda.invoke(module);
        repositoryModule = module;
    }
}
