package callback;

import android.content.Context;
import android.provider.MediaStore;

import operation.OperationItem;
import delete.DeleteItem;
import param.OperationParam;

/**
 * Hears of each file a MusicDeleter has dealt with.
 */
public class DeleteCallback {

    /**
     * Called on the background thread after each item. When the file of a track is gone, its row
     * leaves the device's MediaStore too; subclasses call this first and then do their own part.
     */
    public void doOperationOnEnd(Context context, OperationItem<? extends OperationParam> item, boolean successFile) {
        if (successFile && item.getParam() instanceof DeleteItem) {
            int id = ((DeleteItem) item.getParam()).getMusic().getId();
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = ?",
                    new String[]{String.valueOf(id)});
        }
    }
}
