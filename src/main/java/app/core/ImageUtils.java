/*
 * Bitmap helpers. One decodes a stream and scales it to a target width with the aspect ratio kept.
 * One renders a view to a PNG in the files directory and returns a content Uri from FileProvider.
 * One offers such a Uri to other apps through a share chooser, so the output of captureViewToUri
 * feeds shareImage.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageUtils {
    /**
     * Height is scaled by the same factor as width. For a 1000×500 source and widthTarget 250, the
     * factor is 0.25 and the result is 250×125. Any exception, such as a stream that does not
     * decode, is printed and yields null.
     */
    public static Bitmap decodeScaled(InputStream is, int widthTarget, int sampleSize, boolean smallerImg) {
        try {
            BitmapFactory.Options bfo=new BitmapFactory.Options();

            BitmapFactory.Options o=new BitmapFactory.Options();
            o.inTempStorage = new byte[16 * 1024];
            o.inPurgeable = true;
            // smallerImg picks RGB_565 without dithering, which uses two bytes per pixel instead
            // of four.
            o.inDither=smallerImg==false;
            o.inPreferredConfig=
                    smallerImg==false?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565;

            boolean isScaled=false;

            Bitmap b=BitmapFactory.decodeStream(is, null, o);
            float factor=(float)widthTarget/(float)o.outWidth;
            int targetWidth=widthTarget;
            int targetHeight=(int)(o.outHeight*factor);

            Bitmap resized=b;
            // When the widths already match, the decoded bitmap is returned as is. Otherwise the
            // original is recycled only after the scaled copy exists.
            if((int)widthTarget!=(int)o.outWidth) {
                isScaled=true;
                resized=Bitmap.createScaledBitmap(b,targetWidth, targetHeight,false);
            }

            int width=resized.getWidth();
            int height=resized.getHeight();


            if(isScaled)
                b.recycle();

            return resized;
        }catch (Exception e) { e.printStackTrace();
        }


        return null;
    }
    /**
     * The view must already be laid out with a non-zero size, because Bitmap.createBitmap rejects
     * a zero width or height.
     */
    public static Uri captureViewToUri(View view, Context context) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);
        Bitmap scaledBitmap = null;
        int img_px = 720;
        // Views wider than 720 px are shrunk to 720 with the aspect ratio kept, so 1080×1920
        // becomes 720×1280. Narrower views keep their size.
        if(view.getWidth()>img_px) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap,img_px, view.getHeight() * img_px / view.getWidth(), true);
        }else {
            scaledBitmap = bitmap;
        }

        File folder = new File(ValdeLiaApp.getInstance().getFilesDir(), "/");
        // The file name is fixed, so each capture overwrites the previous image.
        File file = new File(folder, "result.png");


        FileOutputStream fOut = new FileOutputStream(file);
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);

        fOut.flush();
        fOut.close();
        // The authority is the package name, so a FileProvider declared with that authority must
        // cover the files directory.
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }
    public static void shareImage(Uri uri, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // This grants the receiving app read access to the content Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        List<ResolveInfo> resInfoList = activity.getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        int size = resInfoList.size();
        // The chooser opens only when some activity can handle the intent; otherwise the call does
        // nothing.
        if (intent.resolveActivity(activity.getApplicationContext().getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.sala_compartir)));
        }
    }
}
