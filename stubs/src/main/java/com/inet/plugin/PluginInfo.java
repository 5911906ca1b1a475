/* Stand-in of the host platform: describes a plug-in class. */
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The description of a plug-in; lists are separated by ';'.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    /** @return the id */
    String id();

    /** @return the ids of the plug-ins it needs */
    String dependencies() default "";

    /** @return the ids of the plug-ins it uses when they are loaded */
    String optionalDependencies() default "";

    /** @return the exported packages */
    String packages() default "";

    /** @return the groups */
    String group() default "";

    /** @return the version */
    String version();

    /** @return the icon resource */
    String icon() default "";

    /** @return internal flag */
    String internal() default "";

    /** @return flags */
    String flags() default "";
}
