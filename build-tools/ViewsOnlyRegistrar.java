package org.jetbrains.kotlin.android.synthetic;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Build-time registrar for the kotlin-android-extensions compiler plugin: it registers the
 * synthetic view properties (kotlinx.android.synthetic) without the plugin's "no longer supported"
 * error, so the sources' synthetic imports compile with Kotlin 1.9.
 */
public class ViewsOnlyRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, false, project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
