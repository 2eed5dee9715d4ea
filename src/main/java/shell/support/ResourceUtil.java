package shell.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Finds the app's resources by name, so the shell does not depend on the app's R class.
 */
public class ResourceUtil {

    /**
     * 0 when there is no resource of that name and type.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * The image scaled to width x height.
     */
    public static Bitmap readBitMap(Context context, Resources resources, int id, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
