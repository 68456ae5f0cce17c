package delete;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import callback.DeleteCallback;
import operation.OperationExecutor;
import operation.OperationItem;
import param.OperationParam;

/**
 * Deletes the files of tracks.
 */
public class MusicDeleter {

    /**
     * Deletes the file of each track on the background thread; the callback hears of each track, the
     * listener of the end.
     */
    public static void delete(List<Music> musics, DeleteCallback callback,
                              OperationExecutor.OperationResultListener listener) {
        List<OperationItem<? extends OperationParam>> items = new ArrayList<>();
        for (Music music : musics) {
            items.add(new OperationItem<>(new DeleteItem(music)));
        }
        OperationExecutor.execute(items, callback, listener);
    }
}
