package alsatia.ke.cantos.hogathiriver.webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placeholder for the {@link android.webkit.JavascriptInterface} annotation, kept at runtime
 * and applicable to methods.
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JavascriptInterface {

}
