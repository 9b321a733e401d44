package com.torvotor.caivirtual.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvotor.caivirtual.data.ResourceData;
import com.torvotor.caivirtual.parse.GeneralParse;

/**
 * Shows remote images through Universal Image Loader.
 */
public class ImageManager {

    /**
     * Cached in memory and on disk, decoded as RGB_565 to halve the memory per pixel.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Loads url into view. The loader is set up on first use with the application context.
     */
    public static void displayImage(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        imageLoader.displayImage(url, view, options);
    }

    /**
     * Shows the image of a resource id. Its URL comes from the cached FILE_RESOURCE of that id
     * when it holds one; otherwise, when connected, from /file.json?fid= through ResourceData,
     * which also caches it. An empty id shows nothing.
     */
    public static void downloadResourceImage(String fileId, final ImageView view, final DisplayImageOptions options) {
        if (fileId == null || fileId.equals(""))
            return;

        String file = String.format(Constants.FILE_RESOURCE, fileId);
        if (Utils.fileExist(file)) {
            String content = Utils.readFile(file);
            String url = (content != null) ? GeneralParse.imageResource(content) : null;
            if (url != null && !url.equals("")) {
                displayImage(url, view, options);
                return;
            }
        }

        if (Utils.isConnectingToInternet(view.getContext())) {
            ResourceData mResourceData = new ResourceData();
            mResourceData.setOnRequestListener(new ResourceData.OnRequestResourceListener() {
                @Override
                public void progressUpdate(int progress) {
                }

                @Override
                public void requestFinish(String response) {
                    if (response == null)
                        return;
                    String url = GeneralParse.imageResource(response);
                    if (url != null && !url.equals(""))
                        displayImage(url, view, options);
                }
            });
            mResourceData.execute(fileId);
        }
    }
}
