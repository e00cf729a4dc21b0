/*
 * Declares the app-specific C2D_MESSAGE permission name as a constant nested under
 * Manifest.permission.
 */
package alsatia.ke.cantos.hogathiriver;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "alsatia.ke.cantos.hogathiriver.permission.C2D_MESSAGE";
    }
}
