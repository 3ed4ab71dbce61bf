// Stand-in for the uni-app runtime, which loads the plug-ins and is served by no registry.
package io.dcloud.feature.uniapp.common;

/** A module that the runtime tells when it is destroyed. */
public abstract class UniDestroyableModule extends UniModule {
    public abstract void destroy();
}
