package delete;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.io.File;

import param.OperationParam;

/**
 * Deleting the file of one track.
 */
public class DeleteItem implements OperationParam {

    private final Music music;

    public DeleteItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Deletes the file; true when it is gone afterwards, also when it was gone before.
     */
    @Override
    public boolean execute(Context context) {
        if (music.getPath() == null) {
            return false;
        }
        File file = new File(music.getPath());
        return !file.exists() || file.delete();
    }
}
